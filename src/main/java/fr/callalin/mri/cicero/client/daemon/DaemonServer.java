/*
 * Declares an empty public class in the daemon package, with no members written.
 */
package fr.callalin.mri.cicero.client.daemon;

public class DaemonServer {

}
