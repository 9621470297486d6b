package zensarel.net;

/**
 * One line received by the server, with the ID of the connection it came from.
 */
public class Message {
	private int id;
	private String message;

	public Message(int id, String message) {
		this.id = id;
		this.message = message;
	}

	public int getID() {
		return id;
	}

	public String get() {
		return message;
	}
}
