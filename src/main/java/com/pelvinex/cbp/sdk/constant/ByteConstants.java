/*
 * Holds shared static byte arrays: four are preset to fixed byte values and the rest start as
 * null. Because every field is protected, static and not final, package code and subclasses can
 * reassign any slot or change an array's contents, and all other readers then see that change.
 */
package com.pelvinex.cbp.sdk.constant;

public class ByteConstants implements SdkConstants {
	
	/**
	 * The preset arrays are neither final nor copied when read, so writing into one changes its
	 * bytes for every user of this class.
	 */
	protected static byte[] presetBytes1 = new byte[] { 0x6F };

	protected static byte[] presetBytes2 = new byte[] { -91 }; // 0xA5

	protected static byte[] presetBytes3 = new byte[] { -65, 12 }; // 0xBF0C
	
	protected static byte[] presetBytes4 = new byte[] { 0x61 };

	/**
	 * This slot and all that follow start as null, so code that reads them must handle null until
	 * something assigns an array.
	 */
	protected static byte[] cachedBytes5 = null;

	protected static byte[] cachedBytes6 = null;

	protected static byte[] cachedBytes7 = null;

	protected static byte[] cachedBytes8 = null;

	protected static byte[] cachedBytes9 = null;

	protected static byte[] cachedBytes10 = null;

	protected static byte[] cachedBytes11 = null;

	protected static byte[] cachedBytes12 = null;

	protected static byte[] cachedBytes13 = null;

	protected static byte[] cachedBytes14 = null;

	protected static byte[] cachedBytes15 = null;

	protected static byte[] cachedBytes16 = null;

	protected static byte[] cachedBytes17 = null;

	protected static byte[] cachedBytes18 = null;

	protected static byte[] cachedBytes19 = null;

	protected static byte[] cachedBytes20 = null;

	protected static byte[] cachedBytes21 = null;

	protected static byte[] cachedBytes22 = null;

	protected static byte[] cachedBytes23 = null;

	protected static byte[] cachedBytes24 = null;

	protected static byte[] cachedBytes25 = null;

	protected static byte[] cachedBytes26 = null;

	protected static byte[] cachedBytes27 = null;

	protected static byte[] cachedBytes28 = null;

	protected static byte[] cachedBytes29 = null;

	protected static byte[] cachedBytes30 = null;

	protected static byte[] cachedBytes31 = null;

	protected static byte[] cachedBytes32 = null;

	protected static byte[] cachedBytes33 = null;

	protected static byte[] cachedBytes34 = null;

	protected static byte[] cachedBytes35 = null;

	protected static byte[] cachedBytes36 = null;

	protected static byte[] cachedBytes37 = null;
}
