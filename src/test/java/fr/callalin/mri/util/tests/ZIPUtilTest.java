/*
 * Exercises ZIP32Util by zipping test images into test.zip in the working folder and reading the
 * archive back with ZipInputStream. Each test pairs entry names with source files in
 * ZipEntryWithPath objects, hands the list and an output stream or target file to ZIP32Util, picks
 * a Deflater level, then runs the write. Reading back checks entry order, names, uncompressed
 * sizes and how compressed size compares with raw size. The last test instead streams one large
 * file through a plain ZipOutputStream.
 */
package fr.callalin.mri.util.tests;

import fr.callalin.mri.files.ChecksumCalculator;
import fr.callalin.mri.testData.TestImages;
import fr.callalin.mri.util.ZIP32Util;
import fr.callalin.mri.util.ZipEntryWithPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ZIPUtilTest {

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void zipTest() throws IOException {
        // The test opens this stream and closes it itself once the write call returns.
        OutputStream zipOutputStream = new FileOutputStream(new File("test.zip"));
        Integer level = Deflater.BEST_COMPRESSION;

        // The first argument is the entry name inside the archive and the second the source file
        // path, as the name and size checks below confirm.
        ZipEntryWithPath zEntry1 = new ZipEntryWithPath("fichier1.tif", TestImages.image01Head());
        ZipEntryWithPath zEntry2 = new ZipEntryWithPath("fichier2.jpg", TestImages.jpg01());

        ArrayList<ZipEntryWithPath> zipEntries = new ArrayList<ZipEntryWithPath>();
        zipEntries.add(zEntry1);
        zipEntries.add(zEntry2);

        ZIP32Util zipUtil = new ZIP32Util(zipOutputStream, zipEntries);
        // With deflating on, the checks below demand a compressed size strictly under the raw size
        // for both images.
        zipUtil.setCompressionLevel(level);

        zipUtil.zipFilesAndWriteToStream();
        // Closed before the same file is reopened for reading.
        zipOutputStream.close();

        File zipFile = new File("test.zip");
        Assert.assertTrue(zipFile.exists());

        ZipInputStream zipVerIn = new ZipInputStream(new FileInputStream(new File("test.zip")));

        ZipEntry ze = zipVerIn.getNextEntry();
        // closeEntry skips through the entry data; for deflated entries written to a stream the
        // sizes sit in a trailing data descriptor, so getSize and getCompressedSize are only
        // filled in after this call.
        zipVerIn.closeEntry();

        Assert.assertEquals("fichier1.tif", ze.getName());
        // Only the first entry is held to the exact source length; the second is just checked to
        // be non-empty.
        Assert.assertEquals(new File(TestImages.image01Head()).length(), ze.getSize());
        Assert.assertTrue(ze.getSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() < ze.getSize());

        ze = zipVerIn.getNextEntry();
        zipVerIn.closeEntry();

        Assert.assertEquals("fichier2.jpg", ze.getName());
        Assert.assertTrue(ze.getSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() < ze.getSize());

        zipVerIn.close();
        new File("test.zip").delete();
    }

    @Test
    public void zipNoCompressionTest() throws IOException {
        OutputStream zipOutputStream = new FileOutputStream(new File("test.zip"));
        // No compression goes with the STORED method set below, so each entry's compressed size
        // must equal its raw size.
        Integer level = Deflater.NO_COMPRESSION;

        ZipEntryWithPath zEntry1 = new ZipEntryWithPath("fichier1.tif", TestImages.image01Head());
        ZipEntryWithPath zEntry2 = new ZipEntryWithPath("fichier2.jpg", TestImages.jpg01());

        File file1 = new File(TestImages.image01Head());
        File file2 = new File(TestImages.jpg01());

        // A STORED entry must carry its size, compressed size and CRC before ZipOutputStream
        // writes its header, or a ZipException is thrown; all three are taken from the file on
        // disk.
        zEntry1.setSize(file1.length());
        zEntry1.setCompressedSize(file1.length());
        zEntry1.setMethod(ZipEntry.STORED);
        ChecksumCalculator csc = new ChecksumCalculator(file1.getAbsolutePath());
        csc.setAlgorithm(new CRC32());
        // The checksum comes back as hex text, so it is parsed in base 16, for instance "ff" gives
        // 255; CRC32 is the checksum a ZIP entry records.
        zEntry1.setCrc(Long.parseLong(csc.getChecksum(), 16));

        zEntry2.setSize(file2.length());
        zEntry2.setCompressedSize(file2.length());
        zEntry2.setMethod(ZipEntry.STORED);
        csc = new ChecksumCalculator(file2.getAbsolutePath());
        csc.setAlgorithm(new CRC32());
        zEntry2.setCrc(Long.parseLong(csc.getChecksum(), 16));

        ArrayList<ZipEntryWithPath> zipEntries = new ArrayList<ZipEntryWithPath>();
        zipEntries.add(zEntry1);
        zipEntries.add(zEntry2);

        ZIP32Util zipUtil = new ZIP32Util(zipOutputStream, zipEntries);
        zipUtil.setCompressionLevel(level);

        zipUtil.zipFilesAndWriteToStream();
        zipOutputStream.close();

        File zipFile = new File("test.zip");
        Assert.assertTrue(zipFile.exists());

        ZipInputStream zipVerIn = new ZipInputStream(new FileInputStream(new File("test.zip")));

        ZipEntry ze = zipVerIn.getNextEntry();
        zipVerIn.closeEntry();

        Assert.assertEquals("fichier1.tif", ze.getName());
        Assert.assertEquals(new File(TestImages.image01Head()).length(), ze.getSize());
        Assert.assertTrue(ze.getSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() > 0);
        // Equal sizes show the bytes were stored unchanged.
        Assert.assertTrue(ze.getCompressedSize() == ze.getSize());

        ze = zipVerIn.getNextEntry();
        zipVerIn.closeEntry();

        Assert.assertEquals("fichier2.jpg", ze.getName());
        Assert.assertTrue(ze.getSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() == ze.getSize());

        zipVerIn.close();

        new File("test.zip").delete();
    }

    @Test
    public void testZipFolderStructure() throws IOException {
        OutputStream zipOutputStream = new FileOutputStream(new File("test.zip"));
        Integer level = Deflater.BEST_COMPRESSION;

        // The "toto/" prefix places the entry in a folder inside the archive; reading back returns
        // the whole path as the name, while the source path is unaffected.
        ZipEntryWithPath zEntry1 = new ZipEntryWithPath("toto/fichier1.tif", TestImages.image01Head());
        ZipEntryWithPath zEntry2 = new ZipEntryWithPath("fichier2.jpg", TestImages.jpg01());

        ArrayList<ZipEntryWithPath> zipEntries = new ArrayList<ZipEntryWithPath>();
        zipEntries.add(zEntry1);
        zipEntries.add(zEntry2);

        ZIP32Util zipUtil = new ZIP32Util(zipOutputStream, zipEntries);
        zipUtil.setCompressionLevel(level);

        zipUtil.zipFilesAndWriteToStream();
        zipOutputStream.close();

        File zipFile = new File("test.zip");
        Assert.assertTrue(zipFile.exists());

        ZipInputStream zipVerIn = new ZipInputStream(new FileInputStream(new File("test.zip")));

        ZipEntry ze = zipVerIn.getNextEntry();
        zipVerIn.closeEntry();

        Assert.assertEquals("toto/fichier1.tif", ze.getName());
        Assert.assertEquals(new File(TestImages.image01Head()).length(), ze.getSize());
        Assert.assertTrue(ze.getSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() < ze.getSize());

        ze = zipVerIn.getNextEntry();
        zipVerIn.closeEntry();

        Assert.assertEquals("fichier2.jpg", ze.getName());
        Assert.assertTrue(ze.getSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() > 0);
        Assert.assertTrue(ze.getCompressedSize() < ze.getSize());

        zipVerIn.close();
        new File("test.zip").delete();
    }

    @Test
    public void storedStreamArchiveCountsEachByteOnceAndKeepsEmptyFolders() throws IOException {
        File file = new File(TestImages.jpg01());
        ArrayList<ZipEntryWithPath> zipEntries = new ArrayList<ZipEntryWithPath>();
        // A name ending in "/" marks a folder entry in ZIP; it holds no data, so it adds nothing
        // to the byte total checked below.
        zipEntries.add(new ZipEntryWithPath("empty/", "empty"));
        zipEntries.add(new ZipEntryWithPath("fichier2.jpg", file.getPath()));
        // The constructor already gives the entry the source file's length, so no size is set by
        // hand here.
        Assert.assertEquals(file.length(), zipEntries.get(1).getSize());
        OutputStream zipOutputStream = new FileOutputStream(new File("test.zip"));
        ZIP32Util zipUtil = new ZIP32Util(zipOutputStream, zipEntries);
        zipUtil.setCompressionLevel(Deflater.NO_COMPRESSION);
        // The write returns the count of source bytes handled; with one N-byte file and an empty
        // folder it must return N, where 2N would show bytes counted twice.
        Assert.assertEquals(file.length(), zipUtil.zipFilesAndWriteToStream());
        // Progress read after the run must match that same total.
        Assert.assertEquals(file.length(), zipUtil.getProgress());
        zipOutputStream.close();

        ZipInputStream zipVerIn = new ZipInputStream(new FileInputStream(new File("test.zip")));
        // The folder entry comes back first, in list order, proving empty folders are written.
        Assert.assertEquals("empty/", zipVerIn.getNextEntry().getName());
        ZipEntry ze = zipVerIn.getNextEntry();
        Assert.assertEquals("fichier2.jpg", ze.getName());
        Assert.assertEquals(file.length(), ze.getSize());
        zipVerIn.close();
        new File("test.zip").delete();
    }

    @Test
    public void archiveInAMissingFolderIsNotMade() {
        ArrayList<ZipEntryWithPath> zipEntries = new ArrayList<ZipEntryWithPath>();
        zipEntries.add(new ZipEntryWithPath("fichier2.jpg", TestImages.jpg01()));
        // Here ZIP32Util opens the target itself; with its folder missing, compress must report 0
        // bytes, and no checked exception escapes since the test declares none.
        Assert.assertEquals(0L, new ZIP32Util(new File("no-such-folder/test.zip"), zipEntries).compress());
    }

    @Test
    public void zipBigFile() throws IOException {
        FileInputStream in = new FileInputStream(TestImages.bigFile());
        // Uses ZipOutputStream directly rather than ZIP32Util, writing ndpi.zip beside the large
        // test file.
        ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(new File(TestImages.bigFile()).getParent() + "/ndpi.zip"));
        zipout.putNextEntry(new ZipEntry("big.ndpi"));
        // 1024 * 30 * 1024 is 31,457,280 bytes, so each read takes up to 30 MiB.
        byte[] b = new byte[1024 * 30 * 1024]; // buffer size

        int count;
        int i = 0;
        // read returns -1 at end of file, which ends the loop; with a non-empty buffer it never
        // returns 0.
        while ((count = in.read(b)) > 0) {
            System.out.print('*');
            // The post-increment puts a newline after chunks 0, 100, 200 and so on, so each row
            // after the first holds 100 stars.
            if (i++ % 100 == 0) System.out.println();
            // Only count bytes are written, since the last read may fill the buffer partly.
            zipout.write(b, 0, count);
        }
        // Closing finishes the entry and writes the archive's central directory, without which the
        // zip cannot be read; it also closes the file stream.
        zipout.close();
        in.close();
    }
}
