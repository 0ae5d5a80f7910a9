/*
 * A frame that observes a model, and its update callback ignores every notification.
 */
package fr.callalin.mri.remoteij.server;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;

public class ServerView extends JFrame implements Observer
{
	private static final long serialVersionUID = 8147690332897278579L;

	public void update(Observable o, Object arg)
	{

	}

}
