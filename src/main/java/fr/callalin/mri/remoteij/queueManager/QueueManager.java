package fr.callalin.mri.remoteij.queueManager;

import fr.callalin.mri.server.Server;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.sijame.messages.RequestMessage;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.util.Observable;

/**
 * The queue manager is responsible for queuing RequestMessages.
 * 
 * It starts the server, loads the RequestQueue from file and 
 * listens to requests. It will not yet handle the requests but just store
 * them in the queue. Every change in the queue will be written to a file, 
 * which will then have a history of all requests. 
 */
public class QueueManager extends Observable implements Server
{
	private SIJAMEServer sijameServer;
	private MessageQueue runningQueue;
	private static final String QUEUE_FILENAME = "queue.seq";
	private JobDispatcher jobDispatcher;
	
	/**
	 * Creates a new QueueManager. It does not yet load the backup-file, so
	 * it might be a good idea to call start() as initial action
	 */
	public QueueManager(int port)
	{
		sijameServer = SIJAMEServer.currentForPort(port);
		// Observing starts here, so IS_RUNNING changes during start() are already forwarded to
		// this manager's observers.
		sijameServer.addObserver(this);
	}
	
	/**
	 * Main function. Takes the port number as argument
	 * @param args list as [port number]
	 */
	public static void main(String[] args)
	{
		if (args.length != 1) 
	    {
	    	System.err.println( "Usage: "
					+ "java QueueManager.class port_number]");
	    	System.exit(1);
	    }
		
		int port = Integer.parseInt(args[0]);			
		QueueManager queueManager = new QueueManager(port);
		queueManager.start();		
	}

	public boolean isRunning()
	{	
		return sijameServer.isRunning();
	}

	public void start()
	{
		// A second call while running does nothing, so the queue is not loaded twice.
		if (isRunning())
			return;
		
		sijameServer.start();
		// Polls every 10 ms until the server reports running; an interrupt is logged and polling
		// goes on.
		while (!sijameServer.isRunning())
		{
			try
			{
				Thread.sleep(10);
			} 
			catch (InterruptedException e)
			{
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		
		// The queue is loaded before this manager observes it, so the load does not trigger a save
		// back to the same file.
		sijameServer.getRequestQueue().load(getQueueFilename());
		
		sijameServer.getRequestQueue().addObserver(this);
		sijameServer.getAnswerQueue().addObserver(this);
		
		jobDispatcher = new JobDispatcher(sijameServer.getRequestQueue(), getRunningQueue());
		// The dispatcher runs on its own thread; stop() only sets its flag.
		new Thread(jobDispatcher).start();		
	}

	private MessageQueue getRunningQueue()
	{
		if (runningQueue == null)
			runningQueue = new MessageQueue();
		
		return runningQueue;
	}

	public void stop()
	{
		if (jobDispatcher != null)
			jobDispatcher.stop();
		
		sijameServer.shutdown();
		// Blocks until the server reports it is no longer running, polling every 10 ms.
		while (sijameServer.isRunning())
		{
			try
			{
				Thread.sleep(10);
			} 
			catch (InterruptedException e)
			{
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
	}

	public void update(Observable sender, Object aspect)
	{
		// Running-state changes of the server are passed on to this manager's own observers.
		if (sender == sijameServer && aspect.equals(SIJAMEServer.Aspect.IS_RUNNING))
			handleIsRunningChanged();
		
		// Apart from the running state, only notifications from the request queue are handled.
		if (sender != sijameServer.getRequestQueue())
			return;
		
		if (aspect.equals(MessageQueue.Aspect.CONTENT))
		{
			handleQueueChanged();
			return;
		}
				
		// Any other aspect from the request queue is taken to be a RequestMessage; another type
		// throws ClassCastException.
		RequestMessage request = (RequestMessage) aspect;
		if (request.getTopic().equals("executeMacro"))
			handleExecuteMacroRequest(request);		

	}
	
	private void handleQueueChanged()
	{
		// Every content change rewrites the whole queue to the same file.
		sijameServer.getRequestQueue().saveAs(getQueueFilename());
	}

	public String getQueueFilename() 
	{
		return QUEUE_FILENAME;
	}

	private void handleExecuteMacroRequest(RequestMessage request)
	{
		

	}
	
	private void handleIsRunningChanged()
	{
		changed(Server.Aspect.IS_RUNNING);
	}
	
	private void changed(Server.Aspect anAspect)
	{
		setChanged();
		notifyObservers(anAspect);
		clearChanged();
	}

}
