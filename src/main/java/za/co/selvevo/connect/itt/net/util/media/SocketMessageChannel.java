/*
 * Frames DataPacket records over a socket. readPacket parses one packet from a DataInputStream
 * that wraps the socket's input and is created once at construction. writePacket serialises one
 * packet in memory and writes it to the socket's output. Both methods use the same field order and
 * big-endian encoding, so a packet written by one end can be read by the other.
 */
package za.co.selvevo.connect.itt.net.util.media;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class SocketMessageChannel implements PacketChannel {

    /** Class variables constant */
    private static final String TAG = SocketMessageChannel.class.getSimpleName();

    private Socket socket;
    private DataInputStream input;

    public SocketMessageChannel(Socket socket) throws IOException {
        this.socket = socket;
        input = new DataInputStream(socket.getInputStream());
    }

    @Override
    public final DataPacket readPacket() throws IOException {
        // read returns -1 at end of stream and that value is stored as the status; the readLong
        // that follows then throws EOFException.
        DataPacket packet = new DataPacket();

        // read status
        packet.status = input.read();

        // read length
        packet.length = input.readLong();

        // read offset
        packet.offset = input.readLong();

        // read checksum
        int checksumLength = input.readInt();
        // Checksum, key and media type share one layout: a big-endian int byte count, then that
        // many ISO-8859-1 bytes, one byte per character.
        byte[] checksumBuffer = readBytes(checksumLength);
        packet.checksum = new String(checksumBuffer, "ISO-8859-1");

        // read key
        int keyLength = input.readInt();
        byte[] keyBuffer = readBytes(keyLength);
        packet.key = new String(keyBuffer, "ISO-8859-1");

        // read media type
        int mediaTypeLength = input.readInt();
        byte[] mediaTypeBuffer = readBytes(mediaTypeLength);
        packet.mediaType = new String(mediaTypeBuffer, "ISO-8859-1");

        // only status 0 carries a data payload
        if(packet.status == 0) {
            // read data
            int dataLength = input.readInt();
            byte[] data = readBytes(dataLength);
            packet.data = data;
        }

        return packet;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, since a single read may return fewer.
     * For length 20000 the loop runs at least three times, and length 0 returns an empty array
     * without reading.
     */
    private byte[] readBytes(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid field length: " + length);
        }
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int read = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }

    @Override
    public final void writePacket(DataPacket datapacket) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        // write(int) keeps only the low 8 bits of status, matching the single byte that readPacket
        // reads.
        dataOutputStream.write(datapacket.status); // status
        dataOutputStream.writeLong(datapacket.length); // length
        dataOutputStream.writeLong(datapacket.offset); // offset
        // A null checksum, key or media type, or null data with status 0, throws
        // NullPointerException before anything reaches the socket.
        dataOutputStream.writeInt(datapacket.checksum.getBytes("ISO-8859-1").length); // checksum length
        dataOutputStream.write(datapacket.checksum.getBytes("ISO-8859-1")); // checksum
        dataOutputStream.writeInt(datapacket.key.getBytes("ISO-8859-1").length); // key length
        dataOutputStream.write(datapacket.key.getBytes("ISO-8859-1")); // key
        dataOutputStream.writeInt(datapacket.mediaType.getBytes("ISO-8859-1").length); // media type length
        dataOutputStream.write(datapacket.mediaType.getBytes("ISO-8859-1")); // media type

        if(datapacket.status == 0) {
            dataOutputStream.writeInt(datapacket.data.length); // data length
            dataOutputStream.write(datapacket.data); // data
        }

        dataOutputStream.close();
        byteArrayOutputStream.close();

        // The whole packet is built in memory and sent with one write, so a failure while encoding
        // sends nothing.
        socket.getOutputStream().write(byteArrayOutputStream.toByteArray());
    }
}
