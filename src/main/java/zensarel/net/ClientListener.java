/*
 * Callbacks a Client makes for each received line and once when its connection closes.
 */
package zensarel.net;

public interface ClientListener {

	public void messageReceived(String message);

	public void connectionClosed();
}
