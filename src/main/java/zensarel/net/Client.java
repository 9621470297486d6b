/*
 * Opens a line-based text connection to a host and reads it on its own thread, passing each
 * incoming line to the listener until the stream ends or the peer sends the close word.
 */
package zensarel.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Client extends Thread {
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;
	private ClientListener listener;
	private boolean closed;

	public Client(String host, int port, int timeout, ClientListener cl) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), timeout);
		listener = cl;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(socket.getOutputStream(), true);
		// Starting the reader here means the listener may get messages before the constructor
		// returns.
		start();
	}

	@Override
	public void run() {
		String input;
		try {
			while ((input = in.readLine()) != null) {
				// The close word is matched ignoring case and never reaches the listener; closing
				// without sending avoids echoing it back.
				if (input.equalsIgnoreCase(Server.CLOSE_CONNECTION)) {
					close(false);
					break;
				}
				if (listener != null) {
					listener.messageReceived(input);
				}
			}
		} catch (IOException e) {}

		close();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public void close() {
		close(true);
	}

	// Synchronized so the reader thread and a caller of close() close only once between them.
	private synchronized void close(boolean send) {
		if (closed) {
			return;
		}
		if (send) {
			send(Server.CLOSE_CONNECTION);
		}
		// Set only after the farewell send, because send() drops every message once closed is
		// true.
		closed = true;
		try {
			in.close();
			out.close();
			socket.close();
		} catch (IOException e) {}
		if (listener != null) {
			listener.connectionClosed();
		}
	}

	public void send(String message) {
		if (closed) {
			return;
		}
		out.println(message);
	}
}
