/*
 * Converts audio frames between encoded bytes and 16-bit PCM samples, with open and close called
 * around use.
 */
package app.codec;

public interface Codec {
    public abstract int getFrameSize();

    public abstract int decodeAt(byte[] param, int frameOffset, short[] frameBuffer);

    public abstract void close();

    public abstract int decode(byte[] param, short[] frameBuffer);

    public abstract int encode(short[] param, byte[] frameBuffer, int frameIndex);

    public abstract void open();

}
