/*
 * Builds a fixed 136 by 170 Swing panel that shows and edits one HealthData, with fields for name,
 * max, temp, current and nonlethal plus coloured bars. Edits flow out through textUpdated, which
 * runs when a field loses focus; pressing Enter moves focus to the panel to force this.
 * textUpdated copies field text into the data, redraws with updateText and notifies the
 * ChangeListener. Data flows in through setHealthData, or through updateText after the owner has
 * changed the data object itself. A shared flag, toggled by right-click, tints the panel, and
 * Server uses it to decide what clients see.
 */
package zensarel.dragonpack.dragonhealth;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HealthPanel
{
	private JPanel pane;
	/**
	 * The three HP bars share one spot. Green is added first, so it is drawn over red, and red
	 * over the full-width dark bar; updateText only resizes green and red.
	 */
	private JPanel panelHP_Green;
	private JPanel panelHP_Red;
	private JPanel panelHP_Dark;
	/**
	 * Blue is added before dark, so blue is drawn over the full-width dark bar.
	 */
	private JPanel panelNL_Blue;
	private JPanel panelNL_Dark;
	private JTextField name;
	private JTextField max;
	private JTextField temp;
	private JTextField current;

	private JTextField nonlethal;

	private JLabel nonlethallabel;

	/**
	 * Held by reference: textUpdated writes into this same object, so the owner sees edits, and
	 * Server changes it directly before calling updateText.
	 */
	private HealthData    healthData;
	private boolean       shared;
	private ChangeListener listener;

	public HealthPanel(HealthData hd, ChangeListener cl)
	{
		this.listener = cl;
		this.shared   = false;
		this.healthData = hd;

		final Font fontSmall  = new Font("Verdana", Font.PLAIN, 12);
		final Font fontMedium = new Font("Verdana", Font.PLAIN, 16);
		final Font fontLarge  = new Font("Verdana", Font.PLAIN, 28);

		// Registered only on pane, so the keypad plus and minus keys work only after a click or
		// Enter has moved focus to the panel.
		final KeyAdapter panelAdapter = new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ADD)
				{
					listener.addPanel();
				}
				if (ke.getKeyCode() == KeyEvent.VK_SUBTRACT)
				{
					listener.removePanel();
				}
			}
		};

		// Toggles shared without redrawing or notifying. The tint appears once updateText runs,
		// for example through the focusLost a field fires when requestFocusInWindow below moves
		// focus to the pane.
		final MouseAdapter clickAdapter = new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				if (me.getButton() == MouseEvent.BUTTON3)
				{
					shared = !shared;
				}

				pane.requestFocusInWindow();
			}
		};

		// Toggles and commits at once, but only while the name is editable. Client makes names
		// read-only, so this toggle works only on the server.
		final MouseAdapter sharedAdapter = new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				if (me.getButton() == MouseEvent.BUTTON3 && name.isEditable())
				{
					shared = !shared;
					textUpdated();
				}
			}
		};

		// Enter commits a field indirectly: moving focus to pane fires that field's focusLost,
		// which calls textUpdated.
		final KeyAdapter enterAdapter = new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
				{
					pane.requestFocusInWindow();
				}
			}
		};

		// Fires on every focus loss, even without a change, so the listener is notified each time.
		final FocusAdapter lostAdapter = new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				textUpdated();
			}
		};

		pane = new JPanel(null);
		pane.setBackground(Color.WHITE);
		// 120 is the bar width used by every width calculation in updateText.
		pane.setSize(8 + 120 + 8, 170);
		pane.addMouseListener(clickAdapter);
		pane.addKeyListener(panelAdapter);

		name = new JTextField();
		name.setEditable(true);
		name.setBackground(Color.WHITE);
		name.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		name.setHorizontalAlignment(JTextField.CENTER);
		name.setFont(fontSmall);
		name.setForeground(Color.BLACK);
		name.addKeyListener(enterAdapter);
		name.addMouseListener(sharedAdapter);
		name.addFocusListener(lostAdapter);
		name.setLocation(8, 6);
		name.setSize(8 + 104 + 8, 18);
		pane.add(name);

		max = new JTextField();
		max.setEditable(true);
		// Up to four digits with no minus sign; temp and nonlethal use the same limit.
		max.setDocument(new JTextFieldLimit(4, true));
		max.setBackground(Color.WHITE);
		max.setBorder(BorderFactory.createLineBorder(Color.BLACK, 3));
		max.setHorizontalAlignment(JTextField.CENTER);
		max.setFont(fontMedium);
		max.setForeground(Color.BLACK);
		max.addKeyListener(enterAdapter);
		max.addFocusListener(lostAdapter);
		max.setLocation(8, 30);
		max.setSize(56, 28);
		pane.add(max);

		temp = new JTextField();
		temp.setEditable(true);
		temp.setDocument(new JTextFieldLimit(4, true));
		temp.setBackground(Color.WHITE);
		temp.setBorder(BorderFactory.createLineBorder(Color.GRAY, 3));
		temp.setHorizontalAlignment(JTextField.CENTER);
		temp.setFont(fontMedium);
		temp.setForeground(Color.BLACK);
		temp.addKeyListener(enterAdapter);
		temp.addFocusListener(lostAdapter);
		temp.setLocation(8 + 56 + 8, 30);
		temp.setSize(56, 28);
		pane.add(temp);

		current = new JTextField();
		current.setEditable(true);
		// Only current allows a leading minus, since values down to -10 are drawn differently.
		current.setDocument(new JTextFieldLimit(4, true, true));
		current.setBackground(Color.WHITE);
		current.setBorder(BorderFactory.createLineBorder(Color.BLACK, 4));
		current.setHorizontalAlignment(JTextField.CENTER);
		current.setFont(fontLarge);
		current.setForeground(Color.BLACK);
		current.addKeyListener(enterAdapter);
		current.addFocusListener(lostAdapter);
		// y 64 = 30 + 28 + 6, one gap below the max/temp row.
		current.setLocation(8, 30 + 28 + 6);
		current.setSize(8+104+8, 8+28+8);
		pane.add(current);

		panelHP_Green = new JPanel(null);
		panelHP_Green.setBackground(new Color(32, 255, 32));
		panelHP_Green.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		// y 114 is 6 below the current field, which ends at 64 + 44 = 108.
		panelHP_Green.setLocation(8, 114);
		panelHP_Green.setSize(40, 10);
		pane.add(panelHP_Green);

		panelHP_Red = new JPanel(null);
		panelHP_Red.setBackground(new Color(255, 32, 32));
		panelHP_Red.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		panelHP_Red.setLocation(8, 114);
		panelHP_Red.setSize(80, 10);
		pane.add(panelHP_Red);

		panelHP_Dark = new JPanel(null);
		panelHP_Dark.setBackground(new Color(128, 16, 16));
		panelHP_Dark.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		panelHP_Dark.setLocation(8, 114);
		panelHP_Dark.setSize(120, 10);
		pane.add(panelHP_Dark);

		panelNL_Blue = new JPanel(null);
		panelNL_Blue.setBackground(new Color(80, 160, 255));
		panelNL_Blue.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		panelNL_Blue.setLocation(8, 128);
		panelNL_Blue.setSize(60, 8);
		pane.add(panelNL_Blue);

		panelNL_Dark = new JPanel(null);
		panelNL_Dark.setBackground(new Color(40, 80, 128));
		panelNL_Dark.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		panelNL_Dark.setLocation(8, 128);
		panelNL_Dark.setSize(120, 8);
		pane.add(panelNL_Dark);

		nonlethallabel = new JLabel();
		nonlethallabel.setText("Nonlethal");
		nonlethallabel.setFont(fontSmall);
		nonlethallabel.setForeground(Color.BLACK);
		nonlethallabel.setLocation(8, 142);
		nonlethallabel.setSize(64, 22);
		pane.add(nonlethallabel);

		nonlethal = new JTextField();
		nonlethal.setEditable(true);
		nonlethal.setDocument(new JTextFieldLimit(4, true));
		nonlethal.setBackground(Color.WHITE);
		nonlethal.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
		nonlethal.setHorizontalAlignment(JTextField.CENTER);
		nonlethal.setFont(fontSmall);
		nonlethal.setForeground(Color.BLACK);
		nonlethal.addKeyListener(enterAdapter);
		nonlethal.addFocusListener(lostAdapter);
		nonlethal.setLocation(8 + 64 + 8, 142);
		nonlethal.setSize(48, 22);
		pane.add(nonlethal);

		// Fills the fields from the initial data and sets the bar widths.
		updateText();
	}

	/**
	 * An empty field counts as 0. Text that still fails to parse, such as a lone "-", keeps the
	 * old value. The name is copied as typed.
	 */
	public void textUpdated()
	{
		String text = null;

		healthData.name = name.getText();

		text = max.getText();
		text = (text.length()==0) ? "0" : text;
		if (isInt(text)) healthData.max = Integer.parseInt(text);

		text = temp.getText();
		text = (text.length()==0) ? "0" : text;
		if (isInt(text)) healthData.temp = Integer.parseInt(text);

		text = current.getText();
		text = (text.length()==0) ? "0" : text;
		if (isInt(text)) healthData.current = Integer.parseInt(text);

		text = nonlethal.getText();
		text = (text.length()==0) ? "0" : text;
		if (isInt(text)) healthData.nonlethal = Integer.parseInt(text);

		updateText();

		// Notifies after redrawing: Server then sends and saves, and Client sends to the server.
		listener.objectChanged();
	}

	public void updateText()
	{
		// A non-zero temp replaces max as the bar scale; with max 30 and temp 40, bars scale to
		// 40.
		int maxhp     = (healthData.temp != 0) ? healthData.temp : healthData.max;
		// current is capped at maxhp for display. The current field then shows the capped value,
		// so the next textUpdated stores it.
		int currenthp = (healthData.current > maxhp) ? maxhp : healthData.current;

		if (currenthp >= 0)
		{
			// With current 15 and maxhp 20, green is 90 px wide over a full red bar. With maxhp 0,
			// current is capped to 0, and 0.0 / 0 is NaN, which the int cast turns into 0.
			int width = (int)(120.0*currenthp / maxhp);
			panelHP_Green.setSize(width, 10);
			panelHP_Red  .setSize(120  , 10);
		}
		else if (currenthp <= -10)
		{
			panelHP_Green.setSize(0, 10);
			panelHP_Red  .setSize(0, 10);
		}
		else
		{
			// Between -1 and -9, red loses 12 px per point: current -4 gives width 48 and a red
			// bar 72 px wide.
			int width = (int)(120.0*currenthp / -10.0);
			panelHP_Green.setSize(0, 10);
			panelHP_Red  .setSize(120-width, 10);
		}

		// With current 15, nonlethal 5 and maxhp 20, blue is 120 * 10 / 20 = 60 px; zero or less
		// hides it.
		int currentnl = currenthp - healthData.nonlethal;
		if (currentnl > 0)
		{
			int width = (int)(120.0*currentnl / maxhp);
			panelNL_Blue.setSize(width, 8);
		}
		else
			panelNL_Blue.setSize(0, 8);

		Color c;

		name   .setText(healthData.name);
		max    .setText("" + healthData.max);
		// A temp of 0 is shown as empty, and textUpdated reads empty as 0, so the value
		// round-trips.
		temp   .setText((healthData.temp == 0) ? "" : ("" + healthData.temp));
		current.setText("" + currenthp);

		nonlethal.setText("" + healthData.nonlethal);

		if (shared)
		{
			c = new Color(255, 255, 192);
			pane.setBackground(c);
			name.setBackground(c);
		}
		else
		{
			c = Color.WHITE;
			pane.setBackground(c);
			name.setBackground(c);
		}
		// Needed because the bars were resized and the colours may have changed.
		pane.repaint();
	}

	public void setNameEditable(boolean value)
	{
		name.setEditable(value);
	}

	/**
	 * Client passes a new object for every message, so this replaces the reference rather than
	 * copying values.
	 */
	public void setHealthData(HealthData hd)
	{
		healthData = hd;
		updateText();
	}

	public JPanel getPanel()
	{
		return pane;
	}

	public HealthData getHealthData()
	{
		return healthData;
	}

	public boolean isShared()
	{
		return shared;
	}

	/**
	 * Redraws but does not notify the listener, so Server.load can restore the flag without
	 * triggering a save or send.
	 */
	public void setShared(boolean value)
	{
		shared = value;
		updateText();
	}

	/**
	 * True only for text Integer.parseInt accepts; "-" alone or "12a" give false.
	 */
	public boolean isInt(String input)
	{
		try
		{
			Integer.parseInt(input);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
