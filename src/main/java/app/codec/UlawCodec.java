/*
 * G.711 µ-law codec with a fixed 160-byte encoded frame. Conversion is delegated to G711, and open
 * and close do nothing. decodeAt copies 160 bytes starting at the offset and throws if fewer
 * remain, and decode and encode return 160 whatever the input length.
 */
package app.codec;

public class UlawCodec implements Codec {
    private static final String tag = UlawCodec.class.getSimpleName();

    @Override
    public final int getFrameSize() {
        return 160;
    }

    @Override
    public final int decodeAt(byte[] param, int offset, short[] result) {
        byte[] td = new byte[160];
        System.arraycopy(param, offset, td, 0, 160);
        return decode(td, result);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public int decode(byte[] ulawData, short[] pcmData) {
        G711.decodeUlaw(ulawData, pcmData);
        return 160;
    }

    @Override
    public int encode(short[] param, byte[] result, int offset) {
        G711.encodeUlaw(param, result);
        return 160;
    }
}
