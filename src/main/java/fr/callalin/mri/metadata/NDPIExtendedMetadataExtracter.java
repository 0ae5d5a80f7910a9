package fr.callalin.mri.metadata;

import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.util.os.WindowsProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ome.xml.model.Instrument;
import ome.xml.model.OME;
import ome.xml.model.Objective;
import ome.xml.model.ObjectiveSettings;
import ome.xml.model.Plane;
import ome.xml.model.primitives.NonNegativeInteger;
import ome.xml.model.primitives.PositiveFloat;

/**
 * This class is able to extract additional Metadata from an Associated ".ndpi.ndpis" file.
 *
 */

public class NDPIExtendedMetadataExtracter implements WideMetadataExtendedExtracter {

    /**
     * representation of the magnification list of the ndpis file
     */
    private List<String> magnificationList;
    /**
     * representation of the Z offset list of the ndpis file
     */
    private List<String> zOffsetList;
    /**
     * representation of the minimal magnification present in the ndpis file
     */
    private String minimalMagnification;
    /**
     * the filePath
     */
    private String filePath;

    public NDPIExtendedMetadataExtracter() {
    }

    /**
     * extract the Z offset and magnification for every ndpis files
     *
     * @param omexml the instance of the object representation of the ome.xml model, see
     *               {@link OME}
     * @see ome.xml.model.OME
     * @param filePath
     * @param imageCount
     */
    public void extractExtendedMetadata(OME omexml, String filePath, long imageCount) {
        //extracing the path of the file
        this.filePath = filePath;
        //extracting the minimal magnification
        extractMinimalMagnification();
        //extract the magnifications and z Offset
        extractMagnificationAndZOffset();
        //Instrument creation
        Instrument instrument = new Instrument();

        // Stays 0 when there is at most one z-offset; PhysicalSizeZ is then not set at all,
        // because a gap of 0 is not a positive value.
        double zPlanesGap = 0;

        //we check if z gap exist in this file
        if (this.getzOffsetList().size()>1){
            // The gap comes from the first two offsets in the order ndpisplit printed them, so the
            // planes are taken as evenly spaced. For example, offsets "0" and "-2000" give |-2000
            // - 0| / 1000 = 2.0.
            double dZdep = Double.parseDouble(this.getzOffsetList().get(0));
            double dZEnd = Double.parseDouble(this.getzOffsetList().get(1));
            double dFgap = Math.abs( dZEnd - dZdep);
            zPlanesGap = dFgap / 1000;
        }

        //for every series we add an objective with its magnification
        for (int i = 0; i < this.getMagnificationList().size(); i++) {

            Objective objective = new Objective();
            // Objective i is linked to image i, and i runs over the magnifications in descending
            // numeric order, as the images run from the largest level. The OME object must already
            // hold at least as many images as there are magnifications.
            objective.setCalibratedMagnification(Double.parseDouble(this.getMagnificationList().get(i)));
            // For imageCount 3 and i 2 this gives "Objective:3:0:2". The same string is reused as
            // the ObjectiveSettings ID, which is what links the image to this objective.
            String objectiveId = "Objective:" + imageCount + ":" + 0 + ":" + i;
            objective.setID(objectiveId);
            instrument.addObjective(objective);

            // link Objective to Image
            ObjectiveSettings objectiveSettings = new ObjectiveSettings();
            objectiveSettings.setID(objectiveId);
            omexml.getImage(i).setObjectiveSettings(objectiveSettings);

            //adding planes for zOffset
            int z = 0;

            // Every image gets one plane per distinct z-offset, in list order. TheZ is numbered 0,
            // 1, 2, … and channel and time are fixed at 0.
            for (String zOffset:this.getzOffsetList()){
                Plane plane = new Plane();
                plane.setPositionZ(Double.parseDouble(zOffset));
                plane.setTheC(new NonNegativeInteger(0));
                plane.setTheT(new NonNegativeInteger(0));
                plane.setTheZ(new NonNegativeInteger(z++));
                omexml.getImage(i).getPixels().addPlane(plane);
            }
            if (this.getzOffsetList().size() > 1){
                omexml.getImage(i).getPixels().setPhysicalSizeZ(new PositiveFloat(zPlanesGap));
            }

        }
        //Adding the instrument to the metadata
        omexml.addInstrument(instrument);
    }

    /**
     * getMinimalMagnification
     *
     * @return a string representing the minimal manginification
     */
    private String getMinimalMagnification() {
        // Runs ndpisplit only on first use, so filePath must already be set.
        if (this.minimalMagnification == null) {
            this.extractMinimalMagnification();
        }
        return minimalMagnification;
    }

    /**
     * extractMinimalMagnification
     * extract the minimal magnification within the ndpis file
     * extract the Z offset for this zoom
     */
    private void extractMinimalMagnification() {
        //the ndpisplit process
        Process ndpisSplit = null;
        //delcaring a bufferedReader
        BufferedReader brNdpis = null;
        //zOffsetString
        String zOffset = "";

        //trying to run the ndpisplitcommand
        try {

            // Error output is merged into standard output, so a single reader drains the process
            // and the pattern is tried on both streams.
            ProcessBuilder pb = new ProcessBuilder("ndpisplit", "-v", "-p", this.filePath);
            pb.redirectErrorStream(true);
            // Start the simple NDPISPLIT command process
            ndpisSplit = pb.start();
            // Get the NDPISPLIT process output reader
            brNdpis = new BufferedReader(
                    new InputStreamReader(ndpisSplit.getInputStream()));
            //Reading the line
            String lineNdpis = "";
            //creating the pattern which we want to find
            Pattern p = Pattern.compile("(.*) x([0-9.]+) at z-offset (-?[0-9]+)");

            while ((lineNdpis = brNdpis.readLine()) != null) {
                //build the matching object
                Matcher m = p.matcher(lineNdpis);
                System.out.println(lineNdpis);
                // The first line of the form "<text> x<magnification> at z-offset <offset>" is
                // taken as the minimal magnification. For example, "... x2.5 at z-offset 0" gives
                // "2.5" and "0", and the rest of the output is not read.
                if (m.matches()) {
                    //entering the manginification group is the minimal magnification
                    this.minimalMagnification = m.group(2);
                    zOffset = m.group(3);
                    break;
                }
            }
            //closing the reader
            brNdpis.close();
        } catch (IOException e) {
            LoggingUtil.getLoggerFor(WindowsProxy.class).warning(
                    LoggingUtil.getMessageAndStackTrace(e));
        }
        //suppress the file
        File minimalMagnificationFile = new File(filePath.replaceFirst("[.][^.]+$", "") + "_x" + minimalMagnification + "_z" + zOffset + ".tif");
        // Removes the TIFF named from the input path without its last extension. "/d/s.ndpis" with
        // "2.5" and "0" gives "/d/s_x2.5_z0.tif". If no line matched, the name contains "xnull"
        // and delete just returns false.
        minimalMagnificationFile.delete();

    }

    /**
     * extractMagnificationAndZOffset
     * extract all the magnification present within the ndpis file
     * extract the Z offset for this zoom
     */
    private void extractMagnificationAndZOffset() {
        //the ndpisplit process
        Process ndpisSplit = null;
        //delcaring a bufferedReader
        BufferedReader brNdpis = null;
        //zOffsetString
        String zOffset = "";

        //trying to run the ndpisplitcommand
        try {
            // The -E argument is built from the minimal magnification. This starts its own
            // ndpisplit run first when that value is not yet known.
            ProcessBuilder pb = new ProcessBuilder("ndpisplit", "-v", "-mJ", "-Ex" + this.getMinimalMagnification() + ",z0,0,0,1,1", this.filePath);
            pb.redirectErrorStream(true);
            // Start the simple NDPISPLIT command process
            ndpisSplit = pb.start();
            // Get the NDPISPLIT process output reader
            brNdpis = new BufferedReader(
                    new InputStreamReader(ndpisSplit.getInputStream()));
            //Reading the line
            String lineNdpis = "";
            //creating the pattern which we want to find
            Pattern p = Pattern.compile("(.*) x([0-9.]+) at z-offset (-?[0-9]+)");

            //reading lines
            while ((lineNdpis = brNdpis.readLine()) != null) {
                //generating the matching object
                Matcher m = p.matcher(lineNdpis);
                // Each magnification and each offset is kept once, in order of first appearance.
                // The lists are appended to and never cleared, so a second call on the same
                // instance adds to the earlier values.
                if (m.matches()) {
                    //if this magnification is new we gather it
                    if(m.group(1) != "" && !this.getMagnificationList().contains(m.group(2))) {
                        this.getMagnificationList().add(m.group(2));
                    }
                    //if this Zoffset is new we add it
                    if(m.group(2) != "" && !this.getzOffsetList().contains(m.group(3))){
                        this.getzOffsetList().add(m.group(3));
                    }
                }
            }
            brNdpis.close();
        } catch (IOException e) {
            LoggingUtil.getLoggerFor(WindowsProxy.class).warning(
                    LoggingUtil.getMessageAndStackTrace(e));
        }

        //sorting magnification list
        //declare an array of magnification
        Float[] magnificationArray = new Float[this.getMagnificationList().size()];
        //setting the index to 0
        int index = 0;
        //casting the magnification as float object
        for (String magnification:this.getMagnificationList()){
            // Parsing throws NumberFormatException for text like "2.5.", which the pattern's
            // [0-9.]+ still matches.
            magnificationArray[index++] = Float.parseFloat(magnification);
        }
        //sort the magnification
        Arrays.sort(magnificationArray, Collections.reverseOrder());
        //reinjecting the magnification into the list
        for (int counter = this.getMagnificationList().size() - 1; counter >= 0; counter--) {
            // Sorted numerically and written back with Float.toString. So "20" becomes "20.0", and
            // 10.0 comes before 2.5, unlike string order.
            this.getMagnificationList().set(counter, magnificationArray[counter].toString());
        }

        //suppress the file
        String extractedFilePath = filePath.replaceFirst("[.][^.]+$", "") + "_x" + minimalMagnification + "_z0";

        // The -E extraction leaves a file such as "/d/s_x2.5_z0_1.tif" for minimal magnification
        // "2.5"; it is removed here.
        File minimalMagnificationFile = new File(extractedFilePath + "_1.tif");
        minimalMagnificationFile.delete();
    }

    /**
     * Getter of magnificationList
     *
     * @return [magnification]+ List of magnification
     */
    public List<String> getMagnificationList() {
        // Created lazily, so passing null to the setter resets the list to a fresh empty one on
        // next access.
        if (this.magnificationList == null) {
            this.magnificationList = new ArrayList<String>();
        }
        return this.magnificationList;

    }

    /**
     * Setter of magnificationList
     *
     * @param magnificationList [magnification]+ List of magnification
     */
    public void setMagnificationList(List<String> magnificationList) {
        this.magnificationList = magnificationList;
    }

    /**
     * Getter of zOffsetList
     *
     * @return [zOffset]+ List of Z offsets
     */
    public List<String> getzOffsetList() {
        // Created lazily, so passing null to the setter resets the list to a fresh empty one on
        // next access.
        if (this.zOffsetList == null) {
            this.zOffsetList = new ArrayList<String>();
        }
        return this.zOffsetList;

    }

    /**
     * Setter of zOffsetList
     *
     * @param zOffsetList [zOffset]+ List of Z offsets
     */
    public void setzOffsetList(List<String> zOffsetList) {
        this.zOffsetList = zOffsetList;
    }
}
