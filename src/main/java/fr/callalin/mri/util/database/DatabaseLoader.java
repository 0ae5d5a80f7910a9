/*
 * Starts a chosen SQL script on a background thread and stops it, while telling observers to
 * refresh the script list. The view and the shared DatabaseUtil task report back through Observer
 * messages, and toggleRunning() flips between starting and cancelling.
 */
package fr.callalin.mri.util.database;

import java.io.IOException;
import java.util.Observable;

/**
 * Model of the loader window. Observers receive plain string messages such as "selectedDatabase".
 * <p>
 * Controller for DatabaseLoaderView. It starts and stops the DatabaseUtil task on its own thread.
 */
public class DatabaseLoader extends Observable
{
  public enum Aspect
  {
    IS_RUNNING
  }
  
	protected static DatabaseLoader dbLoader;
	private DatabaseLoaderView view;
	private String selectedDatabase;
	protected DatabaseUtil databaseLoadertask;
	private Thread task;

	public static void main(String[] args)
	{
		dbLoader = new DatabaseLoader();
		dbLoader.show();
	}

	public void show()
	{
		getView().setVisible(true);
		// The view answers this message by refilling its list from the configuration.
		changed("selectedDatabase");//mettre à jour la liste des bases
	}

	private void changed(String message)
	{
		setChanged();
		notifyObservers(message);
		clearChanged();
	}
	
	private DatabaseLoaderView getView()
	{
		if (view == null)
		{
			view = new DatabaseLoaderView(this);
		}
		return view;
	}

	private void startTask() throws IOException
	{
		// The shared task is taken before the configuration is read, so if getCurrent() throws,
		// the catch in toggleRunning() can still call setError on it.
		databaseLoadertask = DatabaseUtil.getInstance();
		databaseLoadertask.setConfig(DatabaseLoaderConfig.getCurrent());
		databaseLoadertask.setDatabase(getSelectedDatabase());
		task = new Thread(databaseLoadertask);
		task.start();
	}

	public void setSelectedDatabase(String selectedDatabase)
	{
		this.selectedDatabase = selectedDatabase;
	}

	public String getSelectedDatabase()
	{
		return selectedDatabase;
	}

	public void toggleRunning()
	{
		if (databaseLoadertask == null || databaseLoadertask.isStopped())
		{
			try
			{
				startTask();
			} catch (IOException e)
			{
				e.printStackTrace();
				databaseLoadertask.setError(e.getMessage());
			}
		} else
		{
			cancel();
		}
	}

	public void cancel()
	{
		// Blocks the caller, polling every 400 ms, until the runner thread has finished its
		// current line and ended.
		databaseLoadertask.stop();
		while (task.isAlive())
		{
			try
			{
				Thread.sleep(400);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
