/**
 * Worker whose completion step calls PostA on the shared L2 object.
 */
class L2Thread extends AThread {

 L2Thread  (L2 l2, char ch) {

  super(l2,ch);

 }

 public void finishThread() {
  l2.PostA();
 }

}
