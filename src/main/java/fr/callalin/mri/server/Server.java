package fr.callalin.mri.server;

import java.util.Observer;

/**
 * A server that can be started and stopped; its observers are told IS_RUNNING when its running
 * state changes.
 */
public interface Server extends Observer {

	public static enum Aspect {
		IS_RUNNING
	}

	public void start();

	public void stop();

	public boolean isRunning();

	public void addObserver(Observer observer);

	public void deleteObserver(Observer observer);

}
