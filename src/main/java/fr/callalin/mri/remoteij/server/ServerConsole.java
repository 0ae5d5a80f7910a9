/*
 * Model behind a server window. It owns the current Server, tracks DOWN or RUNNING status with
 * start and stop times, and passes each change to its own observers as an Aspect. startOrStop()
 * replaces or stops the server, while update() lets the server's IS_RUNNING notices correct the
 * status. Subclasses supply naming, log limits, the view, the server factory and the config.
 */
package fr.callalin.mri.remoteij.server;

import fr.callalin.mri.server.Server;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public abstract class ServerConsole extends Observable implements Observer
{
	public enum Aspect
	{
		STATUS, START_TIME, STOP_TIME
	}

	public enum Status
	{
		DOWN, RUNNING,
	}

	protected Status status = Status.DOWN;
	protected Date started;
	protected Date stopped;
	protected Server server;

	public ServerConsole()
	{
		try
		{
			// Runs inside the constructor, so the abstract name and limit methods must not rely on
			// subclass fields. %g becomes the rotation number, and true appends to existing logs.
			FileHandler handler = new FileHandler(name() + "_%g.log",
					logFileSizeLimit(), numberOfLogFiles(), true);
			handler.setFormatter(new SimpleFormatter());
			Logger logger = Logger.getLogger(subsystemToLog());
			logger.addHandler(handler);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public abstract String name();

	public abstract int logFileSizeLimit();

	public abstract int numberOfLogFiles();

	public abstract String subsystemToLog();

	protected abstract ServerView getView();

	protected abstract Server getNewServer();

	protected abstract ServerConfig getConfig();

	public void show()
	{
		getView().setVisible(true);
	}

	public int getPort()
	{
		return getConfig().getPort();
	}

	public void setPort(int port)
	{
		getConfig().setPort(port);		
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
		// Observers get STOP_TIME or START_TIME before STATUS, and going RUNNING also clears the
		// stop time.
		if (status.equals(Status.DOWN))
			setStopped(new Date());
		if (status.equals(Status.RUNNING))
		{
			setStarted(new Date());
			setStopped(null);
		}
		changed(Aspect.STATUS);
	}

	protected void changed(Aspect anAspect)
	{
		setChanged();
		notifyObservers(anAspect);
		clearChanged();
	}

	public void update(Observable sender, Object aspect)
	{
		// The sender is not checked, so any observed source that reports IS_RUNNING triggers a
		// recheck.
		if (aspect.equals(Server.Aspect.IS_RUNNING))
			handleIsRunningChanged();
	}

	protected void handleIsRunningChanged()
	{
		// If the server reports that it is not running, status becomes DOWN, even right after
		// startOrStop set RUNNING.
		if (server != null && server.isRunning())
			setStatus(Status.RUNNING);
		else
			setStatus(Status.DOWN);
	}

	public Date getStarted()
	{
		return started;
	}

	public void setStarted(Date date)
	{
		started = date;
		changed(Aspect.START_TIME);
	}

	public Date getStopped()
	{
		return stopped;
	}

	public void setStopped(Date date)
	{
		stopped = date;
		changed(Aspect.STOP_TIME);
	}

	public void startOrStop()
	{
		if (server != null && server.isRunning())
		{
			server.stop();
			setStatus(Status.DOWN);
		} else
		{
			// The old server is detached so its later notices no longer change this status.
			if (server != null)
				server.deleteObserver(this);
			server = getNewServer();
			server.addObserver(this);
			// Status is set RUNNING before start(), so the view updates at once, and the server's
			// own notice can then correct it.
			setStatus(Status.RUNNING);
			server.start();
		}

	}

}
