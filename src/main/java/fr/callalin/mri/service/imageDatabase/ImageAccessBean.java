/*
 * Serves pixel data of stored image files to one remote client, keeping an ImageAccessor open
 * between calls. getSlice works on its own: it resolves the file reference through the entity
 * manager, opens the file with a Bio-Formats reader and returns one plane. Every other read first
 * calls openImageAccessor. That method reuses the cached accessor while the same file reference is
 * requested and replaces it when the id changes. The series-taking reads also drop the accessor
 * when the series differs from the stored one. File, accessor and series persist across calls
 * until disconnect closes the accessor and ends the bean.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.imageaccess.ImageAccessor;
import fr.callalin.mri.imageaccess.NonExistentChannelException;

import ij.process.ImageProcessor;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.ejb.EJBException;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import loci.formats.FormatException;
import loci.formats.ImageReader;
import loci.plugins.util.ImageProcessorReader;

/**
 * Being stateful, each client gets its own accessor and series. StatefulTimeout counts in minutes
 * by default, so an idle instance is discarded after 1000 minutes.
 */
@Stateful
@StatefulTimeout(1000L)
@Remote({ImageAccessService.class})
public class ImageAccessBean implements ImageAccessService {

    @PersistenceContext(unitName = "imageDatabase")
    protected EntityManager manager;
    private ImageAccessor imageAccessor;
    private FileReference file;
    private String path;
    private Integer serie;

    @PostConstruct
    private void init() {

    }

    // The path is the configured file-server root, a slash and the reference's link, so root
    // "/data" and link "a/b.tif" give "/data/a/b.tif". openProcessors(index) returns the
    // processors for plane number index, and only the first is kept; getIntArray returns it
    // indexed as [x][y]. Bio-Formats format and I/O failures are rethrown wrapped in EJBException.
    public int[][] getSlice(long idFileReference, int index) {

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
            ip = r.openProcessors(index)[0];
            r.close();
        } catch (FormatException e) {
            e.printStackTrace();
            throw new EJBException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new EJBException(e);
        }

        return ip.getIntArray();


    }

    // The first call loads the reference. A later call with another id closes and drops the open
    // accessor before loading the new reference. A null accessor is then rebuilt from the file
    // path and the "tiles" directory under the same root, so root "/data" gives tile path
    // "/data/tiles". The path field is recomputed on every call, even when the accessor is reused.
    private void openImageAccessor(long idFileReference) {
        if (file == null) {
            imageAccessor = null;
            file = manager.find(FileReference.class, idFileReference);
        }
        // A matching id keeps both the loaded reference and its open accessor.
        if (file.getId() != idFileReference) {
            if (imageAccessor != null) {
                imageAccessor.close();
            }
            imageAccessor = null;
            file = manager.find(FileReference.class, idFileReference);

        }

        path = CiceroConfig.newInstance().getFileserverRoot() + "/" + file.getLink();
        String tilePath = CiceroConfig.newInstance().getFileserverRoot() + "/tiles";
        if (imageAccessor == null) {
            imageAccessor = ImageAccessor.factory(path, tilePath);

        }

    }

    // Delegates to the accessor for the plane at that time frame, z slice and channel; a
    // NonExistentChannelException from the accessor is not caught here and reaches the caller.
    public int[] getPixelsAsIntArray(long idFileReference, int timeFrame, int zSlice, int channel)
            throws NonExistentChannelException {

        openImageAccessor(idFileReference);
        return imageAccessor.getPixelsAsIntArray(timeFrame, zSlice, channel);

    }

    // Same as above, but passes the region x, y, w, h on to the accessor.
    public int[] getPixelsAsIntArrayInterval(long idFileReference, int timeFrame, int zSlice, int channel, int x, int y, int w, int h)
            throws NonExistentChannelException {
        openImageAccessor(idFileReference);

        return imageAccessor.getPixelsAsIntArrayInterval(timeFrame, zSlice, channel, x, y, w, h);
    }

    public int[] getPixelsAsIntArrayInterval(long idFileReference, int timeFrame, int zSlice, int channel, int x, int y, int w, int h, int subsamplingLevel)
            throws NonExistentChannelException {
        openImageAccessor(idFileReference);

        // the ninth value is the service's subsampling level: the scale of the first series
        return imageAccessor.getPixelsAsIntArrayInterval(timeFrame, zSlice, channel, x, y, w, h, subsamplingLevel, 0);
    }

    public int[] getPixelsAsIntArrayInterval(long idFileReference, int timeFrame, int zSlice, int channel, int x, int y, int w, int h, float downScaleFactor, int serie)
            throws NonExistentChannelException {
        // A null series on the first call, or a different series, clears the accessor, so
        // openImageAccessor opens the file again for the requested series. A repeated call with the
        // same series reuses it.
        if ((getSerie() == null) || (serie != getSerie())) {
            setSerie(serie);
            if (imageAccessor != null) {
                imageAccessor.close();
            }
            imageAccessor = null;
        }

        openImageAccessor(idFileReference);
        setSerie(serie);
        return imageAccessor.getPixelsAsIntArrayInterval(timeFrame, zSlice, channel, x, y, w, h, downScaleFactor, serie);
    }

    public int[] getMinMaxValueAsInt(long idFileReference, int timeFrame, int zSlice, int channel)
            throws NonExistentChannelException {
        openImageAccessor(idFileReference);
        // The file reference id is handed to the accessor along with the plane coordinates.
        return imageAccessor.getMinMaxValueAsInt(idFileReference, timeFrame, zSlice, channel);

    }

    // Null until a series-taking read has run, and the series checks treat null as a change.
    public Integer getSerie() {
        return serie;
    }

    public void setSerie(int serie) {
        this.serie = serie;
    }

    //remove disconnected clients
    @Remove
    public void disconnect() {
        // @Remove makes the container discard the instance once this returns, so the open accessor
        // is closed here first.
        if (imageAccessor != null) {
            imageAccessor.close();
        }
        imageAccessor = null;
        System.out.println("disconnect");
    }

    @Override
    public byte[] getPixelsAsByteArrayInterval(Long idFileReference, Integer timeFrame, Integer zSlice, Integer channel, int x, int y, Integer w, Integer h, Float downScaleFactor, Integer serie) {
        // Same series check as the int-returning variant, but the Integer values are compared with
        // equals, because == on two Integer objects compares references.
        if ((getSerie() == null) || (!serie.equals(getSerie()))) {
            setSerie(serie);
            if (imageAccessor != null) {
                imageAccessor.close();
            }
            imageAccessor = null;
        }

        openImageAccessor(idFileReference);
        setSerie(serie);
        // Returns bytes for the region, scaled by downScaleFactor, from the requested series.
        return imageAccessor.getPixelsAsByteArrayInterval(timeFrame, zSlice, channel, x, y, w, h, downScaleFactor, serie);
    }

    @Override
    public short[] getMinMaxValueAsByte(Long idFileReference, Integer timeFrame, Integer zSlice, Integer channel) {
        openImageAccessor(idFileReference);
        return imageAccessor.getMinMaxValueAsByte(idFileReference, timeFrame, zSlice, channel);
    }

    @Override
    public float[] getPixelsAsFloatArrayInterval(Long idFileReference, Integer timeFrame, Integer zSlice, Integer channel, int x, int y, Integer w, Integer h, Float downScaleFactor, Integer serie) {
        if ((getSerie() == null) || (!serie.equals(getSerie()))) {
            setSerie(serie);
            if (imageAccessor != null) {
                imageAccessor.close();
            }
            imageAccessor = null;
        }

        openImageAccessor(idFileReference);
        setSerie(serie);
        return imageAccessor.getPixelsAsFloatArrayInterval(timeFrame, zSlice, channel, x, y, w, h, downScaleFactor, serie);
    }

    @Override
    public float[] getMinMaxValueAsFloat(Long idFileReference, Integer timeFrame, Integer zSlice, Integer channel) {
        openImageAccessor(idFileReference);
        return imageAccessor.getMinMaxValueAsFloat(idFileReference, timeFrame, zSlice, channel);
    }
}
