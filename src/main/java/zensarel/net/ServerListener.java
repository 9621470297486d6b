/*
 * Callbacks a Server makes for incoming messages and for each client joining or leaving, by ID.
 */
package zensarel.net;

public interface ServerListener {
	
	public void messageReceived(Message message);
	
	public void clientConnected(int clientID);
	
	public void clientDisconnected(int clientID);
}
