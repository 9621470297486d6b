package zensarel.dragonpack.dragonhealth;

import static zensarel.dragonpack.dragonhealth.Ui.*;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * A client window with no server on the port.
 */
public class ConnectScreenTest
{
	@Test
	public void job07NoServerThereKeepsTheConnectScreen()
	{
		Server.main(new String[0]);
		JFrame client = frame("DragonHealth Client");
		JPanel connect = (JPanel) client.getContentPane().getComponent(0);
		edt(() -> ((JTextField) connect.getComponent(1)).setText("localhost"));

		// The Connect button; the attempt runs on a thread of its own, and the connect screen returns.
		press(connect.getComponent(2), MouseEvent.BUTTON1);
		await(() -> connect.getParent() == client.getContentPane());
	}
}
