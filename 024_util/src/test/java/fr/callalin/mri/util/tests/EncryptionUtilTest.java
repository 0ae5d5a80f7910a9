package fr.callalin.mri.util.tests;

import fr.callalin.mri.util.EncryptionUtil;

import org.junit.Assert;
import org.junit.Test;

public class EncryptionUtilTest {
    
    @Test
    public void testConstructor() {
        Assert.assertNotNull(new EncryptionUtil());
    }
    
    @Test
    public void testEncodeMD5() {        
        // Hashing must be repeatable, and these two different inputs must hash differently.
        Assert.assertEquals(EncryptionUtil.encodeMD5("test"), EncryptionUtil.encodeMD5("test"));
        Assert.assertFalse(EncryptionUtil.encodeMD5("test1").equals(EncryptionUtil.encodeMD5("test2")));
    }

}
