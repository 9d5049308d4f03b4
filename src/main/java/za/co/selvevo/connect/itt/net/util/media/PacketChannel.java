package za.co.selvevo.connect.itt.net.util.media;

import java.io.IOException;

/**
 * Generic Packet Channel.
 * 
 * Handles the reading and writing of packets.
 */
public interface PacketChannel {

	public void writePacket(DataPacket pack) throws IOException;

	public DataPacket readPacket() throws IOException;

}
