package fr.callalin.mri.util;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Methods for hashing strings.
 *
 */
public class EncryptionUtil
{
	/**
	 * Returns the MD5 digest of the string's bytes, in the platform default charset, as 32
	 * lowercase hex digits (two per byte).
	 */
	public static String encodeMD5(String inputString)
	{
		// Create MD5 Hash
		StringBuilder hexString = null;
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			final byte messageDigest[] = md5.digest(inputString.getBytes());
			// Create Hex String
			hexString = new StringBuilder();
			for (int i = 0; i < messageDigest.length; i++) {
				String hex = Integer.toHexString(messageDigest[i]);
				// Bytes 0x0 to 0xF give a single hex digit and are left-padded, so byte 10 becomes
				// "0a" and byte 0 becomes "00".
				if (hex.length() == 1) {
					hexString.append('0').append(hex.charAt(hex.length() - 1));
				} else {
					// negative bytes are sign-extended, keep only the last two hex digits
					hexString.append(hex.substring(hex.length() - 2));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			LoggingUtil.getLoggerFor(EncryptionUtil.class).severe(LoggingUtil.getMessageAndStackTrace(e));
		}
		return hexString.toString();
	}
}
