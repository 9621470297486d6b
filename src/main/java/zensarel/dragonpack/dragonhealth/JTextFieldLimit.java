/*
 * Swing document that caps a text field's length and can drop every non-digit character,
 * optionally keeping one leading minus. insertString filters the incoming text first, then inserts
 * it, cut down to the remaining room if it would pass the cap.
 */
package zensarel.dragonpack.dragonhealth;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextFieldLimit extends PlainDocument
{
	private int limit;
	private boolean digitOnly;
	/**
	 * Only the three-argument constructor sets this; digitOnly likewise stays false with the
	 * one-argument constructor.
	 */
	private boolean negative = false;

	JTextFieldLimit(int limit)
	{
		this.limit = limit;
	}
	JTextFieldLimit(int limit, boolean digitOnly)
	{
		this.limit     = limit;
		this.digitOnly = digitOnly;
	}
	JTextFieldLimit(int limit, boolean digitOnly, boolean negative)
	{
		this.limit     = limit;
		this.digitOnly = digitOnly;
		this.negative  = negative;
	}

	public void insertString( int offset, String str, AttributeSet attr ) throws BadLocationException
	{
		if (str == null) return;

		if (digitOnly)
		{
			char[] chars = str.toCharArray();
			char[] digits = new char[str.length()];
			int length = 0;

			for (char c : chars)
			{
				// A minus is kept only when the document is empty and nothing earlier in this
				// insert was kept. Pasting "-12" into an empty field keeps it, while a "-" typed
				// into a field holding "5" is dropped, whatever the caret offset.
				if (Character.isDigit(c) || (negative && c == '-' && getLength()+length==0))
				{
					digits[length++] = c;
				}
			}

			str = new String(digits, 0, length);
		}

		if ((getLength() + str.length()) <= limit)
		{
			super.insertString(offset, str, attr);
		}
		else
		{
			// The minus sign counts toward the cap. With limit 4 and text "12", pasting "345"
			// inserts only "34".
			str = str.substring(0,limit-getLength());
			super.insertString(offset, str, attr);
		}
	}
}
