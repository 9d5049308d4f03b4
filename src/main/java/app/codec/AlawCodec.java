/*
 * G.711 A-law codec with a fixed 160-byte encoded frame. Conversion is delegated to G711, and open
 * and close do nothing. decodeAt copies 160 bytes starting at the offset and throws if fewer
 * remain, and decode and encode return 160 whatever the input length.
 */
package app.codec;

public class AlawCodec implements Codec {
    private static final String tag = AlawCodec.class.getSimpleName();

    @Override
    public final int getFrameSize() {
        return 160;
    }

    @Override
    public final int decodeAt(byte[] param, int offset, short[] result) {
        byte[] tmp = new byte[160];
        System.arraycopy(param, offset, tmp, 0, 160);
        return decode(tmp, result);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public int decode(byte[] alawData, short[] pcmData) {
        G711.decodeAlaw(alawData, pcmData);
        return 160;
    }

    @Override
    public int encode(short[] param, byte[] result, int offset) {
        G711.encodeAlaw(param, result);
        return 160;
    }
}
