package fr.callalin.mri.util;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriterUtil
{


	/**
	 * Write data.
	 *
	 * @param data the data
	 * @param out The output stream to write to (e.g. after deflating)
	 * @return true, if successful
	 */
	public static boolean writeData(final byte[] data, final FileOutputStream out) {
		boolean success = true;

		try {
			// The stream is closed here, so each stream can serve only one call. The result is
			// false when write or close throws.
			out.write(data);
			out.close();
		} catch (IOException e) {
			success = false;
			LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		}

		return success;
	}

	/**
	 * Gets the output stream for file.
	 *
	 * @param path the path to write to
	 * @param append if true, data will be written to the end of the file rather than the beginning
	 * @return the output stream for file
	 */
	public static FileOutputStream getOutputStreamForFile(final String path, final boolean append) {
		File f = null;
		FileOutputStream out = null;
		boolean actionFailed = false;
		try {
			f = new File(path);
			// FileOutputStream does not create missing directories, so the parent folders are made
			// first.
			if(!f.exists()) {
				f.getAbsoluteFile().getParentFile().mkdirs();
				f.createNewFile();
			}
			// With append false, an existing file is truncated.
			out = new FileOutputStream(f, append);
		} catch (FileNotFoundException e) {
			actionFailed = true;
			LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(LoggingUtil.getMessageAndStackTrace(e));
			LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(path);
		} catch (IOException e) {
			actionFailed = true;
			LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		} finally {
			if (actionFailed && out != null) { //close the stream if an exception occurred
				try {
					out.close();
					out = null;
				} catch (IOException e) {
					LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(LoggingUtil.getMessageAndStackTrace(e));
				}
			}
		}
		// This is null when the file could not be opened, so callers must check it before writing.
		return out;
	}


	/**
	 * Copy file.
	 *
	 * @param fromFileLocation the from file location
	 * @param toFileLocation the to file location
	 * @return true, if successful
	 */
	public static boolean copyFile(final String fromFileLocation, final String toFileLocation) {
		boolean success = false;
		FileOutputStream out = null;
		FileInputStream fin = null;

		try {
			fin = new FileInputStream(new File(fromFileLocation));

			//Make sure directories to destination exist:
			out = getOutputStreamForFile(toFileLocation, false);
			if (out == null) return success;

			// Copies in 512 KiB chunks (524288 bytes). Only the bytes returned by read are
			// written, since the last chunk is usually short.
			byte[] buffer = new byte[512 * 1024];
			int read;
			while((read = fin.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			success = true;
		} catch (FileNotFoundException e) {
			LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		} finally {
			if (out != null || fin != null) {
				try {
					if (out != null) {
						out.close();
						out = null;
					}
					if (fin != null) {
						fin.close();
						fin = null;
					}
				} catch (Exception e) {
					LoggingUtil.getLoggerFor(FileWriterUtil.class).warning(LoggingUtil.getMessageAndStackTrace(e));
				}
			}
		}
		return success;
	}

}
