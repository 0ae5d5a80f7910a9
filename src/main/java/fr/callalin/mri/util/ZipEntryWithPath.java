package fr.callalin.mri.util;

import java.io.File;
import java.util.zip.ZipEntry;

/**
 * Zip entry that also keeps the path of the file on disk whose data it holds.
 */
public class ZipEntryWithPath extends ZipEntry
{

	private String path;

	public ZipEntryWithPath(String name, String path) {
		super(name);
		this.path = path;
	}



	public String getPath() {
		return path;
	}



	@Override
	public long getSize() {

		// Directory entries always report a size of 0.
		if (this.isDirectory()) return 0L;
		
		if (super.getSize() == -1L) {
			//archive entry is normal file, not directory, prepare return of size
			this.setSize(new File(this.getPath()).length());
		}
		return super.getSize();
	}


	public void setDataNeededForUncompressedEntries(long compressedSize, long uncompressedSize) {
		// intentionally empty
	}

}
