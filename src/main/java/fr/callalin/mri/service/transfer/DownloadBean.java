/*
 * Prepares image downloads in two forms: a tif converted from the stored image, or a zip holding
 * that tif and a text dump of its OME metadata. Both flows return an empty string unless the item
 * is an image and the access-right service grants download to the user. Output paths sit in a
 * "download" folder beside the item's temp link and are relative to the fileserver root. An
 * existing tif at the target is reused instead of being converted again. The zip flow writes the
 * txt and tif, zips them and then deletes both, so only the zip remains; the tif flow adds the
 * session id as an extra folder level.
 */
package fr.callalin.mri.service.transfer;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.service.imageDatabase.AccessRightManagerService;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.images.converting.ImageConverterService;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;

import ome.xml.model.OME;

@Stateless
@Remote(DownloadService.class)
public class DownloadBean implements DownloadService {


	@EJB
	private ImageConverterService imageConverterService;
	
	@EJB
	private MetadataService metadataService;

	@EJB protected AccessRightManagerService accessManagerService;
	
	private String fileserverRoot; 
	protected Logger logger;
	protected CiceroConfig config;
	
	/**
	 * Calls initialize so that the root, logger and config are set even when the bean is built
	 * outside the container.
	 */
	public DownloadBean() {
		initialize();
	}
	public void initialize() {
		fileserverRoot = CiceroConfig.newInstance().getFileserverRoot();
		logger = LoggingUtil.getLoggerFor(this);
		config = CiceroConfig.newInstance();
	}

	

	public String createMetadataAndTifZip(VirtualFile vFile, User user) {
		// Returns an empty string when the item is not an image, the user lacks download right or
		// the zip could not be written (e.g. no tif); otherwise the zip path relative to the
		// fileserver root.
		if(!vFile.isImage())
			return "";
		if(!accessManagerService.hasDownloadRight(user, vFile))
			return "";
		
		FileReference fileReference = vFile.getFileReference();
		//get metadata if they are available
		OME ome = metadataService.getMetadata(fileReference);
		
		
		//generate a tif and save in Temp Folder
		String absoluteDownloadPathOfTifFor = getAbsoluteDownloadPathOfTifFor(vFile);
		File tifFile = new File(absoluteDownloadPathOfTifFor);
		File folder = tifFile.getParentFile();
		String fileRadical = vFile.getBaseName();
		// A tif already at this path is reused; the result of convertToTif is not checked here, so
		// a failed conversion only shows up when zipping cannot open the tif.
		boolean alreadyConverted = new File(absoluteDownloadPathOfTifFor).exists();
		if(!alreadyConverted)
			imageConverterService.convertToTif(fileserverRoot+"/"+vFile.getLink(), absoluteDownloadPathOfTifFor);
		
		//write the metadata in a txt file
		String absoluteOutputMetadataPath = folder.getAbsolutePath()+'/'+fileRadical +".txt";
		// The txt is written even when ome is null, as an empty file, so the zip always gets its
		// txt entry.
		writeMetadataAsText(ome, absoluteOutputMetadataPath);

		
		// Both inputs are deleted whether or not zipping worked, leaving at most the zip in the
		// folder.
		boolean zipped = zipTifAndMetadataTxt(vFile);
		new File(absoluteOutputMetadataPath).delete();
		new File(absoluteDownloadPathOfTifFor).delete();
		if (!zipped)
			return "";
		
		// This matches the zip path built inside zipTifAndMetadataTxt, because both come from the
		// same folder and base name.
		return getRelativeOutputPathOfZipFor(vFile);
	}

	@Override
	public String getAbsoluteDownloadPathOfTifFor(FilesystemItem vFile) {
		String fileserverRoot = config.getFileserverRoot();
		return fileserverRoot+"/"+getRelativeOutputPathOfTifFor(vFile);
	}

	@Override
	public String getAbsoluteDownloadPathOfZipFor(FilesystemItem vFile) {
		String fileserverRoot = config.getFileserverRoot();
		return fileserverRoot+"/"+getRelativeOutputPathOfZipFor(vFile);
	}

	private boolean zipTifAndMetadataTxt(VirtualFile vFile) {
		String absoluteDownloadPathOfTifFor = getAbsoluteDownloadPathOfTifFor(vFile);
		String fileRadical = vFile.getBaseName();
		File outputFile = new File(absoluteDownloadPathOfTifFor);
		File folder = outputFile.getParentFile();
		// The zip goes into the tif's own folder, e.g. a/b/download/img.tif gives
		// a/b/download/img.zip and a/b/download/img.txt as the input.
		String outputZipPath = folder.getAbsolutePath()+'/'+fileRadical +".zip";
		String absoluteInputMetadataPath = folder.getAbsolutePath()+'/'+fileRadical +".txt";
		byte[] buffer = new byte[1024];
		FileInputStream fis=null;
		ZipOutputStream zos=null;
		boolean zipped = false;
		try {

			fis= new FileInputStream(absoluteInputMetadataPath);
			zos=new ZipOutputStream(new FileOutputStream(outputZipPath));
			// The entries are added in this order, txt then tif, each named after the base name
			// with no folder part.
			ZipEntry ze= new ZipEntry(fileRadical+".txt");
            zos.putNextEntry(ze);
			int len;
			while ((len = fis.read(buffer)) > 0) {
			zos.write(buffer, 0, len);
			}
			fis.close();
			fis = new FileInputStream(absoluteDownloadPathOfTifFor);
            ze= new ZipEntry(fileRadical+".tif");
            zos.putNextEntry(ze);
            while ((len = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
            // Set only after both entries have been copied completely.
            zipped = true;
		} catch (FileNotFoundException e) {
			// Failures are logged and the result stays false; the caller still deletes the inputs.
			logger.info(LoggingUtil.getMessageAndStackTrace(e));
		} catch (IOException e) {
			logger.info(LoggingUtil.getMessageAndStackTrace(e));
		}
		finally {
			try {
				if(fis!=null)
					fis.close();
			} catch (IOException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			}
			try {
				if(zos!=null)
					zos.closeEntry();
			} catch (IOException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			}
			// Closing the stream finishes writing the zip file, so a failure here makes the
			// archive unusable and the result false.
			try {
				if(zos!=null)
					zos.close();
			} catch (IOException e) {
				zipped = false;
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		return zipped;
	}

	private void writeMetadataAsText(OME ome, String absoluteOutputMetadataPath) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(absoluteOutputMetadataPath));
			// A null ome leaves the file empty rather than skipping it.
			if(ome!=null)
				writer.write(ome.toString());
			writer.flush();
			writer.close();
		}
		catch(IOException e) {
			logger.info(LoggingUtil.getMessageAndStackTrace(e));
		}
	}
	

	//relative to the fileserver root
	private String getRelativeOutputPathOfTifFor(FilesystemItem vFile) {
		return getRelativeOutputPathWithoutExtensionFor(vFile)+".tif";
	}
	private String getRelativeOutputPathOfZipFor(FilesystemItem vFile) {
		return getRelativeOutputPathWithoutExtensionFor(vFile)+".zip";
	}
	private String getRelativeOutputPathWithoutExtensionFor(FilesystemItem vFile) {
		FileReference fileReference = vFile.getFileReference();
		// Example: temp link a/b/t.raw with base name img gives a/b/download/img; on Windows,
		// getParent returns backslashes, which the next line replaces.
		String pathOfTmp = new File(fileReference.getTempLink()).getParent()+"/download/"+vFile.getBaseName();
		//there must be forward slashes to create a proper download path
		return pathOfTmp.replace("\\", "/");
	}
	@Override
	public String createTifForDownload(FilesystemItem fItem, User user, String sessionId) {

		// A null item gets the same empty result as a non-image, as does an image whose tif could
		// not be made.
		if(fItem==null||!fItem.isImage())
			return "";
		if(!accessManagerService.hasDownloadRight(user, fItem))
			return "";
			
		String relativeOutputPathOfTifFor = getRelativeOutputPathOfTifFor(fItem,sessionId);
		String absoluteDownloadPathOfTifFor = getAbsoluteDownloadPathOfTifFor(fItem, sessionId);
		String inputPath = fileserverRoot+"/"+fItem.getFileReference().getLink();
		boolean alreadyConverted = new File(absoluteDownloadPathOfTifFor).exists();
		// Conversion runs only when no tif exists yet, and the method returns empty only if that
		// conversion reports failure.
		if(!alreadyConverted && !imageConverterService.convertToTif(inputPath, absoluteDownloadPathOfTifFor))
			return "";
		
		return relativeOutputPathOfTifFor;
	}
	//relative to the fileserver root
	private String getRelativeOutputPathOfTifFor(FilesystemItem vFile,String sessionId) {
		// Example: with session s1, a/b/download/img.tif becomes a/b/download/s1/img.tif.
		return addSessionKeyToPath(sessionId, getRelativeOutputPathWithoutExtensionFor(vFile)+".tif");
	}
	private String addSessionKeyToPath(String sessionId, String path) {
		File file = new File(path);
		// Puts the session id between the parent folder and the file name, keeping forward
		// slashes.
		return file.getParent()+"/"+sessionId+"/"+file.getName();
	}
	private String getAbsoluteDownloadPathOfTifFor(FilesystemItem vFile,String sessionId) {
		// The session folder is inserted into the absolute path, so the result equals the
		// fileserver root plus "/" plus the relative session path from
		// getRelativeOutputPathOfTifFor.
		return addSessionKeyToPath(sessionId, getAbsoluteDownloadPathOfTifFor(vFile));
	}
	protected ImageConverterService getImageConverterService() {
		return imageConverterService;
	}
	/**
	 * Lets a subclass put in another converter in place of the injected one.
	 */
	protected void setImageConverterService(
			ImageConverterService imageConverterService) {
		this.imageConverterService = imageConverterService;
	}
}
