package fr.callalin.mri.files;

import java.io.File;

/**
 * A file of the server's disk as sent to a client: a plain File (the server's file system view
 * gives platform objects) that keeps what the server saw of it.
 */
public class RemoteFile extends File {

	private static final long serialVersionUID = 1L;
	private boolean exists;
	private boolean directory;
	private long length;
	private long lastModified;

	private RemoteFile(File file) {
		super(file.getPath());
		exists = file.exists();
		directory = file.isDirectory();
		length = file.length();
		lastModified = file.lastModified();
	}

	public static RemoteFile from(File file) {
		if (file == null)
			return null;
		return new RemoteFile(file);
	}

	@Override
	public boolean exists() {
		return exists;
	}

	@Override
	public boolean isDirectory() {
		return directory;
	}

	@Override
	public boolean isFile() {
		return exists && !directory;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public long lastModified() {
		return lastModified;
	}

}
