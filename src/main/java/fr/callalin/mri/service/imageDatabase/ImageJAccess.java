/*
 * Reads one plane of an image file into a two-dimensional int array, using Bio-Formats to open the
 * file and ImageJ to convert it. It overrides the parent's getSlice with the same steps and works
 * only through the inherited entity manager.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import ij.process.ImageProcessor;

import java.io.IOException;

import javax.ejb.EJBException;

import loci.formats.FormatException;
import loci.formats.ImageReader;
import loci.plugins.util.ImageProcessorReader;

/**
 * Same getSlice steps as the parent: the file is opened for each call, plane index is read, and
 * the reader is closed. No accessor is cached.
 */
public class ImageJAccess extends ImageAccessBean {

    @Override
    public int[][] getSlice(long idFileReference, int index) {

        // The path joins the configured fileserver root and the reference's link; an unknown id
        // makes find return null.
        FileReference fileReference = manager.find(FileReference.class, idFileReference);
        String filePath = CiceroConfig.newInstance().getFileserverRoot() + "/" + fileReference.getLink();
        ImageReader reader = new ImageReader();
        try {
            reader.setId(filePath);
        } catch (FormatException e) {
            e.printStackTrace();
            throw new EJBException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new EJBException(e);
        }

        ImageProcessorReader r = new ImageProcessorReader(reader);
        ImageProcessor ip = null;
        try {
            // The reader is closed only when opening succeeds; the processor stays usable
            // afterwards.
            ip = r.openProcessors(index)[0];
            r.close();
        } catch (FormatException e) {
            e.printStackTrace();
            throw new EJBException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new EJBException(e);
        }

        // ImageJ's getIntArray indexes the result as [x][y], width first.
        return ip.getIntArray();


    }


}
