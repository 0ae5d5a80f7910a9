/*
 * Reads an ND index file as comma-separated key/value lines, then uses its wave, stage and
 * time-lapse settings to derive the names of the TIF files it describes, and builds OME image
 * metadata from them. The constructor first runs initialize, which loads the fields and copies
 * them into typed attributes, and then extractFileNameList, which depends on those attributes. Two
 * name lists are kept: one with the data files alone and one that also holds their "_thumb"
 * counterparts. getImages and getIndividualImages map each stage to a file through
 * getStageFileName and read its pixel sizes with ImageIO.
 */
package fr.callalin.mri.compositeFile;

import fr.callalin.mri.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ome.xml.model.Channel;
import ome.xml.model.Image;
import ome.xml.model.Pixels;
import ome.xml.model.primitives.PositiveInteger;
import ome.xml.model.primitives.Timestamp;

public class NDFormatParser extends MultipleImageFormatParser{
    private static final long serialVersionUID = 6421453885833275278L;

	private String NDInfoFileVersion;
	private String description;
	private java.util.Date startTime1;
	private boolean doTimeLapse;
	private int NTimePoints;
	private boolean doStage;
	private boolean doWave;
	private boolean doZSeries;
	
	private int waveLength;
	private boolean waveInFileName;
	private HashMap<String, String> waves;
	private int stagePositions;
	private List<String> stages;
	
	private int zSteps;

	/**
	 * Keys are the unquoted first fields of the index file's lines; values are Boolean, Integer or
	 * String, as getValueType decides.
	 */
	private HashMap<String, Object> ndFields = new HashMap<String,Object>();
	private List<String> fileNameList;
	/**
	 * Filled by extractFileNameList in computeNames order; getStageFileName indexes into this
	 * list, so that order matters.
	 */
	private List<String> associatedFileNameWithoutThumbnails=new ArrayList<String>();
	
	
	public NDFormatParser(File file) {
		super(file);
	    //load ndFields from the nd file
		initialize();
		//Extract File Name List
		extractFileNameList();
		}
	
	public void  loadNDFields()
	{
	
		String line;
		
		
		// Any exception, including a NumberFormatException from an over-long digit value, is
		// printed and ends the read; fields stored before it stay in ndFields.
		try {
			InputStream ips=new FileInputStream(file.getAbsolutePath());
			InputStreamReader ipsr=new InputStreamReader(ips);
			BufferedReader br=new BufferedReader(ipsr);
			while ((line = br.readLine()) != null)
			{
				// Reading stops at the first line containing "EndFile", and anything after it is
				// ignored.
				if(line.contains("EndFile")) break;
				// Only the first two comma-separated fields are used, so a value that itself
				// contains a comma is cut there; lines without a comma are skipped.
				String[] splittedLine = line.split(",");
				if(splittedLine.length < 2) continue;
				String key = splittedLine[0].replaceAll("\"", "");
				Object value = getValueType(splittedLine[1].replaceAll("\"", "").trim());
				if(!key.isEmpty()) {
					ndFields.put(key, value);
				}
		}
			br.close();
			ipsr.close();
			ips.close();

		} catch (Exception e)
		{System.out.println(e.toString());}
	}
	
	//populate attributes of the object using ndFields
	public void initialize(){
		loadNDFields();
		setNDInfoFileVersion((String)ndFields.get("NDInfoFile"));
		setDescription((String)ndFields.get("Description"));
		// These casts unbox, so DoWave, DoStage, DoTimelapse, WaveInFileName and DoZSeries must
		// read TRUE or FALSE and NWavelengths must be all digits; a missing key gives null and a
		// NullPointerException.
		setDoWave((boolean) ndFields.get("DoWave"));
		setDoStage((boolean) ndFields.get("DoStage"));
		setDoTimeLapse((boolean)ndFields.get("DoTimelapse"));
		setWaveLength((int)ndFields.get("NWavelengths"));
		setWaveInFileName((boolean)ndFields.get("WaveInFileName"));
		setDoZSeries((boolean)ndFields.get("DoZSeries"));
		if(isDoStage()) setStagePositions((int)ndFields.get("NStagePositions"));
		// The stage label list is filled only for more than one position, so with a single
		// position getImages and getIndividualImages return empty lists.
		if(getStagePositions()>1){
			for(int i=1;i<=getStagePositions();i++){
				getStages().add((String)ndFields.get("Stage"+i));
			}
		}
		// Counts for disabled features keep their default of 0, which getSizeT and getSizeZ then
		// return.
		if(isDoTimeLapse())setNTimePoints((int)ndFields.get("NTimePoints"));
		if(isDoZSeries())setzSteps((int)ndFields.get("NZSteps"));
	}
	
	
	/**
	 * Only exactly "TRUE" or "FALSE" becomes a Boolean and only an all-digit string becomes an
	 * Integer; anything else, such as "-1", "1.5" or "true", stays a String.
	 */
	private Object getValueType(String value){
		Object object = null;
		if(value.equals("FALSE"))
		{
			object = false;
		}
		else if(value.equals("TRUE")){
			object = true;
		}
		else if(value.matches("[0-9]+"))
		{
			object = Integer.parseInt(value);
		}
		else{
			object = value;
		}
		return object;
	}
	
	public List<String> getFileNameList() {
		if(fileNameList==null){
		fileNameList=new ArrayList<String>();
		}
		return fileNameList;
	}
	
	/**
	 * Both lists are appended to, not replaced, so a second call would add every name again.
	 */
	public void extractFileNameList(){
		String baseName=getBaseName();
	
		getAssociatedFileNameWithoutThumbnails().addAll(computeNames(baseName));
		getFileNameList().addAll(getAssociatedFileNameWithoutThumbnails());
		//add thumbnails files
		getFileNameList().addAll(computeNames(baseName+"_thumb"));
	}
	
	/**
	 * Expands the base name by wave, then by stage, then by time point, with each enabled level
	 * multiplying the names of the one before. Example: 2 waves, 2 stages and 2 time points on
	 * base /d/exp give /d/exp_w1_s1_t1.TIF, /d/exp_w1_s1_t2.TIF, /d/exp_w1_s2_t1.TIF and so on up
	 * to /d/exp_w2_s2_t2.TIF, eight in all.
	 */
	private List<String> computeNames(String baseName){
		List<String> names=new ArrayList<String>();
		names.add(baseName);
		
		List<String> waveNames=new ArrayList<String>();
		if(doWave){
			// Each enabled level replaces the list with its own expansion; the bare base name is
			// left only when no level is enabled, and it still gets the extension.
			names.clear();
			processWaves(baseName,waveNames);
			names.addAll(waveNames);
		}
		
		List<String> stageNames=new ArrayList<String>();
		if(doStage){
			names.clear();
			if(!waveNames.isEmpty()){
				for(String name:waveNames){
					processStages(stageNames,name);
				}
			}else {
				processStages(stageNames,baseName);
			}
			names.addAll(stageNames);
		}
	  
		ArrayList<String> timeNames=new ArrayList<String>();
		if(doTimeLapse){
			names.clear();
			// Time points attach to the deepest level already built: stages if any exist,
			// otherwise waves, otherwise the base name.
			if(!stageNames.isEmpty()){
				for(String name:stageNames){
					processTimeLapseList(timeNames,name);
				}
			}else if(!waveNames.isEmpty()){
				for(String name:waveNames){
					processTimeLapseList(timeNames,name);
				}
				
			}else{
				processTimeLapseList(timeNames,baseName);
			}
			names.addAll(timeNames);
		}
		addExtension("TIF",names);
	    
	    return names;
		
	}

	private void processStages(List<String> names,String baseName ) {
		
		for(int i=1; i<=getStagePositions();i++){
			 names.add(baseName+"_s"+i);
		}
	}

	private void processWaves(String baseName,List<String> names) {
	
			for(int i=1;i<=getWaveLength();i++){
				String name=baseName+"_"+"w"+i;
				if(isWaveInFileName()){
					// The WaveName<i> field is appended straight after the index, as in _w1
					// followed by the stored name; a missing field appends "null".
					name+=ndFields.get("WaveName"+i);
				}
				names.add(name);
			}
		
	}
	
	private void processTimeLapseList(List<String> names,String baseName) {
		
		for(int i=1; i<=getNTimePoints();i++){
			 names.add(baseName+"_t"+i);
		}
		
		
	}

	private void addExtension(String ext,List<String> names){
	    for (int i = 0; i < names.size(); i++) {
	    	names.set(i, names.get(i)+"."+ext);
		}
	}
	/**
	 * Keeps only the names whose file exists, so present thumbnails are included and missing files
	 * are dropped without notice.
	 */
	public ArrayList<File> getAssociatedFiles(){
		
		ArrayList<File> files=new ArrayList<File>();
		String fileName;
		for(Iterator<String> iter=getFileNameList().iterator();iter.hasNext();){
			fileName=iter.next();
			File file=new File(fileName);
			if(file.exists())files.add(file);

		}
		
		return files;

	}
	
	/**
	 * Unlike getAssociatedFiles, every name is kept whether or not its file exists, which is what
	 * lets checkIntegrity spot missing files.
	 */
	public ArrayList<File> getAssociatedFilesWithoutThumbnails(){
		
		ArrayList<File> files=new ArrayList<File>();
		for(Iterator<String> iter=getAssociatedFileNameWithoutThumbnails().iterator();iter.hasNext();){
			String fileName=iter.next();
			files.add(new File(fileName));

		}
		
		return files;
	}

	public List<String> getAssociatedFileNameWithoutThumbnails() {
		return associatedFileNameWithoutThumbnails;
	}

	public String getBaseName() {
		// Joins the parent directory and the name without extension with "/", so /d/exp.nd gives
		// /d/exp, which starts every computed file name.
		return file.getParent()+"/"+FileUtil.getNameWithoutExtension(file.getName());
	}

	public HashMap<String, String> getWaves() {
		return waves;
	}

	public void setWaves(HashMap<String, String> waves) {
		this.waves = waves;
	}

	public String getNDInfoFileVersion() {
		return NDInfoFileVersion;
	}

	public void setNDInfoFileVersion(String nDInfoFileVersion) {
		NDInfoFileVersion = nDInfoFileVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public java.util.Date getStartTime1() {
		return startTime1;
	}

	public void setStartTime1(java.util.Date startTime1) {
		this.startTime1 = startTime1;
	}

	public boolean isDoTimeLapse() {
		return doTimeLapse;
	}

	public void setDoTimeLapse(boolean doTimeLapse) {
		this.doTimeLapse = doTimeLapse;
	}

	public int getNTimePoints() {
		return NTimePoints;
	}

	public void setNTimePoints(int nTimePoints) {
		NTimePoints = nTimePoints;
	}

	public boolean isDoStage() {
		return doStage;
	}

	public void setDoStage(boolean doStage) {
		this.doStage = doStage;
	}

	public boolean isDoWave() {
		return doWave;
	}

	public void setDoWave(boolean doWave) {
		this.doWave = doWave;
	}

	public boolean isDoZSeries() {
		return doZSeries;
	}

	public void setDoZSeries(boolean doZSeries) {
		this.doZSeries = doZSeries;
	}

	public boolean isWaveInFileName() {
		return waveInFileName;
	}

	public void setWaveInFileName(boolean waveInFileName) {
		this.waveInFileName = waveInFileName;
	}

	public HashMap<String, Object> getNdFields() {
		return ndFields;
	}

	public void setNdFields(HashMap<String, Object> ndFields) {
		this.ndFields = ndFields;
	}

	public int getWaveLength() {
		return waveLength;
	}

	public void setWaveLength(int waveLength) {
		this.waveLength = waveLength;
	}

	public int getStagePositions() {
		return stagePositions;
	}

	public void setStagePositions(int stagePositions) {
		this.stagePositions = stagePositions;
	}

	/**
	 * Unlike the base-class defaults of 1, these getters return the raw counts read from the ND
	 * file.
	 */
	public int getSizeC() {
		return getWaveLength();
	}

	public int getSizeT(){
	
		return getNTimePoints();
	}
	
	public int getSizeZ(){
		
		return getzSteps();
	}
	
	public int getSizeS(){
		
		return getStagePositions();
	}

	public int getzSteps() {
		return zSteps;
	}

	public void setzSteps(int zSteps) {
		this.zSteps = zSteps;
	}

	public List<String> getStages() {
		if(stages==null){
			stages=new ArrayList<String>();
		}
		return stages;
	}

	public void setStages(List<String> stages) {
		this.stages = stages;
	}
	
	/**
	 * Stages named Row<r>_Col<c> are merged into one mosaic image, added at the position of the
	 * first such stage. Other stages each become an image. Each stage's size is read from its first
	 * file (getStageFileName).
	 */
	public List<Image> getImages(){
		List<Image> images=new ArrayList<Image>();
		int i=0;
		boolean first=false;
		int firstIndex=0;
		int[] mozaicsizes={0,0};
		int mozaicXSize=0;
		int mozaicYSize=0;
		for(String stage:getStages()){		
			Image image=new Image();
			int[] sizes=extractSize(getStageFileName(i));
			mozaicsizes[0]+=sizes[0];
			mozaicsizes[1]+=sizes[1];
			// matches() requires the whole label to be Row<digits>_Col<digits>; any other label is
			// treated as a separate image.
			Pattern pattern=Pattern.compile("Row([0-9]+)_Col([0-9]+)");
			Matcher matcher = pattern.matcher(stage);
			if (matcher.matches()){
				// Is mozaic
				int row=Integer.parseInt(matcher.group(1));
				int col=Integer.parseInt(matcher.group(2));
				// The mosaic width sums the widths of row-0 tiles and its height sums the heights
				// of column-0 tiles: tiles Row0_Col0, Row0_Col1 and Row1_Col0 of 100x80 each give
				// 200x160.
				if(row==0){
				mozaicXSize+=sizes[0] ;
				}
				if(col==0){
					mozaicYSize+=sizes[1];
				}
				if(!first){
					// Built with the sizes summed over the stages seen so far, which are replaced
					// after the loop.
					buildImage(i,"mozaic",image,mozaicsizes);
					first=true;
					firstIndex=i;
					//mozaic get the first
					images.add(image);
				}
				
			}else{			
				buildImage(i,stage,image,sizes);
				images.add(image);
			}
			i++;
		}
		// only the mozaic image gets the accumulated size
		if(first){
			images.get(firstIndex).getPixels().setSizeX(new PositiveInteger(mozaicXSize));
			images.get(firstIndex).getPixels().setSizeY(new PositiveInteger(mozaicYSize));
		}
		return images;
	}
	
	public List<Image> getIndividualImages(){
		List<Image> images=new ArrayList<Image>();
		int i=0;
		
		for(String stage:getStages()){		
			Image image=new Image();
			int[] sizes=extractSize(getStageFileName(i));
			buildImage(i,stage,image,sizes);
			images.add(image);
			i++;
		}
		return images;
	}
	
	
	/** The first file of stage i (from 0): wave 1, time point 1, as computeNames lists them. */
	public String getStageFileName(int i){
		// With 3 time points, stage 2 maps to index 6, past the three names each of stages 0 and
		// 1; for stage indexes below the stage count this stays within the first wave's block.
		return getAssociatedFileNameWithoutThumbnails().get(i*(isDoTimeLapse()?getNTimePoints():1));
	}
	
	/**
	 * Reads the width and height of image 0 with the first ImageIO reader found for the file; on
	 * an IOException it prints the trace and returns {0, 0}.
	 */
	private int[] extractSize(String fileName){
		int sizeX = 0;
		int sizeY = 0;
		try {
		ImageInputStream iis = ImageIO.createImageInputStream(new File(fileName));
		
		ImageReader reader=null;
		Iterator<ImageReader> readers=ImageIO.getImageReaders(iis);
		if(readers.hasNext()){
			reader=readers.next();
		}else {
			iis.close();
			
		}
	
		// Forward-only seeking and ignoring metadata are enough here, since only the first image's
		// dimensions are read.
		reader.setInput(iis, true, true);
		sizeX = reader.getWidth(0);
		sizeY = reader.getHeight(0);
		reader.dispose();
		iis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new int[]{sizeX,sizeY};
	}
	
	private void buildImage(int i,String name,Image image,int[] sizes ){
		// IDs follow the stage index, so the mosaic image carries the index of its first tile.
		image.setID("Image::"+ String.valueOf(i));
		image.setName(name);
		// The acquisition date is the time of this call, not a value read from the ND file.
		image.setAcquisitionDate(new Timestamp(new Date()));
		Pixels pixels=new Pixels();
		pixels.setID("Pixels::"+i);
		// A disabled time lapse or Z series leaves 0 for getSizeT() or getSizeZ(): one plane here.
		pixels.setSizeC(new PositiveInteger(getSizeC()));
		pixels.setSizeT(new PositiveInteger(Math.max(1, getSizeT())));
		pixels.setSizeZ(new PositiveInteger(Math.max(1, getSizeZ())));
		pixels.setSizeX(new PositiveInteger(sizes[0]));
		pixels.setSizeY(new PositiveInteger(sizes[1]));
		// A single channel is added whatever SizeC says.
		Channel channel = new Channel();
		channel.setID("Channel:0");
		pixels.addChannel(channel);

		image.setPixels(pixels);
	}
}
