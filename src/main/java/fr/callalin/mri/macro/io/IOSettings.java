package fr.callalin.mri.macro.io;

import java.io.Serializable;
import java.util.Observable;

import javax.swing.filechooser.FileSystemView;

/**
 * The input and output of a macro run: the files to open (comma-separated) and the folder to save
 * to. A client sends its settings with each macro; the server installs them before running it,
 * and the macro reads them with call("fr.callalin.mri.macro.io.IOSettings.getFileList"). The file
 * system view that files are chosen with stays in this process; observers of the instance are
 * told when it changes.
 */
public class IOSettings extends Observable implements Serializable {

	private static final long serialVersionUID = 1L;
	private static IOSettings instance;
	private static FileSystemView filesystemView;
	private String fileList = "";
	private String outputFolder = "";

	public static IOSettings getInstance() {
		if (instance == null)
			instance = new IOSettings();
		return instance;
	}

	public static void setInstance(IOSettings settings) {
		instance = settings;
	}

	public static FileSystemView getFilesystemView() {
		return filesystemView;
	}

	public static void setFilesystemView(FileSystemView view) {
		filesystemView = view;
		getInstance().setChanged();
		getInstance().notifyObservers();
	}

	public static String getFileList() {
		return getInstance().fileList;
	}

	public static String getOutputFolder() {
		return getInstance().outputFolder;
	}

}
