/*
 * Holds the request and running queues and a list of server links, and runs on its own thread
 * until stop() sets the flag. The server list is created lazily by getServers(), and both
 * addServer() and readServers() fill it, the latter from a text file in the working directory.
 */
package fr.callalin.mri.remoteij.queueManager;

import fr.callalin.mri.remoteij.server.rmr.RMRServerConfig;
import fr.callalin.mri.server.ServerLink;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;

public class JobDispatcher implements Runnable 
{
	/**
	 * Volatile, so a stop() call from another thread is seen by the loop in run().
	 */
	private volatile boolean shallStop = false;
	private MessageQueue requestQueue;
	private MessageQueue runningQueue;
	private List<ServerLink> servers;
	private static final String SERVERS_FILENAME = "servers.list"; 
	

	public JobDispatcher(MessageQueue requestQueue, MessageQueue runningQueue)
	{
		this.requestQueue = requestQueue;
		this.runningQueue = runningQueue;
	}
	
	public void run() 
	{
		while (!shallStop)
		{
			
		}
	}
	
	public void stop()
	{
		shallStop = true;
	}
	
	public void addServer(ServerLink aServer)
	{
		// Duplicates are skipped using ServerLink's equals, so reading the file twice adds no
		// repeated entries.
		if (!getServers().contains(aServer))	
			getServers().add(aServer);
	}
	
	public List<ServerLink> getServers()
	{
		if (servers == null)
			servers = new ArrayList<ServerLink>();
		return servers;
	}
	
	/**
	 * Reads a list of servers from file.
	 * Each line is: 
	 * [host]:[port]
	 * Empty lines and lines starting with // or # are skipped.
	 */
	public boolean readServers()
	{
		boolean result = true;
		// A missing file returns false at once, without logging.
		if (!new File(getServersFilename()).exists())
			return false;
		
		Scanner scanner = null;
		try
		{
			scanner = new Scanner(new FileInputStream(getServersFilename()));
			while (scanner.hasNextLine())
			{
				String line = scanner.nextLine().trim();
				if (line.isEmpty() || line.startsWith("//") || line.startsWith("#"))
					continue;
				
				// For "host:5000" this yields host and port 5000, and for "host" it yields the
				// configured default port; text after a second colon is ignored. A port that is
				// not an int makes parseInt throw NumberFormatException, which the catch below
				// does not handle.
				String[] parts = line.split(":");
				String server = parts[0];
				int port = RMRServerConfig.getCurrent().getDefaultPort();
				if (parts.length > 1)
					port = Integer.parseInt(parts[1]);
				
				addServer(new ServerLink(server, port));
			}
		} 
		catch (FileNotFoundException e)
		{
			result = false;
			LoggingUtil.getLoggerFor(this).log(Level.SEVERE, "Cannot read server-list", e);
		}
		finally
		{
			// Closing the scanner also closes the FileInputStream it wraps.
			if (scanner != null)
				scanner.close();
		}
		
		return result;
	}
	
	public String getServersFilename()
	{
		return SERVERS_FILENAME;
	}
}
