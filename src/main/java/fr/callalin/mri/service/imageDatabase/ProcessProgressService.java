/*
 * Creating a progress record from current and maximum values returns a long id. That id is then
 * needed to update the record, read it as a record or percentage, and delete it.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.wide.util.ProcessProgress;

public interface ProcessProgressService {

	long createProgress(long currentValue, long maxValue, String description);
	long createProgress(long currentValue, long maxValue);
	boolean updateProgress(long progressId, long position);
	boolean updateProgress(long progressId, long position, long length);
	ProcessProgress getProgress(long progressId);
	int getPercentageProgress(long progressId);
	void deleteProgress(long id);

}
