package zensarel.dragonpack.dragonhealth;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds a window's tiles and drives them with AWT events on the event thread.
 */
class Ui
{
	// Children of a tile, in the order HealthPanel adds them.
	static final int NAME = 0, MAX = 1, TEMP = 2, CURRENT = 3, GREEN = 4, RED = 5, BLUE = 7, NONLETHAL = 10;

	static JFrame frame(String title)
	{
		for (Window w : Window.getWindows())
		{
			if (w instanceof JFrame && title.equals(((JFrame) w).getTitle())) return (JFrame) w;
		}
		return null;
	}
	// A tile is a content pane child with the 11 children of a HealthPanel.
	static List<JPanel> tiles(JFrame frame)
	{
		List<JPanel> tiles = new ArrayList<JPanel>();
		edt(() ->
		{
			for (Component c : frame.getContentPane().getComponents())
			{
				if (c instanceof JPanel && ((JPanel) c).getComponentCount() == 11) tiles.add((JPanel) c);
			}
		});
		return tiles;
	}
	static JTextField field(JPanel tile, int index)
	{
		return (JTextField) tile.getComponent(index);
	}
	// Read on the event thread, so a redraw in progress is not seen half done.
	static String text(JPanel tile, int index)
	{
		String[] text = new String[1];
		edt(() -> text[0] = field(tile, index).getText());
		return text[0];
	}
	static int width(JPanel tile, int index)
	{
		int[] width = new int[1];
		edt(() -> width[0] = tile.getComponent(index).getWidth());
		return width[0];
	}

	// Types into a field that holds the focus, then presses Enter, which commits on focusLost.
	static void enter(JTextField field, String text)
	{
		edt(() -> field.requestFocus());
		await(() -> field.isFocusOwner());
		edt(() ->
		{
			field.setText(text);
			key(field, KeyEvent.VK_ENTER);
		});
		await(() -> !field.isFocusOwner());
		edt(() -> {});
	}
	static void press(Component c, int button)
	{
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, button)));
	}
	static void key(Component c, int code)
	{
		edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	static void edt(Runnable r)
	{
		try
		{
			if (SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeAndWait(r);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	static void await(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		}
		assertTrue(condition.getAsBoolean());
	}
}
