package zensarel.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

public class Server extends Thread {

	private int connectionID = 0;
	private boolean running = true;
	private ArrayList<ServerConnection> connections;
	private ServerSocket serverSocket;
	private ServerListener listener;
	public static final String CLOSE_CONNECTION = "terminate";

	public Server(int port, ServerListener sl) {
		connections = new ArrayList<ServerConnection>();
		listener = sl;

		try {
			// open the listening socket
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			System.err.println("Could not listen on port: " + port);
			// A failed bind ends the whole JVM, not just this server.
			System.exit(-1);
		}
		start();
	}

	@Override
	public void run() {
		// main loop for accepting clients
		while (running) {
			try {
				// accept() blocks; close() closes the socket so accept throws and the loop
				// rechecks running.
				connections.add(new ServerConnection(this, serverSocket.accept(), connectionID));
				if (listener != null) {
					listener.clientConnected(connectionID);
				}
				// Incremented after the callback so clientConnected gets this connection's ID; IDs
				// are never reused.
				connectionID++;
			} catch (IOException e) {}
		}
		closeConnections();
	}

	protected void disconnected(ServerConnection sc) {
		// Only a connection still listed triggers clientDisconnected, so repeated calls report it
		// once.
		if (connections.contains(sc)) {
			connections.remove(sc);
			if (listener != null) {
				listener.clientDisconnected(sc.getID());
			}
		}
	}

	protected void newMessage(Message m) {
		if (listener != null) {
			listener.messageReceived(m);
		}
	}

	// send a message to a client using Message object
	public void send(Message m) {
		send(m.getID(), m.get());
	}

	// send a string to a specific client using connection ID and string
	public void send(int id, String message) {
		for (ServerConnection c : connections) {
			if (c.getID() == id) {
				c.send(message);
				break;
			}
		}
	}

	// send message to all connected clients
	public void send(String message) {
		for (ServerConnection c : connections) {
			c.send(message);
		}
	}

	// return client ip address from connection ID
	public InetAddress getAddress(int id) {
		for (ServerConnection c : connections) {
			if (c.getID() == id) {
				return c.getAddress();
			}
		}
		// No connection with that ID.
		return null;
	}

	// close a specific client connection
	public void closeConnection(int id) {
		for (ServerConnection c : connections) {
			if (c.getID() == id) {
				c.close();
				break;
			}
		}
	}

	// close all client connections
	public void closeConnections() {
		// Loops over a copy so connections removed while closing do not disturb the iteration.
		ArrayList<ServerConnection> temp = new ArrayList<ServerConnection>();
		temp.addAll(connections);
		for (ServerConnection c : temp) {
			c.close();
		}
	}

	public void close() {
		// close server
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {}
	}
}
