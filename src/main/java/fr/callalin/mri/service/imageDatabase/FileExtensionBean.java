/*
 * Maps a file extension to the matching virtual-file model object or persistence entity, choosing
 * among multi-file image, image, Word, Excel, PowerPoint and PDF types. Fixed upper-case extension
 * lists are checked first, and image detection also counts rows in an ImageFileExtension table, so
 * extensions stored there are treated as images too. Both factory methods run the same checks in
 * the same order and fall back to a plain file type when nothing matches.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.ExcelFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.ImageFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.MultipleFileImage;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.PDFFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.PowerpointFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.WordFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ExcelFileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ImageFileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.MultipleFileImageEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.PDFFileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.PowerpointFileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.WordFileEntity;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
@Remote({ FileExtensionService.class })
public class FileExtensionBean implements FileExtensionService {

	@PersistenceContext
	private EntityManager manager;
	// ND and SCAN also appear in the image list, but the multi-file check runs first, so they map
	// to the multi-file types.
	String[] MULTIPLE_FILE_IMAGE_EXTENSION = { "ND", "SCAN" };
	String[] IMAGE_FILE_EXTENSION = { "AVI", "BMP", "DCM", "DICOM", "FITS",
			"GIF", "IDS", "IMS", "JP2", "JPEG", "JPG", "LIF", "LIFF", "LSM",
			"MOV", "NDPI", "PIC", "PICT", "PNG", "PSD", "STK", "TIF", "TIFF",
			"ZVI", "ND", "SCAN", "DV" };
	// The order of this array matters: the Word, Excel, PowerPoint and PDF checks read positions 0
	// to 3, so reordering it changes which type each extension gets.
	String[] FILE_EXTENSION = { "DOC", "XLS", "PPT", "PDF" };
	private List<String> imageFileExtensions;
	private List<String> fileExtensions;

	// Field initializers run in declaration order before the constructor body, so the array above
	// is already set when this list is built.
	private List<String> multipleFileImageExtensions = Arrays
			.asList(MULTIPLE_FILE_IMAGE_EXTENSION);

	public FileExtensionBean() {
		imageFileExtensions = Arrays.asList(IMAGE_FILE_EXTENSION);
		fileExtensions = Arrays.asList(FILE_EXTENSION);
	}

	@Override
	public VirtualFile newVirtualFileFor(String extension) {
		// Example: "jpg" is not ND or SCAN, but "JPG" is in the image list, so an ImageFile is
		// returned; "docx" matches nothing and gives a plain VirtualFile. A null extension throws
		// at the first toUpperCase.
		VirtualFile file = new VirtualFile();
		if (isMultipleFileImageExtension(extension))
			file = new MultipleFileImage();
		else if (isImageFileExtension(extension))
			file = new ImageFile();
		else if(isWordFileExtension(extension)){
			file = new WordFile();
		}else if(isExcelFileExtension(extension)){
			file = new ExcelFile();
		}else if(isPowerpointFileExtension(extension)){
			file = new PowerpointFile();
		}else if(isPDFFileExtension(extension)){
			file = new PDFFile();
		}
		return file;
	}

	@Override
	public FileEntity newFileEntityFor(String extension) {
		FileEntity file = new FileEntity();
		if (isMultipleFileImageExtension(extension))
			file = new MultipleFileImageEntity();
		else if (isImageFileExtension(extension))
			file = new ImageFileEntity();
		else if(isWordFileExtension(extension)){
			file = new WordFileEntity();
		}else if(isExcelFileExtension(extension)){
			file = new ExcelFileEntity();
		}else if(isPowerpointFileExtension(extension)){
			file = new PowerpointFileEntity();
		}else if(isPDFFileExtension(extension)){
			file = new PDFFileEntity();
		}
		return file;
	}

	private boolean isMultipleFileImageExtension(String extension) {
		// Matching ignores case because the input is upper-cased and the list holds only
		// upper-case entries.
		return multipleFileImageExtensions.contains(extension.toUpperCase());
	}

	private boolean isPDFFileExtension(String extension) {
		return extension.equalsIgnoreCase(fileExtensions.get(3));
	}
	private boolean isPowerpointFileExtension(String extension) {
		return extension.equalsIgnoreCase(fileExtensions.get(2));
	}
	
	private boolean isExcelFileExtension(String extension) {
		return extension.equalsIgnoreCase(fileExtensions.get(1));
	}
	private boolean isWordFileExtension(String extension) {
		return extension.equalsIgnoreCase(fileExtensions.get(0));
	}
	
	@Override
	public boolean isImageFileExtension(String extension) {
		// The table is queried only when the fixed list has no match, because || stops at the
		// first true.
		return imageFileExtensions.contains(extension.toUpperCase())
				|| isInExtraImageFileExtensions(extension);
	}

	private boolean isInExtraImageFileExtensions(String extension) {
		Query query = manager
				.createQuery("select count(i) from ImageFileExtension i where i.extension=:fileExtension");
		query.setParameter("fileExtension", extension);
		// The count comes back as a Long; any count above zero counts as a match.
		return (Long) query.getSingleResult() > 0;
	}

}
