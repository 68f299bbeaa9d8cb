/**
 * Runs LVThread's job with m as the lb passed to super and used as the dialog owner, then calls
 * PostLV on the separate lb l when finished.
 */
class PostLVThread extends LVThread
{

	private final lb owner;

	PostLVThread(lb l, lb m, L2 l2) 
	{
		super(m, l2);
		owner = l;
	}

	public void finishThread()
	{
		owner.PostLV();
	}
}
