/*
 * Swing client that asks for a server address, connects on port 48765, then mirrors the shared
 * health entries the server sends. Each incoming message is split on colons into groups of five
 * fields. Each group updates the panel at the same position or creates a new panel whose name
 * cannot be edited, and surplus panels are dropped. When the user edits a panel, objectChanged
 * sends every panel back, indexed by position, so the server can match it against its own shared
 * list. A closed connection clears the panels and returns to the connect form.
 */
package zensarel.dragonpack.dragonhealth;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zensarel.net.ClientListener;

public class Client implements ClientListener, ChangeListener
{
	private JFrame           frame;

	// Connection
	private JTextField       ip;
	/**
	 * Replaces the whole connect form in the frame while a connection attempt runs.
	 */
	private JLabel           connecting;
	private JPanel           panelConnect;

	/**
	 * Position i in this list matches the i-th five-field group of the latest server message and
	 * sits at x = i * 136.
	 */
	private ArrayList<HealthPanel> panels = new ArrayList<HealthPanel>();

	/**
	 * Assigned by the background connect thread on success; objectChanged sends through it.
	 */
	private zensarel.net.Client netClient;

	public Client()
	{
		createFrame();

		Font fontSmall  = new Font("Verdana", Font.PLAIN, 16);
		Font fontLarge  = new Font("Verdana", Font.PLAIN, 22);

		KeyAdapter enterAdapter = new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
				{
					connect();
				}
			}
		};

		MouseAdapter clickAdapter = new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				if (me.getButton() == MouseEvent.BUTTON1)
				{
					connect();
				}
			}
		};

		panelConnect = new JPanel(null);
		panelConnect.setLocation(0, 0);
		// Width is 8 + 180 + 8 = 196 and height is the stacked margins and rows, 110; showConnect
		// sizes the frame to the same numbers.
		panelConnect.setSize(  8 + 180 + 8, 8 + 20 + 8 + 30 + 10 + 26 + 8);

		JLabel label = new JLabel();
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setText("Connect to server:");
		label.setFont(fontSmall);
		label.setForeground(Color.BLACK);
		label.setLocation(8, 8);
		label.setSize(180, 20);
		panelConnect.add(label);

		ip = new JTextField();
		ip.setEditable(true);
		ip.setBackground(Color.WHITE);
		ip.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
		ip.setHorizontalAlignment(JTextField.CENTER);
		ip.setFont(fontLarge);
		ip.setForeground(Color.BLACK);
		ip.addKeyListener(enterAdapter);
		ip.setLocation(8, 8 + 20 + 8);
		ip.setSize(180, 30);
		panelConnect.add(ip);

		JButton btn = new JButton();
		btn.setText("Connect");
		// x 48 centres the 100-wide button in the 196-wide panel ((196 - 100) / 2), and y 76 sits
		// below the field (8 + 20 + 8 + 30 + 10).
		btn.setLocation(48, 76);
		btn.setSize(100, 26);
		btn.addMouseListener(clickAdapter);
		btn.addKeyListener(enterAdapter);
		panelConnect.add(btn);

		connecting = new JLabel();
		connecting.setHorizontalAlignment(JLabel.CENTER);
		connecting.setText("Connecting...");
		connecting.setFont(fontSmall);
		connecting.setForeground(Color.BLACK);
		connecting.setLocation(0, 0);
		connecting.setSize(8 + 180 + 8, 8 + 20 + 8 + 30 + 10 + 26 + 8);

		showFrame();
		showConnect();
	}
	private void showConnect()
	{
		frame.getContentPane().removeAll();
		frame.add(panelConnect);
		// Focus goes to the address field so the user can type at once and press Enter to connect.
		ip.requestFocusInWindow();
		frame.repaint();
		// setFrameSize adds the window insets, so the content area matches the form exactly.
		setFrameSize(8 + 180 + 8, 8 + 20 + 8 + 30 + 10 + 26 + 8);
	}
	private void connect()
	{
		frame.getContentPane().removeAll();
		frame.add(connecting);
		frame.repaint();

		// Connects off the event thread, so the label is painted and the window stays live.
		new Thread()
		{
			public void run()
			{
				try
				{
					// Client.this is passed as the listener, so messageReceived and
					// connectionClosed come back here; an IOException sends the user back to the
					// form.
					netClient = new zensarel.net.Client(ip.getText(), 48765, 3000, Client.this);
					
					// Only the connecting label is removed here; panels appear when the first
					// message arrives.
					frame.getContentPane().removeAll();			
				}
				catch (IOException e)
				{
					showConnect();
				}
			}
		}.start();
	}
	public void messageReceived(String message)
	{
		String[] parts = message.split(":");

		// Only a non-empty message whose part count is a multiple of five is applied. For example,
		// "Ann:20:0:15:2:Bob:30:0:30:0:" splits into 10 parts, because Java's split drops the
		// trailing empty string, and gives two panels. An empty message splits to one part and is
		// ignored.
		if ((parts.length % 5)==0 && parts.length > 0)
		{
			int length = parts.length / 5;
			for (int i=0; i<length; i++)
			{
				HealthData data = new HealthData();
				data.name       =          parts[i*5+0];
				// A non-numeric field throws NumberFormatException out of this method, after any
				// earlier groups have already been applied.
				data.max        = Integer.parseInt(parts[i*5+1]);
				data.temp       = Integer.parseInt(parts[i*5+2]);
				data.current    = Integer.parseInt(parts[i*5+3]);
				data.nonlethal  = Integer.parseInt(parts[i*5+4]);

				if (panels.size()>i)
				{
					panels.get(i).setHealthData(data);
				}
				else
				{
					HealthPanel healthPanel = new HealthPanel(data, this);
					healthPanel.getPanel().setLocation(panels.size()*(8+120+8), 0);
					// The server owns the names, and a non-editable name also disables
					// HealthPanel's right-click share toggle here.
					healthPanel.setNameEditable(false);

					panels.add(healthPanel);
					frame .add(healthPanel.getPanel());
				}
			}

			// Surplus panels are removed from the end, so positions still line up with the message
			// groups.
			while (panels.size()>length)
			{
				int index = panels.size() - 1;
				frame .remove(panels.get(index).getPanel());
				panels.remove(index);

				setFrameSize(panels.size() * (8+120+8), 170);
			}

			// 170 is the fixed HealthPanel height.
			setFrameSize(panels.size() * (8+120+8), 170);
		}
	}

	private void createFrame()
	{
		frame = new JFrame("DragonHealth Client");
		frame.setLayout(null);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.setLocationByPlatform(true);
	}
	private void showFrame()
	{
		frame.setVisible(true);
	}
	private void setFrameSize(int width, int height)
	{
		Insets insets = frame.getInsets();
		frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	/**
	 * Plus/minus key requests are ignored, so the client's panel count follows only the server.
	 */
	public void addPanel   () {}
	public void removePanel() {}
	/**
	 * Builds "index:max:temp:current:nonlethal:" for each panel, leaving out the name. For
	 * example, two panels give "0:20:0:15:2:1:30:0:30:0:", and the server maps each index onto its
	 * n-th shared panel.
	 */
	public void objectChanged()
	{
		String text = "";

		for (int i=0; i<panels.size(); i++)
		{
			HealthData data = panels.get(i).getHealthData();

			text +=    i       + ":" +
				data.max       + ":" +
				data.temp      + ":" +
				data.current   + ":" +
				data.nonlethal + ":";
		}

		netClient.send(text);
	}
	public void connectionClosed()
	{
		// Frame components are cleared by showConnect's removeAll, so only the list needs clearing
		// here.
		panels.clear();
		showConnect();
	}
}
