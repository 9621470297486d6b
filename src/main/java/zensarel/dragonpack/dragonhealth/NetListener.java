/*
 * Declares a single no-argument callback for a received message.
 */
package zensarel.dragonpack.dragonhealth;

public interface NetListener
{
	public void messageReceived();
}
