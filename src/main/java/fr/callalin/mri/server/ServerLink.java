package fr.callalin.mri.server;

/**
 * The address of a server: two links with the same host and port are equal.
 */
public class ServerLink {

	private String host;
	private int port;

	public ServerLink(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof ServerLink))
			return false;
		ServerLink other = (ServerLink) object;
		return host.equals(other.host) && port == other.port;
	}

	@Override
	public int hashCode() {
		return 31 * host.hashCode() + port;
	}

}
