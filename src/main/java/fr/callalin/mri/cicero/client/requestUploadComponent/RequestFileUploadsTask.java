package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.mvc.OWSPModel;
import fr.callalin.mri.thread.Stoppable;
import fr.callalin.mri.util.TextUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Waits for a server connection, then sends one upload request per file in the model's map and
 * removes the requested files from that map.
 */
public class RequestFileUploadsTask implements Runnable,Stoppable {

	private CIDRequestFileUploads model;
	private Map<File,String> files;
	private int count;
	private boolean stopped;
	private String username;
	private String hostname;
	
	
	public RequestFileUploadsTask(CIDRequestFileUploads model,String username,String hostname,Map<File,String> files) {
		this.model = model;
		this.files=files;
		this.username=username;
		this.hostname=hostname;
		
	}
	
	
	public void run() {
		
		//wait for connection
		while(!model.isConnected()){
		
			//create a thread to manage connection if there is not one currently running
			if(model.getConnectionTask()==null){
				model.manageConnection();
			}
			
			//check if the connection works every ones and a while
			try {
				// Polls the connected flag about every millisecond.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		
		count = 0;
		Vector<File> fileRoots = new Vector<File>();
		fileRoots.addAll(files.keySet());
		
		initializeProgressBar();
		
		requestUploadsFor(fileRoots);
		model.useIndeterminateProgressMode();
		
		//end of work, close connection
		model.disconnectFromServer();
		
		String status = TextUtil.getSingularOrPluralMessage(count, "requested upload for % file", "file");
		model.setStatus(status);
		model.changed(OWSPModel.Aspect.WORK_ON_DATA_FINISHED);
		model.changed(OWSPModel.Aspect.DATA);	
		model.changed(OWSPModel.Aspect.UPLOAD_REQUEST_FINISHED);
	}
	
	//Request uploads to media server
	private void requestUploadsFor(Vector<File> fileRoots) {
		// Iterates the files of the map when the task started. Each value is the folder root sent
		// with the request.
		for (File file : fileRoots)
		{
			if (stopped) break;
			
			long size=0;
			
			//get the size:

			if (MultipleImageFile.isMultipleImageFile(file)) {
				MultipleImageFile multipleImageFile = new MultipleImageFile(file);
				size = multipleImageFile.getSize();
			} else{
				size = file.length();
			}
			
			String folderRoot=model.getFiles().get(file);
			// Backslashes become forward slashes, so Windows paths are sent in the same form as
			// Unix paths.
			String local_filename=file.getAbsolutePath().replace('\\', '/');

			// The empty string and the two nulls fill the remaining request parameters.
			model.getUploadRequestService().requestUpload(username, hostname, local_filename, folderRoot, "", size, null, null);
			
			count++;
			
			model.setProgress(count);
			model.setStatus("requested upload for " + count + " files");
		}
		
		//remove the requested files from the list; a stop leaves the others in it
		model.getFiles().keySet().removeAll(fileRoots.subList(0, count));
	}

	//we increment the folders in the folder in which the file is located to the remoteFolder
	public static String getRemoteFolderPath(File file,Set<String> fileRoots,String remoteFolder){
		// Example: remoteFolder "/data/", root "/home/u/scans", file "/home/u/scans/a/b.tif" gives
		// "/data/scans/a". The root's own name is kept.
		String remoteFileVirtualFolder=remoteFolder;
		//remove the last "/" that cause troubles
		remoteFileVirtualFolder=remoteFileVirtualFolder.substring(0, remoteFileVirtualFolder.length()-1);
		String rootName;
		// The first root that holds the file appends its part.
		for (String fileRoot:fileRoots){
			//change windows file separator to unix style
			fileRoot=fileRoot.replace("\\", "/");
			rootName=fileRoot;
			//if the file is in the root, we append it to the virtualRemoteFolder
			if ((file.getAbsolutePath().replace("\\", "/") + "/").startsWith(rootName + "/")){
				//take the parent folder of the root
				String rootParent=new File(fileRoot).getParent();
				// A root with no parent, such as a filesystem root, yields the remote folder
				// unchanged.
				if (rootParent==null){
					return remoteFileVirtualFolder;
				}
				rootName=rootParent.replace("\\", "/");
				String fileParent=file.getParent().replace("\\", "/");
				// for linux
				if (rootName.endsWith("/")){
					// A parent of "/" becomes "", so the whole parent path of the file is
					// appended.
					rootName=rootName.substring(0, rootName.length()-1);
				}
				remoteFileVirtualFolder+=fileParent.substring(rootName.length());
				break;
			}
		}	
		return remoteFileVirtualFolder;
	}

	private void initializeProgressBar() {
		model.useDeterminateProgressMode();
		model.setProgressMin(0);
		model.setProgressMax(files.size());
		model.setProgress(0);
	}

	public void stop() {
		stopped=true;
	}
}
