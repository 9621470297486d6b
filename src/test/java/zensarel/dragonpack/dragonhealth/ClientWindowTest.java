/*
 * Writes DragonHealth.dat with one shared tracker, starts the server window from it, then runs the
 * jobs in name order against one server window and one client window held in static fields. The
 * order matters: job08 leaves Goblin as the only shared tracker, job09 edits Goblin from the
 * client, and job10 unshares it, which sends the client back to its connect screen. connect()
 * opens the client window on first use and reconnects it whenever the host field shows, so each
 * job can start from a connected client.
 */
package zensarel.dragonpack.dragonhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static zensarel.dragonpack.dragonhealth.Ui.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The server window restored from DragonHealth.dat, and a client window connected to it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientWindowTest
{
	private static JFrame server, client;
	private static JTextField host;

	@BeforeClass
	public static void start() throws Exception
	{
		// The fields run name, max, temp, current, nonlethal and the shared flag, so Goblin has
		// max 40, temp 0, current 12 and nonlethal 5, and is shared.
		Files.write(Paths.get("DragonHealth.dat"), "Goblin:40:0:12:5:true:".getBytes());
		Server.main(new String[] { "server" });
		server = frame("DragonHealth Server");
	}

	// Opens the client window beside the server's on first use, and connects it when it shows the
	// connect screen.
	private static void connect()
	{
		if (client == null)
		{
			// With no argument main opens a client window instead of a server window.
			Server.main(new String[0]);
			client = frame("DragonHealth Client");
			host = (JTextField) ((JPanel) client.getContentPane().getComponent(0)).getComponent(1);
			edt(() -> client.setLocation(0, 300));
		}
		// The host field shows on the connect screen, which is there on first use or after the
		// server has closed the connection.
		if (host.isShowing())
		{
			edt(() -> host.setText("localhost"));
			key(host, KeyEvent.VK_ENTER);
		}
		// Connecting is finished once the client has drawn a tile for the server's shared tracker.
		await(() -> tiles(client).size() > 0);
	}

	@Test
	public void job01RestoresAndPaintsTilesFromFile() throws Exception
	{
		List<JPanel> tiles = tiles(server);
		assertEquals(1, tiles.size());
		assertEquals("Goblin", text(tiles.get(0), NAME));
		assertEquals("12", text(tiles.get(0), CURRENT));
		assertEquals("5", text(tiles.get(0), NONLETHAL));
		// This background marks a shared tile, and here it comes from the true flag in the file.
		assertEquals(new Color(255, 255, 192), tiles.get(0).getBackground());

		// Painted on screen with no event after the start, though the window kept its size.
		Point bar = tiles.get(0).getComponent(GREEN).getLocationOnScreen();
		Robot robot = new Robot();
		// With max 40 the full bar is 120 pixels, 3 per point, so Goblin's 12 points give a green
		// bar 36 wide and the point 4 pixels in falls inside it.
		await(() -> robot.getPixelColor(bar.x + 4, bar.y + 4).equals(new Color(32, 255, 32)));
	}

	@Test
	public void job08ClientKeepsOneTilePerSharedTracker()
	{
		connect();
		assertEquals(1, tiles(client).size());
		assertEquals("Goblin", text(tiles(client).get(0), NAME));
		assertFalse(field(tiles(client).get(0), NAME).isEditable());

		JPanel first = tiles(client).get(0);
		key(tiles(server).get(0), KeyEvent.VK_ADD);
		enter(field(tiles(server).get(1), NAME), "Orc");
		press(field(tiles(server).get(1), NAME), MouseEvent.BUTTON3);
		// The client gains the newly shared Orc tile, and its content pane widens to two tiles of
		// 136 pixels.
		await(() -> tiles(client).size() == 2 && client.getContentPane().getWidth() == 2 * 136);
		assertEquals("Orc", text(tiles(client).get(1), NAME));
		// The client keeps its existing Goblin panel rather than building a new one.
		assertSame(first, tiles(client).get(0));

		press(field(tiles(server).get(1), NAME), MouseEvent.BUTTON3);
		await(() -> tiles(client).size() == 1 && client.getContentPane().getWidth() == 136);
	}

	@Test
	public void job09ClientEditReachesServerTileAndFile() throws Exception
	{
		connect();
		enter(field(tiles(client).get(0), CURRENT), "7");
		await(() -> "7".equals(text(tiles(server).get(0), CURRENT)));
		// The file has Goblin's current of 7, then Orc unshared with the numbers it never had set.
		assertEquals("Goblin:40:0:7:5:true:Orc:0:0:0:0:false:", new String(Files.readAllBytes(Paths.get("DragonHealth.dat"))));
	}

	@Test
	public void job10ClosedConnectionShowsConnectScreen()
	{
		connect();
		// Unsharing the last shared tracker makes the server close its client connections.
		press(field(tiles(server).get(0), NAME), MouseEvent.BUTTON3);
		await(() -> host.isShowing() && tiles(client).isEmpty());
	}
}
