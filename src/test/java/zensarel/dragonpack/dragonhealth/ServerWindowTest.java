/*
 * Deletes DragonHealth.dat, starts the server window and drives it job by job in name order. Each
 * job relies on the tile state the one before it left: Orc at 40/30/10, then shared, then
 * unshared, then a second tile, Elf, shared. Peer connects through the socket library and queues
 * each line the server sends. For a shared tile that line is name:max:temp:current:nonlethal:,
 * without the shared flag that the file adds. A client line goes the other way as
 * index:max:temp:current:nonlethal: entries.
 */
package zensarel.dragonpack.dragonhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static zensarel.dragonpack.dragonhealth.Ui.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zensarel.net.ClientListener;

/**
 * The server window as main starts it, with no DragonHealth.dat, driven job by job.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerWindowTest
{
	private static final File DAT = new File("DragonHealth.dat");

	private static JFrame frame;

	@BeforeClass
	public static void start()
	{
		DAT.delete();
		Server.main(new String[] { "server" });
		frame = frame("DragonHealth Server");
		// Waits until the window holds the focus, since the jobs commit edits by moving the focus.
		await(() -> frame.getFocusOwner() != null);
	}

	// A client on the socket library: its messages and a "closed" on close.
	private static class Peer implements ClientListener
	{
		LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		zensarel.net.Client client;

		Peer() throws Exception
		{
			// Connects to the port the server window listens on.
			client = new zensarel.net.Client("localhost", 48765, 3000, this);
		}
		public void messageReceived(String message) { heard.add(message); }
		public void connectionClosed() { heard.add("closed"); }

		String next() throws InterruptedException
		{
			// Gives null after 10 seconds of silence, so a missing line fails the assertion
			// instead of hanging.
			return heard.poll(10, TimeUnit.SECONDS);
		}
	}

	private static String dat() throws Exception
	{
		return new String(Files.readAllBytes(DAT.toPath()));
	}

	@Test
	public void job01StartsWithOneBlankTile()
	{
		List<JPanel> tiles = tiles(frame);
		assertEquals(1, tiles.size());
		assertEquals("", text(tiles.get(0), NAME));
		assertEquals("0", text(tiles.get(0), MAX));
		assertEquals("", text(tiles.get(0), TEMP));
		assertEquals("0", text(tiles.get(0), CURRENT));
		// No file is written while nothing is shared.
		assertFalse(DAT.exists());
	}

	@Test
	public void job02EnterOrClickCommitsAndRedraws()
	{
		JPanel tile = tiles(frame).get(0);
		enter(field(tile, NAME), "Orc");
		enter(field(tile, MAX), "40");
		enter(field(tile, CURRENT), "30");

		// A click on the tile takes the focus from the field, which commits it.
		edt(() -> field(tile, NONLETHAL).requestFocus());
		// Setting the text only after the field holds the focus makes the press below the focus
		// change that commits the 10.
		await(() -> field(tile, NONLETHAL).isFocusOwner());
		edt(() -> field(tile, NONLETHAL).setText("10"));
		press(tile, MouseEvent.BUTTON1);
		// Nonlethal 10 gives a blue bar of 60, the same width RulesTest expects.
		await(() -> width(tile, BLUE) == 60);

		// Current 30 of max 40, at 3 pixels per point, gives 90.
		assertEquals(90, width(tile, GREEN));
		assertEquals("Orc", text(tile, NAME));
	}

	@Test
	public void job03KeypadAddsAndRemovesTiles()
	{
		JPanel tile = tiles(frame).get(0);
		key(tile, KeyEvent.VK_ADD);
		assertEquals(2, tiles(frame).size());
		// Two tiles make the content pane 2 * 136 pixels wide.
		await(() -> frame.getContentPane().getWidth() == 2 * 136);

		key(tile, KeyEvent.VK_SUBTRACT);
		key(tile, KeyEvent.VK_SUBTRACT);
		// The second minus leaves the last tile in place.
		assertEquals(1, tiles(frame).size());
	}

	@Test
	public void job04RightClickOnNameSharesSavesAndSends() throws Exception
	{
		JPanel tile = tiles(frame).get(0);
		// A right-click on the name toggles sharing, which here gives the yellow background and a
		// save with the flag true.
		press(field(tile, NAME), MouseEvent.BUTTON3);
		assertEquals(new Color(255, 255, 192), tile.getBackground());
		assertEquals("Orc:40:0:30:10:true:", dat());

		Peer peer = new Peer();
		// A new client gets the shared tile at once, and each later commit sends it again and
		// saves the file.
		assertEquals("Orc:40:0:30:10:", peer.next());
		enter(field(tile, CURRENT), "25");
		assertEquals("Orc:40:0:25:10:", peer.next());
		assertEquals("Orc:40:0:25:10:true:", dat());
		peer.client.close();
	}

	@Test
	public void job05NothingSharedDisconnectsClients() throws Exception
	{
		JPanel tile = tiles(frame).get(0);
		Peer peer = new Peer();
		assertNotEquals("closed", peer.next());

		// Unsharing the only shared tile closes the client's connection, and the file keeps the
		// tile with the flag false.
		press(field(tile, NAME), MouseEvent.BUTTON3);
		assertEquals(Color.WHITE, tile.getBackground());
		assertEquals("closed", peer.next());
		assertEquals("Orc:40:0:25:10:false:", dat());
	}

	@Test
	public void job06ClientLineGoesToTheIndexedSharedTile() throws Exception
	{
		key(tiles(frame).get(0), KeyEvent.VK_ADD);
		JPanel second = tiles(frame).get(1);
		enter(field(second, NAME), "Elf");
		press(field(second, NAME), MouseEvent.BUTTON3);
		Peer peer = new Peer();
		// Only Elf is sent, since Orc stays unshared.
		assertEquals("Elf:0:0:0:0:", peer.next());

		// Index 0 counts shared tiles only, so it is the second tile.
		peer.client.send("0:50:0:20:5:");
		// The server applies the line and sends the new state back.
		assertEquals("Elf:50:0:20:5:", peer.next());
		assertEquals("20", text(second, CURRENT));
		assertEquals("Orc:40:0:25:10:false:Elf:50:0:20:5:true:", dat());

		// An unknown index stops there: the entry after it is not applied, and the state is sent.
		peer.client.send("7:1:1:1:1:0:60:0:60:0:");
		// Elf's max is still 50 here, not the 60 of the skipped entry.
		assertEquals("Elf:50:0:20:5:", peer.next());
		peer.client.close();
	}
}
