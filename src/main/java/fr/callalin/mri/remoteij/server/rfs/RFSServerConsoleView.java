/*
 * Swing window for the remote-filesystem console: a 300 by 227 frame whose content pane holds a
 * single ServerPane, bound to the console model, at its top. The no-argument constructor makes its
 * own console, while the other reuses the caller's. Both assign the model before initialize,
 * because the ServerPane built on first request reads it.
 */
package fr.callalin.mri.remoteij.server.rfs;

import fr.callalin.mri.remoteij.server.ServerConsole;
import fr.callalin.mri.remoteij.server.ServerPane;
import fr.callalin.mri.remoteij.server.ServerView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class RFSServerConsoleView extends ServerView {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private ServerConsole model;
	private ServerPane serverPane;

	public RFSServerConsoleView() {
		super();
		model = new RFSServerConsole();
		initialize();
	}

	public RFSServerConsoleView(RFSServerConsole model) {
		super();
		this.model = model;
		initialize();
	}

	private void initialize() {
		setSize(300, 227);
		setContentPane(getJContentPane());
		setTitle("Remote Filesystem Server Console");
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getServerPane(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	private ServerPane getServerPane() {
		if (serverPane == null)
			serverPane = new ServerPane(model);
		return serverPane;
	}

}
