/*
 * Tests the client against one server started on localhost port 2400 before all tests and shut
 * down after them. startServer polls isRunning every 10 ms, so no test runs before the server is
 * up. The tests cover the constructor's host and port, the static current client that each
 * currentForHostAndPort call replaces, sending request messages, and the local IP address lookup.
 */
package tests.fr.cnrs.mri.sijame.connection;

import fr.callalin.mri.sijame.connection.SIJAMEClient;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.sijame.messages.RequestMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class SIJAMEClientTest {

    public static final int port = 2400;
    public static final String host = "localhost";
    private static SIJAMEServer server;

    @BeforeClass
    public static void startServer(){
        SIJAMEClientTest.server = new SIJAMEServer(SIJAMEClientTest.port);
        SIJAMEClientTest.server.start();
        while (!SIJAMEClientTest.server.isRunning()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    @AfterClass
    public static void stopServer(){
        SIJAMEClientTest.server.shutdown();
    }

    /**
     * Test method for <code>SIJAMEClient.SIJAMEClient(String theHost, int thePort)</code>.
     */
    @Test
    public void testCommunicationClient() {
        // This client on port 9998 is only inspected, never used to send, so nothing needs to
        // listen there.
        SIJAMEClient client = new SIJAMEClient("localhost", 9998);
        Assert.assertEquals("localhost", client.getHost());
        Assert.assertEquals(9998L, client.getPort());
    }

    /**
     * Test method for <code>SIJAMEClient.currentForHostAndPort(String theHost, int thePort)</code>.
     */
    @Test
    public void testNewDefaultInstance() {
        SIJAMEClient.currentForHostAndPort(host, port);
        Assert.assertEquals(host, SIJAMEClient.getCurrent().getHost());
        Assert.assertEquals(port, SIJAMEClient.getCurrent().getPort());

        // Host "test" and port 1234 only check that the current client is replaced; no connection
        // is asserted.
        SIJAMEClient.currentForHostAndPort("test", 1234);
        Assert.assertEquals("test", SIJAMEClient.getCurrent().getHost());
        Assert.assertEquals(1234L, SIJAMEClient.getCurrent().getPort());
    }

    /**
     * Test method for <code>SIJAMEClient.getCurrent()</code>.
     */
    @Test
    public void testGetInstance() {
        SIJAMEClient oldClient = SIJAMEClient.getCurrent();
        SIJAMEClient client = SIJAMEClient.currentForHostAndPort(host, port);
        Assert.assertNotNull(SIJAMEClient.getCurrent());
        // currentForHostAndPort must create a new client on each call, even when host and port
        // match the previous current client.
        Assert.assertNotSame(oldClient, SIJAMEClient.getCurrent());
        Assert.assertEquals(client, SIJAMEClient.getCurrent());

    }

    /**
     * Test method for <code>SIJAMEClient.getHost()</code>.
     */
    @Test
    public void testGetHost() {
        SIJAMEClient client = SIJAMEClient.currentForHostAndPort(host, port);
        Assert.assertEquals(host, client.getHost());
    }

    /**
     * Test method for <code>SIJAMEClient.getPort()</code>.
     */
    @Test
    public void testGetPort() {
        SIJAMEClient client = SIJAMEClient.currentForHostAndPort(host, port);
        Assert.assertEquals(port, client.getPort());
    }

    /**
     * Test method for <code>SIJAMEClient.send(Message aMessage)</code>.
     */
    @Test
    public void testSend() {
        SIJAMEClient client = SIJAMEClient.currentForHostAndPort(host, port);
        Message message01 = new RequestMessage("test01");
        Message message02 = new RequestMessage("test02");
        Message message03 = new RequestMessage("test03");

        Assert.assertTrue(client.send(message01));
        Assert.assertTrue(client.send(message02));
        Assert.assertTrue(client.send(message03));
        // message03 is sent twice; send must return true for a repeated message as well.
        Assert.assertTrue(client.send(message03));

    }

    @Test
    public void testGetIPAddress() throws IOException {
        String ip = SIJAMEClient.getIpAddress();
        // The address from getIpAddress must differ from the one InetAddress.getLocalHost reports,
        // yet must belong to a local network interface.
        Assert.assertFalse(ip.equals(InetAddress.getLocalHost().getHostAddress()));
        Assert.assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
    }

}
