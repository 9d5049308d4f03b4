/*
 * Sends one packet on the connector's current session and ignores any send failure; when
 * disconnectAfter is set, it disconnects afterwards.
 */
package za.co.selvevo.connect.itt.net;

import za.co.selvevo.connect.itt.net.packets.Packet;

final class PacketSendTask implements Runnable {
	final SocketConnector connection;
	final boolean disconnectAfter;
	final Packet packet;

	PacketSendTask(final SocketConnector connection, final boolean disconnectAfter, final Packet packet) {
		super();
		this.connection = connection;
		this.disconnectAfter = disconnectAfter;
		this.packet = packet;
	}

	@Override
	public final void run() {
		// stopped is set before sending so the connect loop does not retry after the disconnect
		// below.
		if (disconnectAfter)
			connection.stopped = true;
		try {
			if (packet != null && connection.session != null)
				connection.session.send(packet);
		} catch (Throwable t) {
			// ignore send failures
		} finally {
			if (disconnectAfter)
				connection.disconnect();
		}
	}
}
