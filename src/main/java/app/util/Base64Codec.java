package app.util;

public abstract class Base64Codec {
	/**
	 * Used to separate lines in an encoded string. This is the JVM platform dependent value.
	 */
	public static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Encoding table.
	 */
	public static final char[] encodeTable = new char[64];
	static {
		int table_index = 0;
		for (char c = 'A'; c <= 'Z'; c++)	encodeTable[table_index++] = c;
		for (char c = 'a'; c <= 'z'; c++)	encodeTable[table_index++] = c;
		for (char c = '0'; c <= '9'; c++)	encodeTable[table_index++] = c;
		encodeTable[table_index++]	= '+';
		encodeTable[table_index++]	= '/';
	}

	/**
	 * Decoding table.
	 */
	public static final byte[] decodeTable = new byte[128];
	static {
		for (int i = 0; i < decodeTable.length; i++)	decodeTable[i] = -1;
		for (int i = 0; i < encodeTable.length; i++)	decodeTable[encodeTable[i]] = (byte) i;
	}
	
	/**
	 * Decodes the entire <tt>base64EncodedText</tt> string and returns the resulting data.
	 * If the <tt>base64EncodedText</tt> is not correct Base64 input, <tt>IllegalArgumentException</tt> is thrown. 
	 * @param base64EncodedText		the Base64 encoded text
	 * @throws IllegalArgumentException if <tt>base64EncodedText</tt> is not correct Base64 input
	 * @return the data from the <tt>base64EncodedText</tt> string decoded
	 */
	public static byte[] decode(String base64EncodedText) {
		return decode(base64EncodedText.toCharArray());
	}
	
	/**
	 * Decodes the entire <tt>base64EncodedText</tt> string and returns the resulting data.
	 * If the <tt>base64EncodedText</tt> is not correct Base64 input, <tt>IllegalArgumentException</tt> is thrown.
	 * @param base64EncodedText		the Base64 encoded text
	 * @throws IllegalArgumentException if <tt>base64EncodedText</tt> is not correct Base64 input
	 * @return the data from the <tt>base64EncodedText</tt> string decoded
	 */
	public static byte[] decode(char[] base64EncodedText) {
		return decode(base64EncodedText, 0, base64EncodedText.length);
	}
		
	/**
	 * Decodes <tt>length</tt> number of characters from the <tt>base64EncodedText</tt> input starting at <tt>offset</tt> position.
	 * If the specified range of input is not correct Base64 input, <tt>IllegalArgumentException</tt> is thrown.
	 * @param base64EncodedText		the Base64 encoded text
	 * @throws IllegalArgumentException if <tt>base64EncodedText</tt> is not correct Base64 input
	 * @return the data from the <tt>base64EncodedText</tt> 's specified range string decoded
	 */
	public static byte[] decode(char[] base64EncodedText, int offset, int length) {
		
		//sanity check
		if (length % 4 != 0) 
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");

		
		//get rid of the trailing '='s 
		while (length > 0 && base64EncodedText[offset + length - 1] == '=') length--;
		
		//Calculate how many bytes will be having the decoded result
		int decoded_length = (length * 3) / 4;
		
		byte[] decoded = new byte[decoded_length];
		
		// Loop through groups of 4 chars at a time: (ABCD)
		// every group yields up to 3 decoded bytes
		int s_i = offset;
		int d_i = 0;
		int stop_i = offset + length;

		while (s_i < stop_i) 
		{
			char ch0 = base64EncodedText[s_i++];
			char ch1 = base64EncodedText[s_i++];
			char ch2 = s_i < stop_i ? base64EncodedText[s_i++] : 'A';
			char ch3 = s_i < stop_i ? base64EncodedText[s_i++] : 'A';
			
			if (ch0 > 127 || ch1 > 127 || ch2 > 127 || ch3 > 127)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			
			//Let's get the "real" base 64 values of the input
			byte v0 = decodeTable[ch0];
			byte v1 = decodeTable[ch1];
			byte v2 = decodeTable[ch2];
			byte v3 = decodeTable[ch3];

			//characters outside the Base64 alphabet map to -1, i.e. invalid input!
			if (v0 < 0 || v1 < 0 || v2 < 0 || v3 < 0)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			
			//now we know that our inputs are valid "real" base-64 values
			// Merge 4x 6-bit numbers into 3 bytes:
			int b0 = (v0 << 2) | (v1 >>> 4);
			int b1 = ((v1 & 0xf) << 4) | (v2 >>> 2);
			int b2 = ((v2 & 3) << 6) | v3;
			
			decoded[d_i++] = (byte) b0;
			if (d_i < decoded_length)	decoded[d_i++] = (byte) b1;	
			if (d_i < decoded_length) 	decoded[d_i++] = (byte) b2;
		}
		
		return decoded;
	}
	
	/**
	 * Encodes all of the specified data into a Base64 char array representation.
	 * @param dataToEncode	the data to encode
	 * @return the Base64 char array representation of the <tt>dataToEncode</tt>
	 */
	public static char[] encode(byte[] dataToEncode) {
		return encode(dataToEncode, 0, dataToEncode.length);
	}
	
	/**
	 * Encodes <tt>length</tt> bytes of the specified data, starting at <tt>offset</tt>, into a Base64 char array representation.
	 * @param dataToEncode	the data to encode
	 * @return the Base64 char array representation of the <tt>dataToEncode</tt>
	 */
	public static char[] encode(byte[] dataToEncode, int offset, int length) {
		int base64RepresentationLength = (length * 4 + 2) / 3;
		char[] base64RepresentationText = new char[((length + 2) / 3) * 4];
		int end = offset + length;
		int i = offset;
		int d_i = 0;
		while (i < end) 
		{
			int d = dataToEncode[i++] & 0xff;
			int d2 = i < end ? dataToEncode[i++] & 0xff : 0;
			int d3 = i < end ? dataToEncode[i++] & 0xff : 0;
			int e = d >>> 2;
			int f = ((d & 3) << 4) | (d2 >>> 4);
			int g = ((d2 & 0xf) << 2) | (d3 >>> 6);
			int h = d3 & 0x3f;
			//write
			base64RepresentationText[d_i++] = encodeTable[e];
			base64RepresentationText[d_i++] = encodeTable[f];
			base64RepresentationText[d_i] = d_i < base64RepresentationLength ? encodeTable[g] : '=';
			d_i++;
			base64RepresentationText[d_i] = d_i < base64RepresentationLength ? encodeTable[h] : '=';
			d_i++;
		}
		
		return base64RepresentationText;
	}
	
}
