/*
 * Collects the SDK's fixed values as fields of a package-private interface that declares no
 * methods, so code in com.pelvinex.cbp.sdk.constant, or a class implementing it, reads them by
 * name instead of repeating literals. Every field is implicitly public, static and final, so the
 * written modifiers change nothing. Scalar and String fields with constant initializers are
 * compile-time constants that javac copies into each class that reads them, so an edited value
 * reaches only classes recompiled afterwards. The byte arrays follow the scalars and are created
 * once when the interface is initialized, and every reader gets that same instance.
 */
package com.pelvinex.cbp.sdk.constant;

/**
 * Constant values of the SDK.
 */


interface SdkConstants
{

	/**
	 * 0x20 is 32, inside the byte range of -128 to 127, so the cast changes nothing; casts matter
	 * only for literals above 0x7F, such as CONST_008.
	 */
	public static final byte CONST_001 = (byte) 0x20;

	public static final byte CONST_002 = (byte) 0x10;

	public static final short CONST_003 = 4;

	public static final byte CONST_004 = 8;

	public static final byte CONST_005 = 4;

	public static final byte CONST_006 = 2;

	public static final byte CONST_007 = 1;

	/**
	 * (byte) 0x80 wraps to -128, so it never equals an unsigned reading of the same byte (b & 0xFF
	 * gives 128); compare byte with byte, or mask both sides.
	 */
	public static final byte CONST_008 = (byte) 0x80;

	public static final byte CONST_009 = (byte) 0x40;

	public static final short CONST_010 = 8;

	public static final byte CONST_011 = (byte) 0x20;

	public static final byte CONST_012 = (byte) 0x80;

	public static final byte CONST_013 = (byte) 0x40;

	public static final byte CONST_014 = (byte) 0x00;

	public static final byte CONST_015 = (byte) 0x00;

	public static final byte CONST_016 = (byte) 0x01;

	public static final byte CONST_017 = (byte) 0x10;

	public static final byte CONST_018 = (byte) 0x20;

	/**
	 * Typed int, not byte, though -16 is also what (byte) 0xF0 in CONST_063 holds; the two compare
	 * equal once the byte widens to int.
	 */
	public static final int CONST_019 = -16;

	public static final byte CONST_020 = (byte) 0x30;

	public static final short CONST_021 = 10;

	public static final byte CONST_022 = (byte) 0x40;

	public static final byte CONST_023 = (byte) 0x50;

	public static final byte CONST_024 = (byte) 0x02;

	public static final byte CONST_025 = (byte) 0x60;

	public static final byte CONST_026 = (byte) 0x70;

	public static final int CONST_027 = -17;

	public static final short CONST_028 = 19;

	public static final byte CONST_029 = 5;

	/**
	 * 0x0000FFFF is 65535, the largest unsigned 16-bit value, so it needs an int; a short stops at
	 * 32767. A short of -1 widened to int and ANDed with it gives 65535.
	 */
	public static final int CONST_030 = 0x0000FFFF;

	public static final byte CONST_031 = 6;

	public static final byte CONST_032 = (byte) 0x80;

	public static final byte CONST_033 = (byte) 0x80;

	/**
	 * 0x4000 is 16384, under the short maximum of 32767, so no cast is needed, unlike the 0x80xx
	 * values such as CONST_076.
	 */
	public static final short CONST_034 = 0x4000;

	public static final byte CONST_035 = 7;

	public static final byte CONST_036 = 0;

	public static final byte CONST_037 = 1;

	public static final byte CONST_038 = 9;

	public static final byte CONST_039 = 0x5F;

	/**
	 * 0x7F is 127, the largest byte value, so it is the highest hex literal that compiles into a
	 * byte without a cast.
	 */
	public static final byte CONST_040 = 0x7F;

	public static final short CONST_041 = 8192;

	public static final byte CONST_042 = 64;

	public static final byte CONST_043 = 0;

	public static final byte CONST_044 = 1;

	public static final byte CONST_045 = 2;

	public static final byte CONST_046 = 3;

	public static final byte CONST_047 = 32;

	public static final byte CONST_048 = 90;

	public static final byte CONST_049 = 4;

	public static final byte CONST_050 = 2;

	public static final byte CONST_051 = 3;
	
	public static final byte CONST_052 = 16;

	public static final byte CONST_053 = 8;

	public static final byte CONST_054 = (byte) 0x80;

	public static final byte CONST_055 = 4;

	/**
	 * The cast is redundant, since 256 already fits a short.
	 */
	public static final short CONST_056 = (short) 256;

	public static final int CONST_057 = 0;

	public static final byte CONST_058 = 13;

	public static final byte CONST_059 = (byte) 0x40;

	public static final byte CONST_060 = (byte) 0x6F;

	/**
	 * The leading zero makes this an octal literal: 02 is 2, but a literal such as 08, with a
	 * digit of 8 or 9 after the zero, would not compile.
	 */
	public static final byte CONST_061 = 02;

	public static final byte CONST_062 = (byte) 0x0E;

	/**
	 * (byte) 0xF0 is -16, the same number as the int CONST_019, so the two compare equal after
	 * widening.
	 */
	public static final byte CONST_063 = (byte) 0xF0;

	public static final byte CONST_064 = 0x1;

	public static final byte CONST_065 = (byte) 0x20;

	/**
	 * This and the other negative int fields take the values -1 through -17, each exactly once,
	 * from CONST_066 here to CONST_027 at -17; a new field given a value in that range would
	 * compare equal to an existing one.
	 */
	public static final int CONST_066 = -1;

	public static final byte CONST_067 = (byte) 0x80;

	public static final int CONST_068 = -2;

	public static final byte CONST_069 = (byte) 0x40;

	/**
	 * Typed int although the initializer is cast to byte: (byte) 0x10 is 16 and widens back to 16,
	 * so the cast has no effect on the stored value.
	 */
	public static final int CONST_070 = (byte) 0x10;

	/**
	 * 0xA5 is 165, past the byte maximum, so the cast is required and stores -91; CONST_077 and
	 * CONST_080 hold the same value.
	 */
	public static final byte CONST_071 = (byte) 0xA5;

	public static final short CONST_072 = (short) 0xA4;

	public static final int CONST_073 = -3;

	public static final byte CONST_074 = (byte) 0x10;

	public static final byte CONST_075 = (byte) 0x3F;

	/**
	 * 0x80A8 is 32936, above the short maximum of 32767, so the cast wraps it to 32936 - 65536 =
	 * -32600; CONST_076 & 0xFFFF gives 32936 back.
	 */
	public static final short CONST_076 = (short) 0x80A8;

	public static final byte CONST_077 = (byte) 0xA5;

	public static final short CONST_078 = (short) 0xB2;

	public static final byte CONST_079 = (byte) 0x99;

	public static final byte CONST_080 = (byte) 0xA5;

	public static final byte CONST_081 = 8;

	public static final byte CONST_082 = 0X00;

	public static final int CONST_083 = -4;

	public static final int CONST_084 = -5;

	public static final byte CONST_085 = (byte) 0x61;

	public static final byte CONST_086 = (byte) 0x40;

	public static final short CONST_087 = 24;

	public static final byte CONST_088 = (byte) 0x20;

	public static final byte CONST_089 = 0x20;

	public static final byte CONST_090 = (byte) 0x80;

	public static final byte CONST_091 = 0x4;

	public static final short CONST_092 = (short) 0x29;

	public static final byte CONST_093 = 0x00;
	
	public static final byte CONST_094 = (byte)0x10;

	public static final byte CONST_095 = (byte)0x08;

	public static final byte CONST_096 = (byte)0x04;

	public static final byte CONST_097 = (byte)0x02;

	public static final byte CONST_098 = (byte)0x80;

	public static final byte CONST_099 = (byte)0xC0;

	public static final byte CONST_100 = (byte)0x77;

	public static final byte CONST_101 = (byte) 0x00;

	public static final byte CONST_102 = (byte) 0x01;

	public static final byte CONST_103 = 0x1;

	/**
	 * 0x80E2 is 32994, so the cast stores 32994 - 65536 = -32542; read it back unsigned with &
	 * 0xFFFF.
	 */
	public static final short CONST_104 = (short) 0x80E2;

	public static final byte CONST_105 = (byte) 0x01;

	public static final byte CONST_106 = (byte) 0x02;

	public static final byte CONST_107 = 0x02;

	/**
	 * (byte) 0xFF is -1, equal to the int CONST_066 after widening, while 0xFF read unsigned is
	 * 255.
	 */
	public static final byte CONST_108 = (byte) 0xFF;

	public static final byte CONST_109 = (byte) 0x02;

	public static final byte CONST_110 = (byte) 0x03;

	public static final byte CONST_111 = (byte) 0x7F;

	public static final int CONST_112 = -6;

	public static final byte CONST_113 = 4;

	public static final byte CONST_114 = 1;

	public static final byte CONST_115 = (byte) 0x80;

	public static final byte CONST_116 = (byte) 0xCF;

	public static final byte CONST_117 = (byte) 0x3F;

	public static final byte CONST_118 = (byte) 0x00;

	public static final byte CONST_119 = (byte) 0x10;

	public static final byte CONST_120 = (byte) 0x20;

	public static final short CONST_121 = 12;

	public static final byte CONST_122 = 0x40;

	public static final byte CONST_123 = 0x30;

	/**
	 * Code that branches on a boolean constant gets that branch fixed when it is compiled, so
	 * flipping this value, or FLAG_129 and FLAG_137, takes effect only in classes rebuilt
	 * afterwards.
	 */
	public static final boolean FLAG_124 = false;

	public static final byte CONST_125 = 8;

	public static final byte CONST_126 = 4;

	public static final byte CONST_127 = 5;

	public static final byte CONST_128 = 2;

	public static final boolean FLAG_129 = false;

	public static final byte CONST_130 = (byte) 0x01;

	public static final byte CONST_131 = (byte) 0x80;

	public static final int CONST_132 = -7;

	public static final byte CONST_133 = 0x20;

	public static final byte CONST_134 = 0x00;

	public static final int CONST_135 = -8;

	/**
	 * 0x80CA is 32970, so the cast stores 32970 - 65536 = -32566.
	 */
	public static final short CONST_136 = (short) 0x80CA;

	public static final boolean FLAG_137 = true;

	public static final byte CONST_138 = 1;

	public static final int CONST_139 = -9;

	public static final int CONST_140 = -10;

	public static final short CONST_141 = 8;

	/**
	 * A one-character String, not a char, so compare it with equals; == holds only when both sides
	 * are the same instance, as two literals are but a String built at run time need not be.
	 */
	public static final String TEXT_142 = "M";

	public static final byte CONST_143 = 0x40;

	/**
	 * The cast is redundant: 0x04DA is 1242, well inside the short range, unlike the 0x80xx
	 * values.
	 */
	public static final short CONST_144 = (short) 0x04DA;

	/**
	 * Aliases CONST_024, so it is 0x02 and follows any edit to CONST_024 at compile time; the cast
	 * adds nothing, since CONST_024 is already a byte.
	 */
	public static final byte CONST_145 = (byte) CONST_024;

	public static final int CONST_146 = -11;

	public static final byte CONST_147 = (byte) 0xA0;

	public static final byte CONST_148 = 0x20;

	public static final byte CONST_149 = 0x10;

	public static final String TEXT_150 = "Q";

	public static final String TEXT_151 = "S";

	public static final String TEXT_152 = "I";

	/**
	 * Most digit strings here are four characters, but TEXT_175 and TEXT_176 have five and
	 * TEXT_192 eight, so a fixed four-character width does not hold for all of them.
	 */
	public static final String TEXT_153 = "0204";

	public static final byte CONST_154 = 8;

	public static final byte CONST_155 = 4;

	public static final String TEXT_156 = "0203";

	public static final String TEXT_157 = "0202";

	public static final String TEXT_158 = "9117";

	public static final String TEXT_159 = "8001";

	public static final String TEXT_160 = "8000";

	public static final String TEXT_161 = "3001";

	public static final String TEXT_162 = "0103";

	public static final String TEXT_163 = "9115";

	public static final String TEXT_164 = "0101";

	public static final byte CONST_165 = 3;

	public static final byte CONST_166 = (byte) 0x09;

	public static final byte CONST_167 = (byte) 0x00;

	public static final byte CONST_168 = (byte) 0x10;

	public static final byte CONST_169 = (byte) 0x02;

	public static final byte CONST_170 = (byte) 0x01;

	public static final byte CONST_171 = (byte) 0x08;

	public static final byte CONST_172 = (byte) 0x04;

	public static final String TEXT_173 = "9206";

	public static final byte CONST_174 = (byte) 0x01;

	/**
	 * Shares its first four characters with TEXT_176 and differs from it only in the last digit.
	 */
	public static final String TEXT_175 = "91031";

	public static final String TEXT_176 = "91032";

	/**
	 * 0x80EF is 33007, so the cast stores 33007 - 65536 = -32529.
	 */
	public static final short CONST_177 = (short) 0x80EF;

	public static final byte CONST_178 = (byte) 0x02;

	public static final byte CONST_179 = (byte) 0x80;

	public static final byte CONST_180 = 0x01;

	public static final byte CONST_181 = (byte) 0x80;

	public static final byte CONST_182 = (byte) 0x40;

	public static final byte CONST_183 = (byte) 0X20;

	public static final byte CONST_184 = (byte) 0x02;

	public static final byte CONST_185 = 32;

	public static final byte CONST_186 = 4;

	public static final String TEXT_187 = "9102";

	public static final byte CONST_188 = (byte) 0x10;

	public static final byte CONST_189 = (byte) 0x03;

	public static final byte CONST_190 = (byte) 0x08;

	public static final short CONST_191 = (short)0x06;

	/**
	 * Eight '0' characters as text, so its length is 8 chars, not 8 bytes, and converting it to
	 * bytes gives the character codes rather than zero bytes.
	 */
	public static final String TEXT_192 = "00000000";
	
	public static final short CONST_193 = 8;
	
	public static final short CONST_194 = 0;
	
	public static final int CONST_195 = -12;
	
	public static final short CONST_196 = 10;
	
	public static final short CONST_197 = 26;
	
	public static final short CONST_198 = 1;
	
	public static final short CONST_199 = 31;
	
	public static final byte CONST_200 = (byte)0x07;
	
	public static final int CONST_201 = -13;
	
	public static final byte CONST_202 = (byte)0;
	
	public static final int CONST_203 = -14;
	
	public static final short CONST_204 = (short)2;
	
	public static final byte CONST_205 = (byte)1;
	
	public static final byte CONST_206 = (byte)2;
	
	public static final int CONST_207 = -15;

	public static final short CONST_208 = (short)3;
	
	public static final byte CONST_209 = (byte)3;
	
	public static final byte CONST_210 = (byte)0x80;
	
	// ASCII "201014 VCPCS 1.5.0"
	public static final byte[] BYTES_001 = new byte[]
	{ 0X32, 0X30, 0X31, 0X30, 0X31, 0X34, 0X20, 0X56, 0X43, 0X50, 0X43, 0X53, 0X20, 0X31, 0X2E, 0X35, 0X2E, 0X30 };

	public static final byte[] BYTES_002 = new byte[]
	{ (byte) 0x01, (byte) 0x01 };

	public static final short CONST_211 = 0;

	public static final short CONST_212 = 4;

	/**
	 * BYTES_003 through BYTES_006 are each eight bytes long and differ only in the last byte:
	 * 0x01, 0x02, 0xF1 and 0x00.
	 */
	public static final byte[] BYTES_003 = new byte[]
	{ (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01 };

	public static final byte[] BYTES_004 = new byte[]
	{ (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x02 };

	/**
	 * The last byte is -15 as a Java byte, so a signed byte-by-byte comparison sorts this array
	 * below BYTES_003 and BYTES_004, while an unsigned one sorts it above them.
	 */
	public static final byte[] BYTES_005 = new byte[]
	{ (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,  (byte)0xF1 };

	public static final byte[] BYTES_006 = new byte[]
	{ (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

	public static final short CONST_213 = 5;

	/**
	 * CONST_214, CONST_215, CONST_216, CONST_217, CONST_219 and CONST_221 each have exactly one
	 * bit set, and no two share it, so OR-ing any of them together keeps every one testable with
	 * &.
	 */
	public static final byte CONST_214 = (byte) 0x40;

	public static final byte CONST_215 = (byte) 0x20;

	public static final byte CONST_216 = (byte) 0x04;

	public static final byte CONST_217 = (byte) 0x10;

	public static final short CONST_218 = (short) 1;

	public static final byte CONST_219 = (byte) 0x80;

	public static final short CONST_220 = (short) 2;

	public static final byte CONST_221 = (byte) 0x08;

	public static final short CONST_222 = (short) 3;

	// SELECT command APDU for "2PAY.SYS.DDF01"
	   public static final byte[] BYTES_007 = new byte[] {
		      
		    	0x00, (byte) 0xA4, 0x04, 
		    	(byte) 0x00, 0x0E, 0x32, 0x50, 0x41, 0x59,
		    	0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 
		    	0x46, 0x30, 0x31, 0x00};

	// ISO 7816 status words
	public static final byte[] SW_SUCCESS = new byte[]
	{ (byte) 0x90, (byte) 0x00 };

	/**
	 * Each status word is a separate two-element array, and arrays use identity for ==, equals and
	 * hashCode, so check a response with Arrays.equals or by comparing its two bytes.
	 */
	public static final byte[] SW_WRONG_LENGTH = new byte[]
	{ (byte) 0x67, (byte) 0x00 };

	public static final byte[] SW_SECURITY_STATUS_NOT_SATISFIED = new byte[]
	{ (byte) 0x69, (byte) 0x82 };

	public static final byte[] SW_CONDITIONS_NOT_SATISFIED = new byte[]
	{ (byte) 0x69, (byte) 0x85 };

	public static final byte[] SW_COMMAND_NOT_ALLOWED = new byte[]
	{ (byte) 0x69, (byte) 0x86 };

	public static final byte[] SW_DATA_INVALID = new byte[]
	{ (byte) 0x69, (byte) 0x84 };

	public static final byte[] SW_WRONG_DATA = new byte[]
	{ (byte) 0x6A, (byte) 0x80 };

	public static final byte[] SW_FUNC_NOT_SUPPORTED = new byte[]
	{ (byte) 0x6A, (byte) 0x81 };

	public static final byte[] SW_RECORD_NOT_FOUND = new byte[]
	{ (byte) 0x6A, (byte) 0x83 };

	public static final byte[] SW_INCORRECT_P1P2 = new byte[]
	{ (byte) 0x6A, (byte) 0x86 };

	public static final byte[] SW_INS_NOT_SUPPORTED = new byte[]
	{ (byte) 0x6D, (byte) 0x00 };

	public static final byte[] SW_CLA_NOT_SUPPORTED = new byte[]
	{ (byte) 0x6E, (byte) 0x00 };

	public static final byte[] SW_UNKNOWN = new byte[]
	{ (byte) 0x6F, (byte) 0x00 };

	public static final byte[] SW_FILE_NOT_FOUND = new byte[]
	{ (byte) 0x6A, (byte) 0x82 };

	public static final byte[] SW_WARNING_STATE_CHANGED = new byte[]
	{ (byte) 0x63, (byte) 0x00 };

	public static final byte[] SW_SM_DATA_MISSING = new byte[]
	{ (byte) 0x69, (byte) 0x87 };

	public static final byte[] SW_SM_DATA_INCORRECT = new byte[]
	{ (byte) 0x69, (byte) 0x88 };

	public static final byte[] SW_SELECTED_FILE_DEACTIVATED = new byte[]
	{ (byte) 0x62, (byte) 0x83 };

	public static final byte[] SW_REFERENCED_DATA_NOT_FOUND = new byte[]
	{ (byte) 0x6A, (byte) 0x88 };

	/**
	 * Holds the same two bytes as SW_REFERENCED_DATA_NOT_FOUND but is a separate array, so ==
	 * between them is false while Arrays.equals is true.
	 */
	public static final byte[] SW_DATA_NOT_FOUND = new byte[]
	{ (byte) 0x6A, (byte) 0x88 };

	// FCI issuer discretionary data tag
	public static final byte[] TAG_FCI_ISSUER_DISCRETIONARY_DATA = new byte[]
	{ (byte) 0xBF, (byte) 0x0C };

}
