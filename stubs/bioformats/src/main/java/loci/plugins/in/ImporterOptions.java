// Stand-in for loci.plugins.in.ImporterOptions of Bio-Formats 4.4: what BF.openImagePlus opens:
// the file, whether the stack is virtual, and which series.
package loci.plugins.in;

import java.util.HashSet;
import java.util.Set;

public class ImporterOptions {

	private String id;
	private boolean virtual;
	private final Set<Integer> series = new HashSet<Integer>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Sets of files (.nd, .scan) are always read whole; single files are never grouped by name. */
	public void setGroupFiles(boolean groupFiles) {
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public boolean isSeriesOn(int s) {
		return series.contains(s);
	}

	public void setSeriesOn(int s, boolean on) {
		if (on)
			series.add(s);
		else
			series.remove(s);
	}

	public void clearSeries() {
		series.clear();
	}
}
