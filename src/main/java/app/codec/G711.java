/*
 * Converts between 16-bit linear PCM samples and 8-bit G.711 codes, for A-law and for µ-law; each
 * call fills the caller's out array and keeps no state. Both encoders take the sign, clip the
 * magnitude and use segment to find the 3-bit segment, then keep four mantissa bits. The decoders
 * rebuild the magnitude from segment and mantissa and apply the sign.
 */
package app.codec;

/**
 * ITU-T G.711 A-law and µ-law conversion between 16-bit linear PCM and 8-bit codes, one frame at a
 * time (as many samples as the shorter array holds).
 */
public final class G711 {
    /**
     * Added before µ-law encoding and taken off again in decodeUlaw; 0x84 is 132.
     */
    private static final int BIAS = 0x84;
    /**
     * Largest µ-law magnitude that still fits 15 bits once BIAS is added: 32635 + 132 = 32767.
     */
    private static final int CLIP = 32635;

    public static void decodeAlaw(byte[] in, short[] out) {
        int n = Math.min(in.length, out.length);
        for (int i = 0; i < n; i++) {
            // Example: code 0xD5 gives a = 0x80, so the sign bit is set, segment and mantissa are
            // 0, and the result is +8.
            int a = (in[i] ^ 0x55) & 0xff;
            int t = (a & 0x0f) << 4;
            int seg = (a & 0x70) >> 4;
            if (seg == 0) {
                t += 8;
            } else {
                t = (t + 0x108) << (seg - 1);
            }
            out[i] = (short) ((a & 0x80) != 0 ? t : -t);
        }
    }

    public static void encodeAlaw(short[] in, byte[] out) {
        int n = Math.min(in.length, out.length);
        for (int i = 0; i < n; i++) {
            int pcm = in[i];
            int mask = 0xd5;
            if (pcm < 0) {
                // Subtracting one maps -32768 to 32767 without overflow.
                pcm = -pcm - 1;
                mask = 0x55;
            }
            if (pcm > 32767) {
                pcm = 32767;
            }
            // Example: pcm 1000 gives 1000 >> 7 = 7, segment 2 and mantissa 15, so the code is
            // 0x2F ^ 0xD5 = 0xFA, which decodes to 1008.
            int seg = segment(pcm >> 7);
            int aval = seg << 4;
            aval |= (seg < 2) ? (pcm >> 4) & 0x0f : (pcm >> (seg + 3)) & 0x0f;
            out[i] = (byte) (aval ^ mask);
        }
    }

    public static void decodeUlaw(byte[] in, short[] out) {
        int n = Math.min(in.length, out.length);
        for (int i = 0; i < n; i++) {
            int u = ~in[i] & 0xff;
            int t = (((u & 0x0f) << 3) + BIAS) << ((u & 0x70) >> 4);
            out[i] = (short) ((u & 0x80) != 0 ? BIAS - t : t - BIAS);
        }
    }

    public static void encodeUlaw(short[] in, byte[] out) {
        int n = Math.min(in.length, out.length);
        for (int i = 0; i < n; i++) {
            int pcm = in[i];
            int mask = 0xff;
            if (pcm < 0) {
                pcm = -pcm;
                mask = 0x7f;
            }
            if (pcm > CLIP) {
                pcm = CLIP;
            }
            // Example: pcm 0 becomes 132, which gives segment 0 and mantissa 0, so the code is
            // 0xFF; decodeUlaw turns 0xFF back into 0.
            pcm += BIAS;
            int seg = segment(pcm >> 7);
            out[i] = (byte) (((seg << 4) | ((pcm >> (seg + 3)) & 0x0f)) ^ mask);
        }
    }

    /** Position of the highest set bit of v (0 to 7), v below 256. */
    private static int segment(int v) {
        int seg = 0;
        while (v > 1 && seg < 7) {
            v >>= 1;
            seg++;
        }
        return seg;
    }
}
