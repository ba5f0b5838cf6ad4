package vision.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes digits only.
 */
public class NumericTextField extends JTextField
{
	public NumericTextField(String text)
	{
		// Four columns wide. The initial text also passes through insertString, so non-digit text
		// leaves the field empty.
		super(new DigitDocument(), text, 4);
	}

	/**
	 * Document refusing any inserted text that is not made of digits.
	 */
	private static class DigitDocument extends PlainDocument
	{
		@Override
		public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
		{
			// The whole insert is refused if any character is not a digit, e.g. pasting "12a"
			// inserts nothing. Deletions are not filtered.
			if (str != null && str.matches("[0-9]+"))
				super.insertString(offset, str, attributes);
		}

		private static final long serialVersionUID = 1L;
	}

	private static final long serialVersionUID = 1L;
}
