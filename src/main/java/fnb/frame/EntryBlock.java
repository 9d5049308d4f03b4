/*
 * Represents media blocks behind a 4-byte header holding a 15-bit session id and a 16-bit
 * big-endian offset. parseBlocks splits a received buffer into 33-byte payloads with rising
 * offsets, while the public constructor prepends the header to the given bytes for sending. Parsed
 * blocks hold only a payload and built ones only encoded bytes.
 */
package fnb.frame;

public class EntryBlock extends DelayedFrame {
	private static final String TAG = EntryBlock.class.getSimpleName();
	public final int sessionId;
	public final int offset;
	public final byte[] payload;
	public final byte[] encoded;
	public final long timestamp;

	private EntryBlock(final int sessionId, final byte[] payload, final int offset) {
		super(0L);
		this.timestamp = System.currentTimeMillis();
		this.sessionId = sessionId;
		this.offset = offset;
		this.payload = payload.clone();
		this.encoded = null;
	}

	public EntryBlock(final int sessionId, final byte[] lpcm, final int offset, byte nothing) {
		super(0L);
		this.timestamp = System.currentTimeMillis();
		this.sessionId = sessionId;
		this.offset = offset;
		this.payload = null;
		final byte[] encoded = new byte[4 + lpcm.length];
		// The top bit of byte 0 is cleared, so only 15 bits of the id survive: id 0x8123 encodes
		// as 0x01, 0x23.
		encoded[0] = (byte) (0x00 | (this.sessionId >>> 8 & 0x007f));
		encoded[1] = (byte) (this.sessionId & 0x00ff);
		encoded[2] = (byte) (this.offset >>> 8);
		encoded[3] = (byte) (this.offset & 0x00ff);
		System.arraycopy(lpcm, 0, encoded, 4, lpcm.length);
		this.encoded = encoded;
	}

	public static EntryBlock[] parseBlocks(final byte[] input, final int offset, final int length) {
		assert input != null : "Invalid byte array";
		assert offset >= 0 : "Invalid offset";
		assert offset + length <= input.length : "Invalid length";

		// Input shorter than the header yields null rather than an empty array, and bytes past the
		// last whole block are ignored: length 75 gives (75-4)/33 = 2 blocks at offsets n and
		// n+20.
		if (length >= 4) {
			final int sessionId = ((input[offset + 0] & 0x7f) << 8) + (input[offset + 1] & 0xff);
			int lpcmOffset = ((input[offset + 2] & 0xff) << 8) + (input[offset + 3] & 0xff);

			// fixed blocks of 33 bytes, each advancing the offset by 20
			final EntryBlock[] result = new EntryBlock[(length - 4) / 33];
			int cursor = offset + 4;
			int resultNext = 0;
			while (cursor + 33 <= offset + length) {
				final byte[] payload = new byte[33];
				System.arraycopy(input, cursor, payload, 0, 33);
				result[resultNext] = new EntryBlock(sessionId, payload, lpcmOffset);

				cursor += 33;
				lpcmOffset += 20;
				resultNext += 1;
			}

			return result;
		}

		return null;
	}
}
