/*
 * Removes the chosen files from the shared map of files, posting a running count to the model's
 * status. Calling stop ends the loop between removals. The task always finishes by signalling
 * WORK_ON_DATA_FINISHED and then DATA, so views refresh even after a stop.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.mvc.OWSPModel;
import fr.callalin.mri.thread.Stoppable;
import fr.callalin.mri.util.TextUtil;

import java.io.File;
import java.util.Map;

public class RemoveFilesFromListTask implements Runnable,Stoppable {
	private Map<File,String> files;
	private Object[] selectedFiles;
	private OWSPModel model;
	private int count;
	private boolean stopped;
	
	public RemoveFilesFromListTask(OWSPModel model, Map<File,String>files,Object[] selectedFiles) {
		this.model = model;
		this.files=files;
		this.selectedFiles=selectedFiles;
	}

	public void run() {
		stopped=false;
		count=0;
		
		// Only sizes are compared: when the selection has as many entries as the map, the whole
		// map is cleared without checking each key.
		if(selectedFiles.length!=files.size()){
			for(Object file : selectedFiles){
				// A stop is seen before the next removal, so count holds the number of entries
				// handled so far.
				if (stopped) break;
				
				files.remove(file);
				// count grows even when the selected object was not a key in the map.
				count++;
				model.setStatus(count+" files removed");
			}
		}
		else{
			//if all files are selected we just clear
			count=files.size();
			files.clear();
			
		}
		
		String status=TextUtil.getSingularOrPluralMessage(count, "% file removed","file");
		model.setStatus(status);
		model.changed(OWSPModel.Aspect.WORK_ON_DATA_FINISHED);
		model.changed(OWSPModel.Aspect.DATA);
	}

	public void stop() {
		stopped = true;
	}

}
