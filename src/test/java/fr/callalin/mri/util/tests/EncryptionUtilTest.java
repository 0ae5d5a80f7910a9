/*
 * Checks that MD5 encoding repeats for equal input and differs across inputs, and that file
 * copying replaces existing content, creates missing files and reports failure with false.
 */
package fr.callalin.mri.util.tests;

import fr.callalin.mri.util.EncryptionUtil;
import fr.callalin.mri.util.FileWriterUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class EncryptionUtilTest {
    
    @Test
    public void testConstructor() {
        // Only proves the public no-argument constructor can be called.
        Assert.assertNotNull(new EncryptionUtil());
    }
    
    @Test
    public void testEncodeMD5() {        
        Assert.assertEquals(EncryptionUtil.encodeMD5("test"), EncryptionUtil.encodeMD5("test"));
        Assert.assertFalse(EncryptionUtil.encodeMD5("test1").equals(EncryptionUtil.encodeMD5("test2")));
    }

    @Test
    public void copyFileReplacesTheDestination() throws Exception {
        File from = new File("copy-from.txt");
        // The destination starts longer than the source, so a copy that overwrote only the first
        // bytes would leave "new content" instead of "new".
        Files.write(from.toPath(), "new".getBytes("UTF-8"));
        File to = new File("copy-to.txt");
        Files.write(to.toPath(), "old content".getBytes("UTF-8"));
        Assert.assertTrue(FileWriterUtil.copyFile(from.getPath(), to.getPath()));
        Assert.assertEquals("new", new String(Files.readAllBytes(to.toPath()), "UTF-8"));
        // a bare file name, in the working folder as the two above
        File bare = new File("copy-bare.txt");
        // Removed first so the copy has to create the file rather than overwrite one.
        bare.delete();
        Assert.assertTrue(FileWriterUtil.copyFile(from.getPath(), bare.getPath()));
        Assert.assertEquals("new", new String(Files.readAllBytes(bare.toPath()), "UTF-8"));
        bare.delete();
        // a destination inside a file cannot be opened
        Assert.assertFalse(FileWriterUtil.copyFile(from.getPath(), to.getPath() + "/copy.txt"));
    }

}
