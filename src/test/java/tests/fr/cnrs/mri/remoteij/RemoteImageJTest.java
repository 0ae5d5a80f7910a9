/*
 * Groups the remote ImageJ tests in two ways. The Suite annotation runs the macro runner client
 * and server tests under JUnit 4. The static suite() wraps those two, plus the remote filesystem
 * view test, in JUnit4TestAdapter for a JUnit 3 style runner.
 */
package tests.fr.cnrs.mri.remoteij;

import junit.framework.JUnit4TestAdapter;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import tests.fr.cnrs.mri.remoteij.client.rfs.RemoteFilesystemViewTest;
import tests.fr.cnrs.mri.remoteij.client.rmr.RemoteMacroRunnerClientTest;
import tests.fr.cnrs.mri.remoteij.server.rmr.MacroRunnerServerTest;

@RunWith(Suite.class)
@Suite.SuiteClasses({ RemoteMacroRunnerClientTest.class, MacroRunnerServerTest.class })
public class RemoteImageJTest { 

	public static Test suite() {
		TestSuite suiteAll = new TestSuite("Test for tests.fr.cnrs.mri.remoteij");

		// Only this JUnit 3 suite includes the filesystem view test; the annotation lists just the
		// other two.
		suiteAll.addTest(new JUnit4TestAdapter(RemoteFilesystemViewTest.class));
		suiteAll.addTest(new JUnit4TestAdapter(RemoteMacroRunnerClientTest.class));
		suiteAll.addTest(new JUnit4TestAdapter(MacroRunnerServerTest.class));
		return suiteAll;
	}

}
