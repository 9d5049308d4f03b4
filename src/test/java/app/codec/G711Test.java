/*
 * Encodes six known PCM samples with the A-law and µ-law codecs into 160-sample frames and checks
 * the first six output bytes. It then decodes them and checks the samples that come back. The rest
 * of each frame stays zero and is not compared.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class G711Test {

    @Test
    public void alawCodecEncodesAndDecodesKnownSamples() {
        short[] pcm = new short[160];
        short[] samples = {0, 8, -9, 1000, 32767, -32768};
        System.arraycopy(samples, 0, pcm, 0, samples.length);
        byte[] alaw = new byte[160];
        AlawCodec codec = new AlawCodec();
        codec.encode(pcm, alaw, 0);
        assertArrayEquals(new byte[]{(byte) 0xd5, (byte) 0xd5, 0x55, (byte) 0xfa, (byte) 0xaa, 0x2a},
                java.util.Arrays.copyOf(alaw, 6));
        short[] back = new short[160];
        codec.decode(alaw, back);
        // Companding loses precision, so the round trip gives nearby values rather than the
        // inputs: 1000 returns as 1008, and 0 as 8.
        assertArrayEquals(new short[]{8, 8, -8, 1008, 32256, -32256}, java.util.Arrays.copyOf(back, 6));
    }

    @Test
    public void ulawCodecEncodesAndDecodesKnownSamples() {
        short[] pcm = new short[160];
        short[] samples = {0, 100, -100, 1000, 32767, -32768};
        System.arraycopy(samples, 0, pcm, 0, samples.length);
        byte[] ulaw = new byte[160];
        UlawCodec codec = new UlawCodec();
        codec.encode(pcm, ulaw, 0);
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xf2, 0x72, (byte) 0xce, (byte) 0x80, 0x00},
                java.util.Arrays.copyOf(ulaw, 6));
        short[] back = new short[160];
        // The µ-law decoder is called as decodeAt with offset 0, unlike A-law's decode.
        codec.decodeAt(ulaw, 0, back);
        assertArrayEquals(new short[]{0, 104, -104, 988, 32124, -32124}, java.util.Arrays.copyOf(back, 6));
    }
}
