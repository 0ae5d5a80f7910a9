/*
 * Runs an SQL script file statement by statement over a JDBC connection, reporting to observers
 * with the string messages "running", "progressMax", "progress" and "error". One shared instance
 * is used: setConfig() and setDatabase() must be called before run(), which builds the script path
 * and calls executeSqlScript(). Progress is counted in file lines; the file is read once to set
 * the maximum, then again to execute it. stop() sets a flag that the reading loop polls, so
 * another thread can end a run between lines.
 */
package fr.callalin.mri.util.database;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Observable;

public class DatabaseUtil extends Observable implements Runnable
{
	private static DatabaseUtil databaseUtil;
	/**
	 * Polled by the line-counting and executing loops, set by stop() and cleared when a run
	 * begins.
	 */
	private boolean isStopped;
	private int progressMax;
	private int progress;
	/**
	 * Decides whether stop() also sends "error".
	 */
	private boolean stoppedWithError;
	private DatabaseLoaderConfig config;
	private String database;
	private String error;

	private DatabaseUtil()
	{
	}

	public static DatabaseUtil getInstance()
	{
		if (databaseUtil == null) databaseUtil = new DatabaseUtil();
		return databaseUtil;
	}

	/**
	 * @param config the database configuration to connect with
	 * @return the now ready-to-use database connection.
	 * @throws SQLException 
	 */
	public Connection connection(DBConfiguration config) throws SQLException
	{
		return DriverManager.getConnection(config.databaseDriver() + ":" + config.databaseSystem()
				+ "://" + config.databaseHost() + ":" + config.databasePort() + "/" + config.databaseName(), config.databaseUser(),
				config.databasePassword());
	}

	public void executeSqlScript(String script, DBConfiguration config)
	{
		changed("running");
		stoppedWithError=false;
		// Yields 0 when the file cannot be opened, and stops counting early if the stop flag is
		// still set.
		setProgressMax(countLinesIn(script));
		String line = "", sqlCommandLine = "";
		BufferedReader fi = null;
		Connection con = null;
		Statement st = null;
		try
		{
			try
			{
				con = connection(config);
				fi = new BufferedReader(new FileReader(script));
				st = con.createStatement();
				int i = 0;
				setProgress(i);
				isStopped=false;
				while (!isStopped()&&((line = fi.readLine()) != null ))
				{
					line = line.trim();
					i++;
					setProgress(i);
					if (line.length() == 0 || line.charAt(0) == '-' || line.startsWith("/*")){
						continue;
					}
					// Lines are joined until one ends with ';'. Then that final ';' is dropped
					// before execution; a ';' inside a literal stays. Text after the last ';' is
					// never executed.
					sqlCommandLine = sqlCommandLine + " " + line;
					// Example: "INSERT INTO t" then "VALUES (1);" builds " INSERT INTO t VALUES
					// (1);", which is executed without the ';'.
					if (sqlCommandLine.charAt(sqlCommandLine.length() - 1) == ';')
					{
						st.execute(sqlCommandLine.substring(0, sqlCommandLine.length() - 1));
						sqlCommandLine = "";
					}
				}
			} catch (IOException e1)
			{
				error=e1.getMessage();
				e1.printStackTrace();
				stoppedWithError=true;
			} catch (SQLException e1)
			{
				error=e1.getMessage();
				e1.printStackTrace();
				stoppedWithError=true;
			}
			finally{
				line = sqlCommandLine = "";
				// Runs after success, failure or stop: progress is forced to the maximum so the
				// view re-enables its button, then stop() sends "running" and, on failure,
				// "error".
				setProgress(getProgressMax());
				stop();
				try
				{
					if (st != null) st.close();
					if (con != null) con.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
				if (fi != null) fi.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	private int countLinesIn(String script)
	{
		BufferedReader reader=null;
		int count = 0;
		try
		{
			reader = new BufferedReader(new FileReader(script));
			while (!isStopped()&&(reader.readLine() != null ))
			{
				count++;
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			try
			{
				if (reader != null) reader.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return count;
	}

	public int getProgressMax()
	{
		return progressMax;
	}

	private void setProgressMax(int progressMax)
	{
		this.progressMax = progressMax;
		changed("progressMax");
	}

	private void setProgress(int progress)
	{
		this.progress = progress;
		changed("progress");
	}

	public int getProgress()
	{
		return progress;
	}

	private void changed(String message)
	{
		setChanged();
		notifyObservers(message);
		clearChanged();
	}

	public boolean isStopped()
	{
		return isStopped;
	}
	
	public void stop()
	{
		isStopped=true;
		// A failed run sends "error" after "running"; stoppedWithError must be set before
		// stop() is called.
		changed("running");
		if(stoppedWithError)changed("error");
	}

	@Override
	public void run()
	{
		isStopped=false;
		// With script directory "/sql" and database "init.sql", the path is "/sql/init.sql".
		this.executeSqlScript(config.getPathToDatabaseScript() + "/" + database, config);
	}

	public void setConfig(DatabaseLoaderConfig config)
	{
		this.config=config;
	}

	public void setDatabase(String selectedDatabase)
	{
		this.database=selectedDatabase;
		
	}

	public String getError()
	{
		return error;
	}
	
	public void setError(String error)
	{
		this.error=error;
		changed("error");
	}
}
