/*
 * Text field whose document drops every inserted character except digits, and '.' when decimal_ok
 * is set. The document holds the field and reads decimal_ok at each insert. Because of this,
 * setting the flag after super() has created the document still applies to the constructor's
 * setText.
 */
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumberField extends JTextField {

  boolean decimal_ok = false;

  public NumberField (boolean ok, int cols, String text) {
    super();
    decimal_ok = ok;
    setColumns(cols);
    setText(text);
  }

  protected Document createDefaultModel() {
    return new NumberDocument(this);
  }

  protected static class NumberDocument extends PlainDocument {
    private final NumberField numberField;

    public NumberDocument(NumberField numberField) {
      super();
      this.numberField = numberField;
    }

    // keeps only digits, and the decimal point when allowed
    public void insertString(int offs, String str, AttributeSet a) 
	throws BadLocationException {

      char[] source = str.toCharArray();

      String newval = "";
      // Because && binds before ||, the test reads (decimal_ok and '.') or digit. With decimal_ok
      // set, "12a.5" keeps "12.5", and without it keeps "125". Character.isDigit also accepts
      // non-ASCII Unicode digits.
      for (int i = 0; i < source.length; i++) {
        if (numberField.decimal_ok && source[i] == '.' 
		|| Character.isDigit(source[i])) newval += source[i];
      }

      // Typing, pasting and setText all insert through here, so the filter covers each of them. An
      // input with no kept characters inserts an empty string.
      super.insertString(offs, newval, a);

    }
  }
}
