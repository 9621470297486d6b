package zensarel.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * One accepted client. It reads lines on its own thread and hands each to the server as a Message.
 */
public class ServerConnection extends Thread {
	private Server server;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;
	private int id;
	private boolean closed;

	public ServerConnection(Server s, Socket socket, int id) throws IOException {
		server = s;
		this.socket = socket;
		this.id = id;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(socket.getOutputStream(), true);
		start();
	}

	@Override
	public void run() {
		String input;
		try {
			while ((input = in.readLine()) != null) {
				// The client sent the close marker, so close without echoing it back.
				if (input.equalsIgnoreCase(Server.CLOSE_CONNECTION)) {
					close(false);
					break;
				}
				server.newMessage(new Message(id, input));
			}
		} catch (IOException e) {}

		// On end of stream or a read error this sends the marker; after a close it does nothing.
		close();
	}

	public int getID() {
		return id;
	}

	public InetAddress getAddress() {
		return socket.getInetAddress();
	}

	public void close() {
		close(true);
	}

	// Synchronized so a close from the server and one from the reader thread close only once.
	private synchronized void close(boolean send) {
		if (closed) {
			return;
		}
		if (send) {
			send(Server.CLOSE_CONNECTION);
		}
		closed = true;
		try {
			// The socket goes first, so a reader blocked in readLine does not hold up in.close().
			socket.close();
			in.close();
			out.close();
		} catch (IOException e) {}
		server.disconnected(this);
	}

	public void send(String message) {
		if (closed) {
			return;
		}
		out.println(message);
	}
}
