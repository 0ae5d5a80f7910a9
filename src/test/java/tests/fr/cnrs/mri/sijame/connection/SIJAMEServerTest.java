/*
 * Tests the server's port, start, shutdown and running state, each test creating its own server on
 * port 2400 without connecting any client. Each start and shutdown is followed by a 1 ms sleep
 * before isRunning is checked, so the state change is expected to be visible by then. Every test
 * that starts a server shuts it down again, leaving the port free for the next test.
 */
package tests.fr.cnrs.mri.sijame.connection;

import fr.callalin.mri.sijame.connection.SIJAMEServer;

import junit.framework.Assert;

import org.junit.Test;

public class SIJAMEServerTest {

    private static int port = 2400;

    /**
     * Test method for <code>SIJAMEServer.SIJAMEServer(int thePort)</code>.
     */
    @Test
    public void testCommunicationServerPort() {
        // Only the constructor runs here, so the port is never bound.
        SIJAMEServer server = new SIJAMEServer(SIJAMEServerTest.port);
        Assert.assertEquals(SIJAMEServerTest.port, server.getPort());
    }

    /**
     * Test method for <code>SIJAMEServer.start()</code>.
     */
    @Test
    public void testStart() {
        SIJAMEServer server = new SIJAMEServer(SIJAMEServerTest.port);
        server.start();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Assert.assertTrue(server.isRunning());

        server.shutdown();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Assert.assertFalse(server.isRunning());
    }

    /**
     * Test method for <code>SIJAMEServer.getPort()</code>.
     */
    @Test
    public void testGetPort() {
        SIJAMEServer server = new SIJAMEServer(SIJAMEServerTest.port);
        Assert.assertEquals(SIJAMEServerTest.port, server.getPort());
    }

    /**
     * Test method for <code>SIJAMEServer.shutdown()</code>.
     */
    @Test
    public void testShutdown() {
        SIJAMEServer server = new SIJAMEServer(SIJAMEServerTest.port);
        // shutdown on a server that was never started must leave it not running, and the same
        // object must still start afterwards.
        server.shutdown();
        Assert.assertFalse(server.isRunning());

        server.start();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Assert.assertTrue(server.isRunning());
        server.shutdown();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Assert.assertFalse(server.isRunning());

    }

    /**
     * Test method for <code>SIJAMEServer.isRunning()</code>.
     */
    @Test
    public void testIsRunning() {
        SIJAMEServer server = new SIJAMEServer(SIJAMEServerTest.port);
        // A new server reports not running until start is called.
        Assert.assertFalse(server.isRunning());
        server.start();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Assert.assertTrue(server.isRunning());
        server.shutdown();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Assert.assertFalse(server.isRunning());
    }

}
