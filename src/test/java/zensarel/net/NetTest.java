/*
 * Before each test, starts a net.Server with a recording listener on a fresh loopback port, and
 * closes it after, so connection IDs start again from 0 in every test. Peers connect as clients,
 * and each one waits for its connected event. The first peer therefore gets ID 0 and the second ID
 * 1, and the events queue holds only what follows. The tests check the numbering, one disconnect
 * report per connection, sending to all or to one, and the close marker from either side.
 */
package zensarel.net;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The socket library on a free loopback port.
 */
public class NetTest {
	private int port;
	private Server server;

	// The server's callbacks, as "connected 0", "0: line" and "disconnected 0".
	private LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	private ServerListener recorder = new ServerListener() {
		public void messageReceived(Message m) { events.add(m.getID() + ": " + m.get()); }
		public void clientConnected(int id) { events.add("connected " + id); }
		public void clientDisconnected(int id) { events.add("disconnected " + id); }
	};

	// A client that keeps its lines and a "closed" for each connectionClosed.
	private class Peer implements ClientListener {
		LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		Client client;

		Peer() throws Exception {
			client = new Client("localhost", port, 3000, this);
			// Taking the connected event off the queue here keeps it out of the assertions that
			// follow.
			assertTrue(next(events).startsWith("connected "));
		}
		public void messageReceived(String message) { heard.add(message); }
		public void connectionClosed() { heard.add("closed"); }
	}

	private static String next(LinkedBlockingQueue<String> queue) throws InterruptedException {
		return queue.poll(10, SECONDS);
	}

	@Before
	public void start() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			// Binding port 0 lets the system pick a free port, which is released at once so the
			// Server can bind it.
			port = free.getLocalPort();
		}
		server = new Server(port, recorder);
	}

	@After
	public void stop() {
		server.close();
	}

	@Test
	public void job11ConnectionsAreNumberedAndReportedOnce() throws Exception {
		Peer a = new Peer();
		Peer b = new Peer();
		b.client.send("hello");
		// The second peer is connection 1, and its line arrives with that ID.
		assertEquals("1: hello", next(events));

		b.client.close();
		assertEquals("disconnected 1", next(events));
		a.client.close();
		assertEquals("disconnected 0", next(events));
		// No second disconnect is reported for either connection.
		assertNull(events.poll(300, MILLISECONDS));
		assertEquals("closed", next(b.heard));
		// The peer b hears one closed and nothing more.
		assertNull(b.heard.poll(300, MILLISECONDS));
	}

	@Test
	public void job12SendsToAllOrOneAndCloses() throws Exception {
		Peer a = new Peer();
		Peer b = new Peer();
		server.send("all");
		server.send(1, "to b");
		// A Message is sent to the connection with its ID, here connection 0.
		server.send(new Message(0, "to a"));
		// Each client receives its lines in the order they were sent.
		assertEquals("all", next(a.heard));
		assertEquals("to a", next(a.heard));
		assertEquals("all", next(b.heard));
		assertEquals("to b", next(b.heard));
		assertTrue(server.getAddress(0).isLoopbackAddress());
		// An ID with no connection gives a null address.
		assertNull(server.getAddress(7));

		server.closeConnection(0);
		// Closing by ID sends the close marker, so the client hears closed and the server reports
		// the disconnect.
		assertEquals("closed", next(a.heard));
		assertEquals("disconnected 0", next(events));

		// Closing the server closes the connections left, and takes no more.
		server.close();
		assertEquals("closed", next(b.heard));
		assertEquals("disconnected 1", next(events));
		try {
			// The refused connection shows up as an IOException from the Client constructor.
			new Client("localhost", port, 3000, null);
			fail();
		} catch (IOException e) {}
	}

	@Test
	public void job13CloseMarkerEndsConnectionUndelivered() throws Exception {
		Peer a = new Peer();
		a.client.send(Server.CLOSE_CONNECTION);
		// The marker from a client ends its connection without reaching messageReceived, since the
		// next event is already the disconnect.
		assertEquals("disconnected 0", next(events));
		assertEquals("closed", next(a.heard));
		assertTrue(a.client.isClosed());

		Peer b = new Peer();
		// A broadcast marker closes each client that receives it.
		server.send(Server.CLOSE_CONNECTION);
		assertEquals("closed", next(b.heard));
		assertEquals("disconnected 1", next(events));
		// Nothing else follows, so no message was reported for the marker.
		assertNull(events.poll(300, MILLISECONDS));
	}
}
