/*
 * Wraps a File built from a path and answers each question on each call, with nothing cached, so
 * results follow the disk. CRC32 work goes to ChecksumCalculator, and the creation date comes from
 * NIO basic attributes.
 */
package fr.callalin.mri.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Timestamp;

import fr.callalin.mri.util.logging.LoggingUtil;

/**
 * Size, dates and CRC32 checksum of a file.
 *
 */
public class GenericFileInformation
{
	protected File file;

	protected GenericFileInformation(String path)
	{
		this.file = new File(path);
	}

	/**
	 * This always returns the base class, never a FileInformation.
	 */
	public static GenericFileInformation getInstance(String path)
	{
		return new GenericFileInformation(path);
	}

	public boolean existsFile()
	{
		return file.exists();
	}

	public long getSize()
	{
		// File.length gives 0 for a missing file, so a missing file and an empty one look the same
		// here.
		return file.length();
	}

	/**
	 * The CRC32 as hex digits, or null if the file cannot be read.
	 */
	public String getCRC32Checksum()
	{
		try {
			return new ChecksumCalculator(file.getAbsolutePath()).getChecksum();
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			return null;
		}
	}

	/**
	 * Unlike the other getters, a missing or unreadable file throws IOException here instead of
	 * giving null or zero.
	 */
	public Timestamp getCreationDate() throws IOException
	{
		BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		return new Timestamp(attributes.creationTime().toMillis());
	}

	public Timestamp getModificationDate()
	{
		// A missing file gives lastModified 0, so the timestamp is 0 milliseconds.
		return new Timestamp(file.lastModified());
	}
}
