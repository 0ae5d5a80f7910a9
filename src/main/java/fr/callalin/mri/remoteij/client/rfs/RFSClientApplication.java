/*
 * Holds the server, port and status text of a remote filesystem client and announces each change
 * as an Aspect value to its observers, mainly the Swing view that show() creates lazily. It also
 * observes IOSettings and relays any notification from it as CONNECTION. start() builds a
 * RemoteFilesystemView and installs it in IOSettings, and stop() closes it and clears that
 * setting. isRunning() therefore reads the shared IOSettings state rather than a flag of its own.
 */
package fr.callalin.mri.remoteij.client.rfs;

import fr.callalin.mri.macro.io.IOSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RFSClientApplication extends Observable implements Observer {

	public static enum Aspect {
		PORT, SERVER, PING_FAILED, PING_OK, STATUS, CONNECTION_FAILURE, CONNECTION
	}

	private String server;
	private int port;
	private String status;

	private RemoteFilesystemView remoteFilesystemView;
	private RFSClientApplicationView view = null;
	

	public static List<String> paths = new ArrayList<String>();

	public static void main(String[] args) {
		new RFSClientApplication().show();
	}

	public RFSClientApplication() {
		IOSettings.getInstance().addObserver(this);
	}

	/**
	 * Observable only notifies while its changed flag is set, so setChanged must come first;
	 * clearing it afterwards keeps one call from counting as two changes.
	 */
	void changed(Aspect anAspect) {
		this.setChanged();
		this.notifyObservers(anAspect);
		this.clearChanged();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
		this.changed(Aspect.STATUS);
	}

	public int getPort() {
		return port;
	}

	/**
	 * A non-numeric value such as "abc" leaves the old port in place, but PORT still fires, so the
	 * view writes the old number back into its field.
	 */
	public void setPort(String aPort) {
		int port = this.port;
		try {
			port = Integer.parseInt(aPort);
			this.port = port;
		} catch (NumberFormatException e) {
			port = this.port;
		}
		this.changed(Aspect.PORT);
	}

	public String getServer() {
		return server;
	}

	public void setServer(String s) {
		server = s;
		this.changed(Aspect.SERVER);
	}

	public void ping() {
		setStatus("Trying ping...");
		RemoteFilesystemClient client = new RemoteFilesystemClient(this
				.getServer(), Integer.toString(this.getPort()));
		String answer = client.ping();
		client.close();

		// Only an exact "pong" counts as success; a null answer, which the client also gives for
		// an unhandled request, counts as failure.
		if (answer != null && answer.equals("pong"))
			changed(Aspect.PING_OK);
		else
			changed(Aspect.PING_FAILED);
	}

	@Override
	public void update(Observable o, Object arg) {
		if (o != IOSettings.getInstance())
			return;
		this.changed(Aspect.CONNECTION);
	}

	public boolean isRunning() {
		if (IOSettings.getFilesystemView() != null)
			return true;

		return false;
	}

	/**
	 * Requires start() to have run on this instance, since it closes the view that start() stored.
	 */
	public void stop() {
		remoteFilesystemView.close();
		IOSettings.setFilesystemView(null);
	}

	public void start() {
		remoteFilesystemView = new RemoteFilesystemView(this.getServer(), Integer.toString(this.getPort()));
		IOSettings.setFilesystemView(remoteFilesystemView);
	}

	public RemoteFilesystemView getRemoteFilesystemView() {
		return remoteFilesystemView;
	}

	public void show() {
		this.getView().setVisible(true);
		
	}

	private RFSClientApplicationView getView() {
		if(view == null)
			view = new RFSClientApplicationView(this);
		return view;
	}
}
