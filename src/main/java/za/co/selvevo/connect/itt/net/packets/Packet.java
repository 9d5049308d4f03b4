/*
 * Contract for outgoing packets: their raw bytes and that byte count.
 */
package za.co.selvevo.connect.itt.net.packets;

public interface Packet {
	byte[] getBytes2();

	int getLength();
}
