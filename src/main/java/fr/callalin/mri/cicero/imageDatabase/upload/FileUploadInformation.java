/*
 * Holds the client-side progress of one upload, built by joining an UploadRequest, its
 * UploadStatus and the file's FileReference, and turns it into display text. It extends
 * Observable: update, setSelected and changed mark it changed and notify observers with a
 * FileUploadInformationView.Aspect, and getView lazily creates the panel that registers itself as
 * an observer. Progress is position over size in bytes, speed comes from position deltas between
 * successive update calls, and status is one of the byte codes below, named through statusString.
 */
package fr.callalin.mri.cicero.imageDatabase.upload;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.util.TimeAndDateUtil;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

public class FileUploadInformation extends Observable implements Serializable{
	private static final long serialVersionUID = -8436286355951209551L;

	/**
	 * The codes run from -2 to 5 in the same order as statusStrings, which lets statusString index
	 * that array with status + 2.
	 */
	public final static byte CANCELLED = -2;
	public final static byte BROKEN = -1;
	public final static byte CREATED = 0;
	public final static byte PREPARING = 1;
	public final static byte PENDING = 2;
	public final static byte RUNNING = 3;
	public final static byte CHECKSUM = 4;
	public final static byte COMPLETE = 5;

	private long requestID;

	private String sourcePath;
	private Timestamp creationDate;
	private String virtualFolder;

	private boolean corrupted;
	private long position;
	private long size;

	private byte status;
	private float speed;
	
	private String hostname;
	private Timestamp uploadStarted;
	/**
	 * Time of the previous update call; it stays null until the first one, so estimatedSpeed does
	 * nothing on the first update.
	 */
	private Timestamp lastChunk;
    	private FileUploadInformationView view;
    	private boolean isSelected;
    	private String filename;
    	private List<String> messages;
    	
    	
    	/**
    	 * 3 * 1024 * 1024 = 3,145,728 bytes; because it is static and not final, all instances
    	 * share it and it can be reassigned.
    	 */
    	public static int chunkSize = 1024*1024*3;
	
	public FileUploadInformation(UploadRequest uploadRequest, UploadStatus uploadStatus, FileReference fileReference){
		setRequestID(uploadRequest.getId());
		setSourcePath(uploadRequest.getPath());
		setCreationDate(uploadRequest.getCreationDate());
		setVirtualFolder(uploadRequest.getVirtualFolder());
		
		setCorrupted(uploadStatus.isCorrupted());
		setPosition(uploadStatus.getCurrentPosition());
		setSize(fileReference.getSize());
		setStatus(uploadStatus.getStatus());
		setHostname(uploadRequest.getHostname());

		setUploadStarted(uploadStatus.getUploadStarted());
		// The file name is the last element of the source path, so dir/file.bin gives file.bin.
		filename = new File(getSourcePath()).getName();
		setMessages(new ArrayList<String>());
	}
	
    public FileUploadInformationView getView(){
    	// The view is built on the first call and reused afterwards, and its constructor adds it
    	// as an observer of this model.
    	if (view == null){
    		view = new FileUploadInformationView(this);
    	}
    	return view;
    }

	public long getRequestID() {
		return requestID;
	}

	public void setRequestID(long requestID) {
		this.requestID = requestID;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public String getVirtualFolder() {
		return virtualFolder;
	}

	public void setVirtualFolder(String virtualFolder) {
		this.virtualFolder = virtualFolder;
	}

	public boolean isCorrupted() {
		return corrupted;
	}

	public void setCorrupted(boolean corrupted) {
		this.corrupted = corrupted;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
	
	public float percentDone(){
		// Multiplying by 1f makes the division floating point, so 1,572,864 of 6,291,456 bytes
		// gives 25.0; with a size of 0, float division yields NaN or infinity instead of throwing.
		return getPosition() * 1f / getSize() * 100;
	}

	public long getPosition() {
		return position;
	}
	
	// sets position in bytes
	public void setPosition(long position) {
		this.position = position;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	// returned in seconds
	public float getEstimatedTimeRemaining() {
		// A speed of 0, either never set or set to 0, returns 0, which getUploadStatusString shows
		// as stopped.
		if (getSpeed() == 0){
			return 0;
		}
		// The remaining bytes are divided by 1024 as long integer division before the float
		// division by speed; 5,242,880 bytes left gives 5120, and at speed 512 that is 10 seconds.
		return  (getSize() - getPosition()) / 1024 / getSpeed();
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	

	public static String[] statusStrings() {
		return new String[]{"cancelled", "broken", "created", "preparing", "pending", "running", "checksum", "complete"};
	}
	
	public static String statusString(int status){
		// An int outside -2..5 indexes past the array and throws ArrayIndexOutOfBoundsException;
		// RUNNING (3), for example, picks index 5, which is running.
		return FileUploadInformation.statusStrings()[status + 2];
	}
	
	public String getStatusString(){
		return statusString(getStatus());
	}

	public Timestamp getUploadStarted() {
		return uploadStarted;
	}

	public void setUploadStarted(Timestamp uploadStarted) {
		this.uploadStarted = uploadStarted;
	}
	
	@Override
	public boolean equals(Object o){
		if (o == null) return false;
		// Two objects are equal only when they have the exact same runtime class and request id,
		// so two snapshots of the same request compare equal even if their progress differs.
		if (!o.getClass().equals(this.getClass())) return false;
		return ((FileUploadInformation)o).getRequestID() == this.getRequestID();
	}

	public FileUploadInformation getUploadInformation(){
		return this;
	}

	
    public void update(FileUploadInformation modelNew){
        setSize(modelNew.getSize());
        setSpeed(modelNew.getSpeed());
        setUploadStarted(modelNew.getUploadStarted());
        // This must run before setPosition below, because estimatedSpeed compares the new position
        // with the one still held from the previous update.
        estimatedSpeed(modelNew);
        setStatus(modelNew.getStatus());
        setPosition(modelNew.getPosition());
        // Observers are notified synchronously before lastChunk is stamped, so the next estimate
        // measures time from after this notification.
        setChanged();
        notifyObservers(FileUploadInformationView.Aspect.UPLOAD_INFORMATION);
        lastChunk = new Timestamp(new Date().getTime());
    }
    
    private void estimatedSpeed(FileUploadInformation modelNew){
        if (lastChunk == null) return;
        Timestamp now = new Timestamp(new Date().getTime());
        long timeDiffInSeconds = (now.getTime() - lastChunk.getTime()) / 1000;
        // less than a second since the last chunk: keep the current speed
        if (timeDiffInSeconds == 0) return;
        // The time difference is in whole seconds by long division, so 1999 ms counts as 1. Bytes
        // gained per second are then divided by 1000 in long arithmetic before conversion to
        // float; for example, 6,000,000 more bytes over 3 seconds gives 2000.
        setSpeed((modelNew.getPosition() - getPosition()) / timeDiffInSeconds / 1000);
    }
    
    public String getUploadStatusString(){
    	DecimalFormat df = new DecimalFormat ( "#.##" );
    	// Bytes are divided by 1024*1024 in float, so 1,572,864 bytes reads as 1.5, and the #.##
    	// format keeps at most two decimals.
    	float sizeCurrent = getPosition() / (1024f * 1024);
    	float sizeFull = getSize() / (1024f * 1024);
    	float percentage = percentDone();
    	float timeRemaining = getEstimatedTimeRemaining();
    	String theString = "";
    	if (timeRemaining == 0){
    		theString = "stopped";
    	} else {
    		theString = TimeAndDateUtil.getDaysHoursMinutesSecondsStringFor(Math.round(timeRemaining)) + " " + "remaining";
    	}
    	theString = df.format(sizeCurrent) + " MB of " + df.format(sizeFull) + " MB (" + df.format(percentage) + "%) - " + theString;
    	return theString;
    }
    
    public String getHostAndFolderString(){
    	return getHostname() + ":" + getSourcePath();
    }
    
    public int getCurrentProgress(){
    	return Math.round(percentDone());
    }
    
    public String getMoreUploadStatusString(){
    	Timestamp now = new Timestamp(new Date().getTime());
    	Timestamp uploadProblemStarted = getUploadStarted();
    	long diffSeconds = 0;
    	if (uploadProblemStarted != null){
    		// Elapsed time since the upload started, rounded to whole seconds; it stays 0 when no
    		// start time is recorded.
    		diffSeconds = Math.round((now.getTime() - uploadProblemStarted.getTime()) / 1000.0);
    	}
    	
    	String theString = "";
    	
        if (isCorrupted()) {
        	theString += "corrupted";
        } else {
        	theString += "ok";
        }
        theString += " - " + getStatusString();
        theString += " - " + TimeAndDateUtil.getDateHourMinuteStringFor(getCreationDate());
        theString += " - " + TimeAndDateUtil.getDaysHoursMinutesSecondsStringFor(diffSeconds);
        theString += " - " + getSpeed() + " KB/s";
        
        return theString;
    }
    
	/**
	 * Observers are notified with the given aspect on every call, even when the value does not
	 * change.
	 */
	public  void setSelected(boolean isSelected, FileUploadInformationView.Aspect aspect) {
		this.isSelected  = isSelected;
		changed(aspect);
	}
    
	public  boolean isSelected() {
		return this.isSelected;
	}
	
	public  void toggleSelected(FileUploadInformationView.Aspect aspect) {
		if (isSelected()) {
			setSelected(false, aspect);
		} else {
			setSelected(true, aspect);
		}
	}
	
	/**
	 * setChanged must come first, because Observable.notifyObservers does nothing unless the
	 * changed flag is set.
	 */
	public void changed(FileUploadInformationView.Aspect aspect) {
		setChanged();
		notifyObservers(aspect);
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilename() {
		return filename;
	}
	public List<String> getMessages() {
		return messages;
	}
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
}
