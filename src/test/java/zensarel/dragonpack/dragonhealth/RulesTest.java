/*
 * Checks, with no window, the text filter of JTextFieldLimit, how HealthPanel.textUpdated parses
 * its fields into HealthData, and the widths of the bars a HealthPanel lays out. The counter
 * listener counts objectChanged calls, so a test can see that one commit reports one change.
 */
package zensarel.dragonpack.dragonhealth;

import static org.junit.Assert.assertEquals;
import static zensarel.dragonpack.dragonhealth.Ui.*;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The rules the tiles rest on: the field filter, the parsing of a commit and the bar widths.
 */
public class RulesTest
{
	private int changes;

	private ChangeListener counter = new ChangeListener()
	{
		public void objectChanged() { changes++; }
		public void addPanel() {}
		public void removePanel() {}
	};

	private static String typed(JTextFieldLimit doc, String... inserts) throws Exception
	{
		for (String s : inserts) doc.insertString(doc.getLength(), s, null);
		return doc.getText(0, doc.getLength());
	}

	@Test
	public void fieldKeepsDigitsLeadingMinusAndLimit() throws Exception
	{
		// Letters and a minus after the start are dropped, so only the digits 1 and 2 stay.
		assertEquals("12",   typed(new JTextFieldLimit(4, true), "a1-b2"));
		// The third flag lets a leading minus through, but the second minus is still dropped.
		assertEquals("-5",   typed(new JTextFieldLimit(4, true, true), "-5-"));
		assertEquals("5",    typed(new JTextFieldLimit(4, true, true), "5", "-"));
		// With a limit of 4, only the 4 of the second insert fits.
		assertEquals("1234", typed(new JTextFieldLimit(4, true), "123", "456"));
	}

	@Test
	public void commitCountsBlankAsZeroAndKeepsLoneMinus()
	{
		HealthData data = new HealthData();
		data.max = 40;
		data.current = 30;
		HealthPanel panel = new HealthPanel(data, counter);
		JPanel tile = panel.getPanel();

		field(tile, MAX).setText("");
		field(tile, CURRENT).setText("-");
		// The blank max becomes 0, while the lone minus leaves current at its old 30.
		panel.textUpdated();

		assertEquals(0, data.max);
		assertEquals(30, data.current);
		assertEquals(1, changes);
	}

	private static JPanel tile(int max, int temp, int current, int nonlethal)
	{
		HealthData data = new HealthData();
		data.max = max;
		data.temp = temp;
		data.current = current;
		data.nonlethal = nonlethal;
		return new HealthPanel(data, null).getPanel();
	}

	@Test
	public void barsScaleToTempAndCapCurrent()
	{
		JPanel tile = tile(40, 50, 60, 0);
		assertEquals("50", text(tile, CURRENT));
		// A temp of 50 caps the shown current of 60 at 50, and that fills the 120 pixel green bar.
		assertEquals(120, width(tile, GREEN));

		tile = tile(40, 0, 30, 10);
		// With temp 0 the bar scales to max 40, 3 pixels per point, so current 30 gives 90, and a
		// temp of 0 shows as blank.
		assertEquals(90, width(tile, GREEN));
		assertEquals(120, width(tile, RED));
		assertEquals(60, width(tile, BLUE));
		assertEquals("", text(tile, TEMP));
	}

	@Test
	public void barsBelowZeroShrinkRedTowardMinusTen()
	{
		JPanel tile = tile(40, 0, -5, 0);
		assertEquals(0, width(tile, GREEN));
		// Current -5 is halfway from 0 to -10, so the red bar is half of 120.
		assertEquals(60, width(tile, RED));
		assertEquals(0, width(tile, BLUE));

		tile = tile(40, 0, -12, 0);
		// The value -12 lies past -10, so the red bar goes to 0.
		assertEquals(0, width(tile, RED));
	}
}
