/*
 * Runs the server side and holds the program entry point: main starts a Server when the first
 * argument is "server", and a Client otherwise. The server window holds a row of editable
 * HealthPanels. Each edit sends the shared panels to clients and writes all panels to
 * DragonHealth.dat, which is read back at start-up. Client updates arrive indexed by position, and
 * getPanelBySync maps each index onto the n-th shared panel. When no panel is shared, send closes
 * all client connections instead of sending.
 */
package zensarel.dragonpack.dragonhealth;

import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JFrame;

import zensarel.net.Message;
import zensarel.net.ServerListener;

public class Server implements ChangeListener, ServerListener
{
	private ArrayList<HealthPanel> panels = new ArrayList<HealthPanel>();

	/**
	 * Built with port 48765, the port Client connects to, as the fields initialise and before the
	 * constructor builds the frame.
	 */
	private zensarel.net.Server netServer    = new zensarel.net.Server(48765, this);

	private JFrame          frame;

	public Server()
	{
		createFrame();
		// One empty panel exists before load, which replaces it only when the file holds valid
		// data.
		addPanel  ();
		showFrame ();
		setFrameSize(panels.size()*(8+120+8), 170);
		load();
	}
	private void createFrame()
	{
		frame = new JFrame("DragonHealth Server");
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

	public void objectChanged()
	{
		send();

		save();
	}
	public void clientConnected(int i)
	{
		// A new client gets the current shared state; if nothing is shared, send closes the
		// connections instead.
		send();
	}
	public void clientDisconnected(int i) {}
	public void messageReceived(Message message)
	{
		// Groups of five are sync index, max, temp, current and nonlethal. For example,
		// "1:30:0:25:0:" updates the second shared panel and leaves its name unchanged.
		String[] parts = message.get().split(":");

		if ((parts.length % 5)==0 && parts.length > 0)
		{
			int length = parts.length / 5;
			for (int i=0; i<length; i++)
			{
				HealthPanel healthPanel = getPanelBySync(Integer.parseInt(parts[i*5+0]));

				// An index with no matching shared panel stops processing of all later groups.
				if (healthPanel == null) break;

				HealthData healthData = healthPanel.getHealthData();

				healthData.max       =   Integer.parseInt(parts[i*5+1]);
				healthData.temp      =   Integer.parseInt(parts[i*5+2]);
				healthData.current   =   Integer.parseInt(parts[i*5+3]);
				healthData.nonlethal =   Integer.parseInt(parts[i*5+4]);

				// Only updateText is called, not textUpdated, so this triggers no objectChanged;
				// the save and send below run once for the whole message.
				healthPanel.updateText();
			}
		}

		// Runs even when the message was ignored, and sends the merged state back.
		save();
		send();
	}

	private int sharedCount()
	{
		int sharedCount = 0;
		for ( HealthPanel pn : panels)
		{
			if (pn.isShared()) sharedCount++;
		}
		return sharedCount;
	}
	private void send()
	{
		if (sharedCount() == 0) netServer.closeConnections();
		else                    netServer.send(toString(false));
	}
	/**
	 * With full set, each panel gets a sixth field for shared, e.g. "Ann:20:0:15:2:true:"; without
	 * it, only shared panels appear, in five-field form.
	 */
	private String toString(boolean full)
	{
		String text = "";

		for (int i=0; i<panels.size(); i++)
		{
			// Clients get only the shared panels; the file gets every panel.
			if (full || panels.get(i).isShared())
			{
				HealthData data = panels.get(i).getHealthData();

				text +=    data.name       + ":" + data.max      + ":" +
					data.temp       + ":" + data.current   + ":" +
					data.nonlethal  + ":";

				if (full) text += panels.get(i).isShared() + ":";
			}
		}

		return text;
	}
	/**
	 * Counts only shared panels, in list order: with [A shared, B not, C shared], id 1 gives C. A
	 * negative or too-large id gives null.
	 */
	private HealthPanel getPanelBySync(int id)
	{
		int i=0;

		for ( HealthPanel pn : panels)
		{
			if (pn.isShared())
			{
				if (i==id) return pn;
				i++;
			}
		}

		return null;
	}

	public void addPanel   ()
	{
		HealthData    data   = new HealthData();
		HealthPanel panel  = new HealthPanel(data, this);
		// The new panel goes to the right end at x = count * 136.
		panel.getPanel().setLocation(panels.size()*(8+120+8), 0);

		frame .add(panel.getPanel());
		panels.add(panel);

		setFrameSize(panels.size()*(8+120+8), 170);
	}
	public void removePanel()
	{
		// At least one panel is always kept.
		if (panels.size()==1) return;

		int id = panels.size()-1;
		HealthPanel healthPanel = panels.get(id);
		frame .remove(healthPanel.getPanel());
		panels.remove(id);

		setFrameSize(panels.size()*(8+120+8), 170);
	}

	private void save()
	{
		try
		{
			// A relative path, so it resolves against the process's working directory.
			File         file  = new File("DragonHealth.dat");
			FileWriter   fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);
			// The whole state is written as one line with no newline; load reads only the first
			// line.
			out.write(toString(true));
			out.close();
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}
	private void load()
	{
		try
		{
			File file = new File("DragonHealth.dat");
			// Without a file, the default single panel stays.
			if (file.exists() == false) return;

			FileReader fstream = new FileReader(file);
			BufferedReader in = new BufferedReader(fstream);

			String line = in.readLine();
			in.close();
			// An empty file gives a null line; the exception this causes is caught below and
			// printed, and the default panel stays.
			String[] parts = line.split(":");
			// Data is applied only when the part count is a non-empty multiple of six; otherwise
			// the default panel stays.
			if ((parts.length % 6)==0 && parts.length > 0)
			{
				frame.getContentPane().removeAll();
				panels.clear();

				int length = parts.length / 6;
				for (int i=0; i<length; i++)
				{
					HealthData data = new HealthData();
					data.name       =          parts[i*6+0];
					data.max        = Integer.parseInt(parts[i*6+1]);
					data.temp       = Integer.parseInt(parts[i*6+2]);
					data.current    = Integer.parseInt(parts[i*6+3]);
					data.nonlethal  = Integer.parseInt(parts[i*6+4]);

					HealthPanel healthPanel = new HealthPanel(data, this);
					// Restored after construction so the panel redraws tinted; setShared does not
					// notify, so loading causes no save or send.
					healthPanel.setShared(Boolean.parseBoolean(parts[i*6+5]));
					healthPanel.getPanel().setLocation(panels.size()*(8+120+8), 0);

					panels.add(healthPanel);
					frame .add(healthPanel.getPanel());
				}

				frame.repaint();
				setFrameSize(panels.size()*(8+120+8), 170);
			}
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}

	public static void main(String[] args)
	{
		if (args.length > 0 && args[0].equals("server"))
		{
			new Server();
		}
		else
		{
			new Client();
		}
	}
}
