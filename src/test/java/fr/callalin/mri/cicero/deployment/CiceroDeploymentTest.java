/*
 * Runs CiceroDeployment.main on copies of the example descriptors and checks the output as text.
 * The arguments are the input file, the output file, the text to search and the value to set. In
 * the EJB descriptor the searched host is replaced in the JNDI names; in the web descriptor only
 * the alternate doc root whose from= matches gets the new dir; with no value, the searched text is
 * replaced by nothing.
 */
package fr.callalin.mri.cicero.deployment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Assert;
import org.junit.Test;

public class CiceroDeploymentTest {

    /**
     * Copies an example from ../examples/deployment into deployment/ under the working directory,
     * overwriting an earlier copy so each run starts from the unchanged example; returns the
     * copy's relative path.
     */
    private static String copyOf(String example, String name) throws Exception {
        File file = new File("deployment/" + name);
        // Files.copy fails if the target folder is missing, so the folder is made first; mkdirs
        // does nothing when it exists.
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("../examples/deployment/" + example), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    private static String read(String path) throws Exception {
        // Reads the whole output as UTF-8 so the assertions can search it as one string.
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    @Test
    public void rewritesEjbReferenceJndiNames() throws Exception {
        String in = copyOf("sun-ejb-jar.xml", "sun-ejb-jar.xml");
        CiceroDeployment.main(new String[] { in, "deployment/out-ejb.xml", "old-server", "localhost" });
        String out = read("deployment/out-ejb.xml");
        Assert.assertTrue(out.contains("corbaname:iiop:localhost:3700#fr.callalin.mri.service.images.thumbnail.ThumbnailService"));
        Assert.assertFalse(out.contains("old-server"));
    }

    @Test
    public void rewritesAlternateDocRoots() throws Exception {
        String in = copyOf("sun-web.xml", "sun-web.xml");
        CiceroDeployment.main(new String[] { in, "deployment/out-web.xml", "from=/thumbnail/*", "/data/fileserver" });
        String out = read("deployment/out-web.xml");
        // The thumbnail entry gets the new dir while the tiles entry keeps /old/fileserver, so
        // only the entry matching the searched text changes.
        Assert.assertTrue(out.contains("value=\"from=/thumbnail/* dir=/data/fileserver\""));
        Assert.assertTrue(out.contains("value=\"from=/tiles/* dir=/old/fileserver\""));
    }

    @Test
    public void withoutValueToSetTheSearchedValueIsReplacedByNothing() throws Exception {
        // With three arguments the searched prefix is removed, leaving the bare class name as the
        // JNDI name.
        CiceroDeployment.main(new String[] { copyOf("sun-ejb-jar.xml", "sun-ejb-jar.xml"), "deployment/out-ejb3.xml", "corbaname:iiop:old-server:3700#" });
        Assert.assertTrue(read("deployment/out-ejb3.xml").contains("<jndi-name>fr.callalin.mri.service.images.thumbnail.ThumbnailService</jndi-name>"));
        // In the web descriptor the matched entry keeps its from= and gets an empty dir=.
        CiceroDeployment.main(new String[] { copyOf("sun-web.xml", "sun-web.xml"), "deployment/out-web3.xml", "from=/thumbnail/*" });
        Assert.assertTrue(read("deployment/out-web3.xml").contains("value=\"from=/thumbnail/* dir=\""));
    }
}
