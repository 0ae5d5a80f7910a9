/*
 * Holds the client's connection settings, status text, the macro to run and a set of named example
 * macros, and publishes each change to its observers as an Aspect value. The view edits settings
 * through the setters. ping and runMacro each start a worker thread (PingTask or RunMacro) that
 * drives the shared RemoteMacroRunnerClient and reports back through setStatus and changed. The
 * client is created once and reconfigured from the current server and port on every getRMRClient
 * call.
 */
package fr.callalin.mri.remoteij.client.rmr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * The model for the client application. Also handles example macros.
 * 
 * @see RMRClientApplicationView
 * 
 */
public class RMRClientApplication extends Observable {

	public static enum Aspect {
		SERVER, PORT, PING_OK, PING_FAILED, STATUS, CONNECTION_FAILURE, RESULT_CHANGED
	}

	public static void main(String[] args) {
		new RMRClientApplication().show();
	}

	private String server;
	private int port;
	private String status;
	private String macro;
	private RemoteMacroRunnerClient client;

	private Map<String, String> examples = new HashMap<String, String>();
	private String exampleMacroName;
	private RMRClientApplicationView view;

	public void show() {
		getView().setVisible(true);
	}

	public RMRClientApplicationView getView() {
		if (view == null) {
			view = new RMRClientApplicationView(this);
		}
		return view;
	}

	public RMRClientApplication() {
		super();
		setupExamples();
	}

	private void setupExamples() {
		examples.put("addition", "return toString(2+2);");
		examples.put("count blobs", getCountBlobsMacro());
		examples.put("find edges", getFindEdgesMacro());
		// The names are sorted, so the initial choice is the alphabetically first key, "addition",
		// which is also the first item the view's combo box shows.
		setExampleMacroName((String) examplesNames()[0]);
	}

	private String getCountBlobsMacro() {
		return "run(\"Blobs (25K)\");\n"
				+ "setAutoThreshold(\"Default\");\n"
				+ "run(\"Analyze Particles...\", \"size=30-Infinity circularity=0.00-1.00 show=Nothing display exclude clear\");\n"
				+ "close();\n" + "return toString(nResults);\n";
	}

	private String getFindEdgesMacro() {
		return "fileList = call(\"fr.callalin.mri.macro.io.IOSettings.getFileList\");\n"
				+ "files = split(fileList, \",\");\n"
				+ "for (i=0; i<files.length; i++) {\n"
				+ "    open(files[i]);\n"
				+ "    run(\"Find Edges\");\n"
				+ "    outputFolder = call(\"fr.callalin.mri.macro.io.IOSettings.getOutputFolder\");\n"
				+ "    saveAs(\"Tiff\", outputFolder + \"/\" + getTitle());\n"
				+ "    close();\n" + "}\n" + "return \"done\";\n";
	}

	public String getServer() {
		return server;
	}

	public void setServer(String text) {
		server = text;
		changed(Aspect.SERVER);
	}

	/**
	 * Text that is not an integer leaves the old port in place, yet PORT is still fired, so the
	 * view rewrites the field with the kept value; for example, typing "abc" over 0 shows 0 again.
	 */
	public void setPort(String aPort) {
		int port = this.port;
		try {
			port = Integer.parseInt(aPort);
			this.port = port;
		} catch (NumberFormatException e) {
			port = this.port;
		}
		changed(Aspect.PORT);
	}

	public int getPort() {
		return port;
	}

	/**
	 * Observers run synchronously on the calling thread, which for status and ping aspects is the
	 * worker thread.
	 */
	void changed(Aspect anAspect) {
		setChanged();
		notifyObservers(anAspect);
		clearChanged();

	}

	public void ping() {
		new Thread(new PingTask(this)).start();
	}

	public void setStatus(String status) {
		this.status = status;
		changed(Aspect.STATUS);
	}

	public String getStatus() {
		return status;
	}

	public RemoteMacroRunnerClient getRMRClient() {
		if (client == null) {
			client = new RemoteMacroRunnerClient();
		}
		// Settings are copied on each call, so edits made after the client was created still reach
		// it; with port 5000 the request goes to server port 5000 and the answer is awaited on
		// local port 5001.
		client.setServer(getServer());
		client.setServerPort(getPort());
		client.setPort(getPort() + 1);
		return client;

	}

	public void runMacro(String macro) {
		// RunMacro reads the macro back through getMacro, so it must be stored before the thread
		// starts.
		this.macro = macro;
		new Thread(new RunMacro(this)).start();
	}

	/**
	 * Macro to run on remote machine
	 */
	public String getMacro() {
		return macro;
	}

	public String getResult() {
		return getRMRClient().getLastResult();
	}

	public Object[] examplesNames() {
		List<String> list = new ArrayList<String>(examples.keySet());
		Object[] result = list.toArray();
		Arrays.sort(result);
		return result;
	}

	public void setExampleMacroName(String name) {
		exampleMacroName = name;

	}

	public String getExampleMacroName() {
		return exampleMacroName;
	}

	public String getExampleMacro() {
		return examples.get(exampleMacroName);
	}

}
