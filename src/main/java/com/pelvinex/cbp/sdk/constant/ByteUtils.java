package com.pelvinex.cbp.sdk.constant;

import com.pelvinex.cbp.external.common.Hex;

import java.util.Locale;
import java.util.StringTokenizer;

class ByteUtils implements SdkConstants {
	
	/**
	 * logger object name
	 */
	private final static String TAG = ByteUtils.class.getSimpleName();

	/**
	 * byte value of 0
	 */
	public final static byte ZERO_BYTE = 0;

	/**
	 * byte value of 1
	 */
	public final static byte ONE_BYTE = 1;

	public static void emptyLog(String TAG2, byte[] arqc, String string, int length) {
	}

	/**
	 * Converts a big-endian byte array to a "long" value.
	 */
	public static long bytesToLong(byte[] a){
	    return bytesToLong(a, 0, a.length);
	}

	/**
	 * Converts length big-endian bytes of the array, starting at offset,
	 * to a "long" value.
	 */
	public static long bytesToLong(byte[] a, int offset, int length){
	    // Walks from the last byte back, so the first byte is most significant: {0x01, 0x02} gives
	    // 258. More than 8 bytes shift the leading ones out.
	    long n = 0, multiplier = 1;
	    for (int i = offset + length - 1; i >= offset; --i) {
	        n += (a[i] & 0xFFL) * multiplier;
	        multiplier = multiplier << 8;
	    }
	    return n;
	}
	
    private static int MASK = 0xfd;
    
    /**
     * Converts a given 16 bit integer to hexadecimal string.
     * 
     * Example:  val of Short 340 will be converted to "0154" instead of java
     * provided "154"
     * 
     * @param val value to be converted
     * @return String value 
     */
    public static String intToHexString(int val) {

        StringBuffer strB = new StringBuffer();
    
        // Keeps 16 bits. If the high byte is 0xFF, only the low byte is kept: -2 gives 0xFFFE,
        // then 0xFE, printed "FE".
        int newVal = 0xffff & val;
    
        if( (newVal  & 0xff00) == 0xff00 ) {
            newVal &= 0x00ff;
        }
    
        if ((newVal > 0x100) && (newVal < 0x10)) {
            strB.append( buildTableString( 0, 0, ONE_BYTE ).intern() );
        } else if ((newVal > 0xff) && (newVal < 0x1000)) {
            // leading "0" for three hex digits
            strB.append( buildTableString( 0, 0, ONE_BYTE ).intern() );
        }
    
        // Only three-digit values get a leading "0": 340 (0x154) gives "0154", while 0x0A gives
        // "A".
        return strB.append( Integer.toHexString( newVal ).toUpperCase( Locale.US ) ).toString();
    }

    static private final byte[] TABLE = {(byte)0x14,(byte)0xD9,(byte)0x3D,(byte)0xE1};
    
    // builds a short string from TABLE; (0, 0, 0) gives " " and (0, 0, 1) gives "0"
    private static String buildTableString(int offset_op1, int offset_op2, int constant) {
        int c1 = (constant << 4) + 0x20;
        byte[] table = TABLE;
        int o1 = 3 - offset_op1 * 3;
        int o2 = 1 - (3 * offset_op2);
        byte[] b = new byte[o2];
        int last = b.length-1;
        int index = 0;
        if(table==null) {
            c1 = last + c1;
        }
    
        while (true) {
            b[index]= (byte)c1;
            o1++;
            if (index == last) {
                return new String(b,0);
            }
            index++;
            c1 += table[o1];
        }
    }

	public static String bytesToHexString(byte[] data, int offset, int len, String hextable){
	    String ret = "";
	    if(data != null){
	        // Create a StringBuffer large enough to hold the results.
	        StringBuffer retBfr = new StringBuffer(len);
	        for (int i = 0; i < len; i++) {
	            String current = Integer.toHexString(data[i+offset]&0xff);
	            // add extra zero since usually a pair
	            if(current.length() == 1) {
	                current = "0" + current;
	            }
	            retBfr.append(current.toUpperCase(Locale.US) + hextable);
	        }
	        ret = retBfr.toString();
	        
	    }
	    return ret;        
	}	

    
    public final static short bytePairToShort(byte hiByte, byte loByte) {
        // The low byte is masked so its sign does not spread into the high byte: (0x01, 0xFF)
        // gives 0x01FF = 511.
        return (short) ((((short) hiByte << 8)) + ((short) ((short) loByte & 0x00ff)));
    }

    public final static short readShort(byte buffer[], short offset) {
        return bytePairToShort(buffer[offset], buffer[(short) (offset + 1)]);
    }

    /**
     * Big-endian write; returns the offset just past the two bytes written.
     */
    public final static short writeShort(byte buffer[], short offset, short value) {
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;

        return (short) (offset + 2);
    }
    
    /**
     * Tag of the TLV header last parsed by parseTlvLength.
     */
    private static short lastTagValue; 
    
    /**
     * Value length of the TLV header last parsed by parseTlvLength.
     */
    private static short lastTagLength; 

	public static short findTagOffsets(byte[] sourceBytes, short sourceOffset, short sourceLength,
                    short[] tagValues, short[] tagOffsets, short destOffset) {
		/*
		 * Scans the TLV headers in sourceBytes from sourceOffset over
		 * sourceLength bytes. For each entry of tagValues that is found, the
		 * offset counted from destOffset is written to tagOffsets at the same
		 * index. Returns the sum of the lengths in the scanned range.
		 */
		short	lenbyte;
		short	headerLength;
	 	short	currentTagValue;
		short	start = sourceOffset;
		// The range holds tag-length pairs with no values, since each step advances only by the
		// header size.
		short end = (short) (sourceOffset + sourceLength);
		short relativeTagOffset = destOffset;
	
		/* get the total size needed */
 		lenbyte = sumTagLengths(sourceBytes, sourceOffset, sourceLength);
 		// A total above 127 needs a two-byte length field, so every offset moves down by one.
 		if (lenbyte > 0x7f) {
 			relativeTagOffset = (short)(relativeTagOffset + 1);	// L takes more than 1 byte
 		}
		for (short i = start; i < end; i = (short) (i + headerLength)) {
	
	 		headerLength = parseTlvLength(sourceBytes, i );
	 		
			for (short tagValuesIndex = 0; tagValuesIndex < tagValues.length; tagValuesIndex++) {
	
	 			currentTagValue = tagValues[tagValuesIndex];
			    if (lastTagValue == currentTagValue) {
	
	 				tagOffsets[tagValuesIndex] = relativeTagOffset;
	 				break;
	 			}
			}
			// Offsets add up the value lengths, giving where each value would sit if the values
			// were placed one after another.
			relativeTagOffset = (short) (relativeTagOffset + lastTagLength);
		}
		return lenbyte;
	}

	/**
	 * Parses the TLV header at offset, skipping 0x00 and 0xFF fillers.
	 * Stores the tag in tagAndLength[0] and the value length in
	 * tagAndLength[1].
	 * 
	 * @return number of bytes from offset up to the start of the value
	 */
	public static short parseTlvHeader(byte[] bytes, short offset, short[] tagAndLength) {
		short start = offset;
		// Leading 0x00 and 0xFF bytes are skipped; the returned size counts them too.
		while (bytes[start] == 0 || bytes[start] == (byte) 0xFF) {
			start++;
		}
		short lengthOffset = start;
		// tag can be multi-byte
		if ((bytes[start] & 0x1F) == 0x1F) {
			do {
				lengthOffset++;
			} while ((bytes[lengthOffset] & 0x80) == 0x80);
		}
		lengthOffset++;
		short tagSize = (short) (lengthOffset - start);
		// A tag longer than two bytes leaves tagAndLength[0] unchanged.
		if (tagSize == 1) {
			tagAndLength[0] = (short) (bytes[start] & 0xff);
		} else if (tagSize == 2) {
			tagAndLength[0] = (short) ((((short) (bytes[start] & 0xff)) << 8)
					+ ((short) (bytes[(short) (start + 1)] & 0xff)));
		}
		tagAndLength[1] = 0;
		short pos = lengthOffset;
		if ((bytes[lengthOffset] & 0x80) == 0) {
			tagAndLength[1] = bytes[lengthOffset];
		} else {
			// long form: low bits give the number of length bytes
			short lengthBytes = (short) (bytes[lengthOffset] & 0x7F);
			while (lengthBytes > 0) {
				pos++;
				tagAndLength[1] = (short) ((bytes[pos] & 0xFF) + tagAndLength[1]);
				if (lengthBytes > 1) {
					tagAndLength[1] <<= 8;
				}
				lengthBytes--;
			}
		}
		pos++;
		return (short) (pos - offset);
	}
	
	public static void copyBytes(byte[] srcData, short srcOffset, byte[] destData, short destOffset, short length){
		for (int i = 0; i < length; i++) {
			destData[destOffset + i] = srcData[srcOffset + i];
		}
	}
    
	static boolean prefixMatches(byte[] a, int offset, byte[] b, int b_offset) {
	    // A null pattern matches anything; a null target matches nothing except a null pattern.
	    if(a==null) return true;
	    if(b==null) return false;
	    for(int i=offset;i<a.length;i++,b_offset++){
	        if(b[b_offset]!=a[i])return false;
	    }
	    return true;
	}
    
	static boolean regionMatches(byte[] a,int offset,byte[] b,int b_offset, int length) {
	    if(a==null) return true;
	    if(b==null) return false;
	    for(int i=offset;i<offset + length;i++,b_offset++)
	        if(b[b_offset]!=a[i]) return false;
	    return true;
	}
	
	public static boolean addBcdNumbers(byte[] bcd1, byte[] bcd2, byte[] res) {
		byte carry = 0;
		for (short i = 11; i >= 0; i--) {
			int sum = bcd1[i] + bcd2[i];
			sum = sum + (carry > 9 ? 1 : 0);
			carry = (byte) sum;
			res[i] = (byte) (carry - (carry > 9 ? 10 : 0));
		}
		return (carry <= 9) ? true : false;
	}
	
	// extract delimited hex tokens from input and convert into byte array
	public static byte[] hexTokensToBytes(String input) {
		if (input == null) return null;
		// Splits on whitespace and reads each token as base 16. Only the low 8 bits are kept: "1A
		// 2B" gives {0x1A, 0x2B}.
		StringTokenizer st = new StringTokenizer(input);
		byte[] results = new byte[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()) {
			String value = st.nextToken();
			int hex = Integer.parseInt(value, 16);
			results[index++] = (byte) (Integer.valueOf(hex).byteValue() & 0xFF);
		}
		return results;
	}

	public static byte[] parseHexBytes(String input, String delimeter) {
		int index = 0;
		if (input == null)
			return null;
		byte[] results = new byte[input.length() / 2];

		// With a non-empty delimiter, the input is split on whitespace by hexTokensToBytes, and
		// the delimiter text is not used.
		if(delimeter.equals("")){
			for (int i = 0; i < input.length(); i += 2) {
				results[index++]=(byte)Integer.parseInt(input.substring(i, i + 2), 16);
			}
		}
		else {
			results = hexTokensToBytes(input);
		}

		return results;
	}
	
	public static byte[] parseHexBytesRadix(String input, String delimeter, int radix) {
		int index = 0;
		if (input == null)
			return null;
		byte[] results = new byte[input.length() / 2];

		if(delimeter.equals("")){
			for (int i = 0; i < input.length(); i += 2) {
				results[index++]=(byte)Integer.parseInt(input.substring(i, i + 2), radix);
			}
		}
		else {
			results = hexTokensToBytes(input);
		}

		return results;
	}
	
	public static byte[] xorBytes(byte[] a, byte[] b) {
		// The result has the length of a, so b must be at least that long.
		byte[] result = new byte[a.length];
		for (int i = 0; i < a.length; i = (short)(i + 1)) {
			result[i] = (byte) (a[i] ^ b[i]);
		}
		return result;
	}

	/**
	 * @param bytes : byte array of data 
	 * @return Hex String 
	 */
	public static String bytesToHex(byte[] bytes) {
		return bytes == null ? "" : bytesToHexString(bytes, 0, bytes.length, buildTableString( 0, 0, 0 ).intern());
	}
	
	/**
	 * Converts bytes to text: printable bytes (32 to 125) become their ASCII
	 * character, all others a two-digit hex value.
	 * @param data - byte array of the data to be converted 
	 * @param offset - offset from where the input (byte) is starting 
	 * @param len - length of byte which needs to be converted 
	 * @param hextable - separator appended after each converted byte
	 * @return String
	 */
	static String bytesToPrintable(byte[] data, int offset, int len, String hextable) {
		String ret = "";
		if (data != null) {
			// Create a StringBuffer large enough to hold the results.
			StringBuffer retBfr = new StringBuffer(len);
			for (int i = 0; i < len; i++) {
				String current;
				// Bytes are signed, so 0x80 to 0xFF fail this check and are written as hex.
				if(data[i + offset] >= 32 && data[i + offset] <= 125)
					// Cast gently done to char, the ASCII value will be returned
					current = String.valueOf((char)(data[i + offset] & 0xFF));
				else {
					// non-printable bytes are written as hex
					current = Integer.toHexString(data[i + offset] & 0xff).toUpperCase();
					// add extra zero since usually a pair					
					if (current.length() == 1) {
						current = "0" + current;
					}
				}
				retBfr.append(current + hextable);
			}
			ret = retBfr.toString();
		}
		return ret;
	}
	
	/**
	 * Gets the unsigned value of a signed byte at specified offset.
	 * 
	 * @return the unsigned value as a short.
	 */
	public static short unsignedByteAt(byte[] bytes, short offset) {
		return (short) (bytes[offset] & 0xff);
	}

	/**
	 * Returns the sum of the TLV lengths found by walking the TLV headers
	 * in the given range.
	 * 
	 * @param bytes
	 *            byte array for searching the lengths of TLV tags
	 * @param offset
	 *            offset in given byte array to start searching
	 * @param totalLength
	 *            total length of the tags in the given byte array
	 * @return total value of the tag lengths
	 */
	public static short sumTagLengths(byte[] bytes, short offset, short totalLength){
		short length = 0;
		short start = offset;
		short end = (short) (offset + totalLength);
		short headerLength;

		// Each step advances by the header size only, as in findTagOffsets. Only single-byte
		// lengths are summed.
		for (short i = start; i < end; i += headerLength) {
			headerLength = parseTlvLength(bytes, i);

			length += lastTagLength;
		}
		return length;
	}

	/**
	 * Copies len nibbles from nibbles, starting at nibble offset iOffset,
	 * into resultNibbles at nibble offset oOffset.
	 */
	public static void packNibbles(byte[] nibbles, short iOffset, byte[] resultNibbles, short oOffset, short len){

		// Offsets count nibbles. An even offset is a high nibble: offset 3 is the low nibble of
		// byte 1.
		boolean iAlign=(iOffset % 2) == 0 ? true:false;
		boolean oAlign=(oOffset % 2) == 0 ? true:false;
		
		if(!iAlign && !oAlign){
			// write first nibble separately
			resultNibbles[oOffset/2] = (byte) ((resultNibbles[oOffset/2] & 240) + (nibbles[iOffset/2] & 15));
			iOffset++;oOffset++;
			len--;
			iAlign=oAlign=true;
		}
		if(iAlign && oAlign){
			copyBytes(nibbles, (short)(iOffset/2), resultNibbles, (short)(oOffset/2), (short)(len/2) );
			if((len%2)!=0){
				short i=(short)((short)(oOffset+len)/2);
				short j=(short)((short)(iOffset+len)/2);
				// The odd last nibble goes into the high half; the low half of the target is kept.
				resultNibbles[i]=(byte)((resultNibbles[i]&0x0F)+(nibbles[j]&0xF0));
			}
		}else if(oAlign){
			// input starts on a low nibble
			short j=(short)(iOffset/2);
			short i=(short)(oOffset/2);
			short end=(short)(len/2+i);
			for(;i<end;i++){
				int b1=nibbles[j]<<4;
				j++;
				resultNibbles[i]=(byte)(b1+((nibbles[j]>>4)&0x0F));
			}
			if((len%2)!=0){
				resultNibbles[i]=(byte)((nibbles[j]<<4)+(resultNibbles[i]&0x0F));
			}
		}else{
			// output starts on a low nibble
			short i=(short)(oOffset/2);
			short j=(short)(iOffset/2);
			short end=(short)(len/2+j);
			for(;j<end;j++){
				resultNibbles[i]=(byte)((resultNibbles[i]&0xF0)+((nibbles[j]>>4)&0x0F));
				i++;
				resultNibbles[i]=(byte)((resultNibbles[i]&0x0F)+(nibbles[j]<<4));
			}
			if((len%2)!=0){
				resultNibbles[i]=(byte)(((nibbles[j]>>4)&0x0F)+(resultNibbles[i]&0xF0));
			}
		}
	}
	
	 
	 /**
	  * Converts a number to packed BCD, most significant digits first.
	  * 
	  * @param number the number to convert
	  * @return array of BCD values
	  */
	 public static byte[] intToBcd(int number)
	 {
	     int n_tmp = number;
	     int n_digits = 0;

	     // Zero has no digits and gives an empty array.
	     while(n_tmp != 0)
	     {
	         n_tmp /= 10;
	         n_digits++;
	     }
	     //we know the size of the new array
	     int n_size = (n_digits % 2 == 0) ? n_digits / 2 : (n_digits + 1) / 2;
	     boolean odd = (n_digits % 2 != 0) ? true : false;
	     // Digits are filled least significant first and reversed at the end. For 12345 this gives
	     // {0x45, 0x23, 0x01}, which becomes {0x01, 0x23, 0x45}.
	     byte[] result = new byte[n_size];
	     for(int i = 0 ; i < n_digits ; i++)
	     {

	         byte bcd = (byte) (number % 10); // take least significant digit
	         if(i == n_digits - 1 && odd) {
	            result[ i / 2 ] = bcd;
	         } else if(i % 2 == 0) {
	            result[ i / 2 ] = bcd;
	         }
	         else {
	            // second digit of a byte goes into the high nibble
	            result[ i / 2 ] |= (byte)(bcd << 4);
	         }
	         number = number / 10; //decreases the number by 1 digit
	     }
	     int middle = result.length / 2;
	     int i;
	     // reverse result array!
	     for(i = 0; i < middle ;i++)
	     {
	    	 byte tmpValue = result[i];
	    	 result[i] = result[result.length - i - 1];
	    	 result[result.length - i - 1] = tmpValue;
	     }
	     return result;
	     
	 }
	 
	 static byte[] stringToBcd6(String ident)
	 {
	     byte BCDed[] = new byte[6];
	     // Right-aligned into 12 digits: "123" gives {0, 0, 0, 0, 0x01, 0x23}. Leading digits
	     // beyond 12 are dropped, and an empty string throws.
	     for(int i = 5, i2 = ident.length() - 1; i >= 0; i--)
	     {
	         // Each character is assumed to be '0' to '9'; the value is the char minus '0'.
	         BCDed[i] = (byte)(ident.charAt(i2--) - 48);
	         if(i2 < 0)
	             break;
	         BCDed[i] |= ((byte)(ident.charAt(i2--) - 48) << 4);
	         if(i2 < 0)
	             break;
	     }

	     return BCDed;
     }

	static long bcdToLong(byte[] v) {
		long res = 0;
		long m = 1;
		// Two digits per byte, from the last byte back: {0x01, 0x23} gives 123.
		for (int i = v.length - 1; i >= 0; i--) {
			res += m * (0x0F & v[i]);
			m *= 10L;
			res += m * ((v[i] >> 4) & 0x0F);
			m *= 10L;
		}
		return res;
	 }

	/**
	 * @param data : byte array of data 
	 * @return Number String
	 */
	static String bytesDecimalString(byte[] data, int offset, int len, String hextable) {
		String ret = "";
		if (data != null) {
			// Create a StringBuffer large enough to hold the results.
			StringBuffer retBfr = new StringBuffer(len);
			for (int i = 0; i < len; i++) {
				// Values are padded to two digits but not cut: 5 gives "05", 200 gives "200".
				String current = Integer.toString(data[i + offset] & 0xff);
				// add extra zero since usually a pair
				if (current.length() == 1) {
					current = "0" + current;
				}

				retBfr.append(current.toUpperCase() + hextable);
			}
			ret = retBfr.toString();
		}
		return ret;
	}
	
    /**
	 * shift the offset until a D nibble is found and return its nibble
	 * position relative to coffset
	 * 
	 * @param buf
	 *            the buffer of the stream
	 * @return nibble position, or -1 if none is found
	 */
	public static short findFirstTerminator(byte[] buf, short coffset) {
		short bufLen = (short) buf.length;
	
		// Only the nibble value D is searched for: {0x12, 0x3D} from offset 0 gives 3.
		for (short i = coffset; i < bufLen; i++) {
			byte currByt = buf[i];
			if ((currByt & 240) == 0xd0) { // D (delimiter) found in high nibble
				return (short) ((i - coffset) << 1);
			} else if ((currByt & 15) == 0xd) { // D (delimiter) found in low nibble
				// Return offset of the nibble position
				return (short) (((i - coffset) << 1) + 1);
			}
		}
		return -1;
	}
    
	/**
	 * Searches backwards for the last 0x80 byte after offset.
	 * 
	 * @param arg1
	 *            data to search in
	 * @param offset
	 *            start of the range
	 * @param length
	 *            length of the range
	 * @return position of the byte relative to offset, or 0 if none is found
	 */
	public static short findLastMarker(byte[] arg1, short offset, short length) {
	
	    // The byte at offset itself is never checked, so 0 can only mean "not found".
	    for (short index = (short) (offset + length - 1); index > offset; index--) {
	  	  if (arg1[index] == (byte) 0x80) {
	  		  return (short) (index - offset);
	        }
	    }
	    return 0;
	}
	
	public static byte[] hexToBytes(String hex) {
    	int len = hex.length();
    	byte[] data = new byte[len/2];
    	for(int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
					| Character.digit(hex.charAt(i + 1), 16));
    	}
    	return data;
    }

	
	/**
	 * @param bytes : byte array of data 
	 * @return Hex String 
	 */
	static String bytesToHexText(byte[] bytes) {
		return bytes == null ? "" : bytesToHexString(bytes, 0, bytes.length, buildTableString( 0, 0, 0 ).intern());
	}

	
	/**
	 * Parses a TLV header. Stores the single length byte in lastTagLength
	 * and the current tag value in lastTagValue.
	 * 
	 * @param bytes
	 *            byte array for searching the lengths of TLV tags
	 * @param offset
	 *            offset in given byte array to start searching
	 * @return number of bytes from offset up to the start of the value
	 */
	private static short parseTlvLength(byte[] bytes, short offset) {
	
		short start = offset;
		// now we go past any 0x0 or 0xFF fillers
		while(bytes[start] == 0  || ((bytes[start] & 0xff) == 0xFF)) {
			start++;
		}
		
		short lengthOffset = start;
	
		// tag can be multi-byte
		if((bytes[start] & 0x1F) == 0x1F) { 
			do {
			  lengthOffset++;
			} while((bytes[lengthOffset] & 0x80) == 0x80);
		}
	
		lengthOffset++; // after the tag mark the position of length-field
	
		// Tag Of 1 Byte in length
		if ((lengthOffset - start) == 1) { 
			lastTagValue = (short) (bytes[start] & 0x00ff);
		// Tag Of 2 Bytes in length
		} else if ((lengthOffset - start) == 2) { 
			lastTagValue = (short) ((((short) (bytes[start] & 0x00ff)) << 8) + 
					((short) (bytes[(short) (start + 1)] & 0x00ff)));
		}
	
		lastTagLength = 0;
		// Takes one length byte as is, so a long-form length is not decoded. Use parseTlvHeader
		// for those.
		lastTagLength = (short) (bytes[lengthOffset] & 0x0ff);

		return (short) ((short) (lengthOffset + 1) - offset);
	}

	public static String encodeHex(byte[] ds) {
        return new String(Hex.encode(ds));
	}

	/**
	 * Copies a range of the given array.
	 * 
	 * @param data
	 * 		- source array
	 * @param startOfTLV
	 * 		- offset of the first byte to copy
	 * @param lengthOfTLV
	 * 		- number of bytes to copy
	 * @return the copied bytes
	 */
	byte[] copyRange(byte[] data, int startOfTLV, int lengthOfTLV) {
		// Throws if the range runs past the end of data.
		byte[] ret = new byte[lengthOfTLV];
		System.arraycopy(data, startOfTLV, ret, 0, lengthOfTLV);
		return ret;
	}

}
