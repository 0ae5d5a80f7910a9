/*
 * Tests of the session start file. Running CIDSessionStartLogger's main writes a start time that
 * readSessionStart returns, and an empty file reads as null. Each test creates the session folder
 * first.
 */
package fr.callalin.mri.cicero.client.daemon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;

import org.junit.Test;

/** The session start file in session/ of the working folder. */
public class CIDSessionStartLoggerTest {

	@Test
	public void sessionStartIsWrittenAndReadBack() throws Exception {
		new File("session").mkdirs();
		Timestamp before = new Timestamp(System.currentTimeMillis());
		CIDSessionStartLogger.main(new String[0]);
		Timestamp start = CIDSessionStartLogger.readSessionStart();
		// The time read back must lie between the instant taken before main ran and the instant
		// after it was read.
		assertFalse(start.before(before));
		assertFalse(start.after(new Timestamp(System.currentTimeMillis())));
	}

	@Test
	public void emptyFileHasNoSessionStart() throws Exception {
		new File("session").mkdirs();
		new FileWriter(CIDSessionStartLogger.getLogFileName()).close();
		assertNull(CIDSessionStartLogger.readSessionStart());
		// The empty file is deleted afterwards so later runs do not find it.
		assertTrue(new File(CIDSessionStartLogger.getLogFileName()).delete());
	}
}
