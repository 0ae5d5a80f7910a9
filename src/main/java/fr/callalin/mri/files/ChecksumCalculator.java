/*
 * Streams the file at path through a java.util.zip Checksum in 1 MiB chunks and returns the final
 * value in hex. The same algorithm object is reused across calls.
 */
package fr.callalin.mri.files;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Computes a checksum (CRC32 unless another algorithm is set) of a file, as hex digits.
 *
 */
public class ChecksumCalculator
{
	private String path;
	private Checksum algorithm = new CRC32();

	public ChecksumCalculator(String path)
	{
		this.path = path;
	}

	public void setAlgorithm(Checksum algorithm)
	{
		this.algorithm = algorithm;
	}

	public String getChecksum() throws IOException
	{
		// Without this reset, a second call would continue from the previous sum.
		algorithm.reset();
		byte[] buffer = new byte[1024 * 1024];
		InputStream in = new FileInputStream(path);
		try {
			int read;
			while ((read = in.read(buffer)) != -1) {
				algorithm.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		// toHexString drops leading zeros, so a sum of 0x00ABCDEF gives "abcdef", with six digits,
		// not eight.
		return Long.toHexString(algorithm.getValue());
	}
}
