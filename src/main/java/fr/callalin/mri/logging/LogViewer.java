/*
 * Shows a logger's records in a Swing window: show builds the frame and registers this handler on
 * the logger, and closing the frame removes it again. publish formats each loggable record on the
 * logging thread. On the Swing event thread it then appends the record to a list capped at
 * maxEntries, dropping the oldest, and rewrites the whole text area.
 */
package fr.callalin.mri.logging;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A window with the latest records of a logger and its children, from the time it is shown.
 */
public class LogViewer extends Handler {

	private Logger logger;
	private int maxEntries;
	/**
	 * Touched only inside the invokeLater task, so every access happens on the event thread.
	 */
	private LinkedList<String> entries = new LinkedList<String>();
	private JTextArea textArea = new JTextArea();

	public LogViewer(String loggerName, int maxEntries) {
		logger = Logger.getLogger(loggerName);
		this.maxEntries = maxEntries;
		setFormatter(new SimpleFormatter());
	}

	public void show() {
		JFrame frame = new JFrame("Log of " + logger.getName());
		textArea.setEditable(false);
		frame.add(new JScrollPane(textArea));
		frame.setSize(600, 400);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				logger.removeHandler(LogViewer.this);
			}
		});
		logger.addHandler(this);
		frame.setVisible(true);
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record))
			return;
		final String entry = getFormatter().format(record);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				entries.add(entry);
				// With maxEntries 3, the fourth entry makes the size 4 and the oldest is dropped;
				// with 0, each entry is removed as soon as it is added.
				if (entries.size() > maxEntries)
					entries.removeFirst();
				StringBuilder text = new StringBuilder();
				for (String anEntry : entries)
					text.append(anEntry);
				textArea.setText(text.toString());
			}
		});
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

}
