package fr.callalin.mri.files;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import fr.callalin.mri.util.logging.LoggingUtil;

/**
 * Information about a file on the server: its CRC32 checksum in the same form as the uploader's,
 * and its MD5 checksum.
 *
 */
public class FileInformation extends GenericFileInformation
{
	public FileInformation(String path)
	{
		super(path);
	}

	/**
	 * The MD5 as 32 lowercase hex digits, or null if the file cannot be read.
	 */
	public String getMD5Checksum()
	{
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new DigestInputStream(new FileInputStream(file), digest);
			try {
				byte[] buffer = new byte[1024 * 1024];
				while (in.read(buffer) != -1) {
				}
			} finally {
				in.close();
			}
			StringBuilder result = new StringBuilder();
			for (byte b : digest.digest()) {
				result.append(String.format("%02x", b));
			}
			return result.toString();
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			return null;
		} catch (NoSuchAlgorithmException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			return null;
		}
	}
}
