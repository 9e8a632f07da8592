package com.quaberix.flexcoder2.datasource;

/**
 * Standard Base64 alphabet with '=' padding and no line breaks; both tables are filled once in the
 * static block below.
 */
public final class Base64 {

	// Placeholder allows for direct lookup, rather than searching for char value
	private final static byte[] DECODE_TABLE = new byte[255];

	// Maps 6-bit values to Base64 characters
	private final static byte[] ENCODE_TABLE = new byte[64];

	static {
		int i;
		int j;
		// Fill with place holder flag
		for (i = 0; i < 255; i++)
			DECODE_TABLE[i] = (byte) -1;

		// Reverse Map: Base64 Char -> Byte
		// Capital AZ
		for (i = 'Z'; i >= 'A'; i--)
			DECODE_TABLE[i] = (byte) (i - 'A');

		// Lowercase chars: Ref Table indices 26 - 51
		// Lowercase az
		for (i = 'z'; i >= 'a'; i--)
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);

		// Digits 0-9
		for (i = '9'; i >= '0'; i--)
			DECODE_TABLE[i] = (byte) (i - '0' + 52);

		// Special characters
		DECODE_TABLE['+'] = (byte) 62;
		DECODE_TABLE['/'] = (byte) 63;

		// Map: Byte -> Base64 Char
		// A-Z : 0 - 25
		for (i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (byte) (i + 'A');

		// a-z: 26 - 51
		for (i = 26, j = 0; i <= 51; i++, j++)
			ENCODE_TABLE[i] = (byte) (j + 'a');

		// Digits: 52 - 61
		for (i = 52, j = 0; i <= 61; i++, j++)
			ENCODE_TABLE[i] = (byte) (j + '0');

		ENCODE_TABLE[62] = (byte) '+';
		ENCODE_TABLE[63] = (byte) '/';
	}

	/**
	 * base64Encode
	 * <p/>
	 * Encodes byte array using base64 algorithm.
	 *
	 * @param byteData data to encode
	 * @return byte[] encoded data array.
	 **/
	public static byte[] encode(byte[] byteData) {
		byte[] destbuffer; // output buffer

		// Temp vars
		byte a, b, c, d, e, f;
		byte b4, b5;

		int dataLen = byteData.length;

		int bit_cnt = dataLen * 8;

		// Bits left over after whole 24-bit groups
		final int pad_bytes = bit_cnt % 24;

		// Number of whole 3-byte groups
		final int achunk_cnt = bit_cnt / 24;

		// pad_bytes counts leftover bits, so it is only ever 0, 8 or 16. Example: 5 input bytes
		// give 40 bits, one whole group and 16 bits left, so 8 output chars.
		if (pad_bytes != 0)
			destbuffer = new byte[(achunk_cnt + 1) * 4];
		else
			destbuffer = new byte[achunk_cnt * 4];

		int i = 0;
		for (i = 0; i < achunk_cnt; i++) {

			// get data
			int dPtr = (i * 3);

			// output position
			int outPtr = (i * 4);

			// 1st data byte
			a = byteData[dPtr];
			// 2nd data byte
			b4 = byteData[dPtr + 1];
			// 3rd data byte
			b5 = byteData[dPtr + 2];

			b = (byte) (b4 & 0x0f); // bottom 4 bits of 2nd byte
			c = (byte) (a & 0x03); // bottom 2 bits of 1st byte

			// shift without carrying the sign bit
			a = (byte) ((a & 0x80) == 0 ? a >> 2 : ((a >> 2) ^ 0xC0));
			// Shifting a negative byte drags sign bits in, and the xor clears them so the result
			// stays in 0..63. Example: 0xFF >> 2 is -1, xor 0xC0 then cast gives 0x3F.
			b4 = (byte) ((b4 & 0x80) == 0 ? b4 >> 4 : ((b4 >> 4) ^ 0xF0));
			b5 = (byte) ((b5 & 0x80) == 0 ? b5 >> 6 : ((b5 >> 6) ^ 0xFC));

			d = b4; // top 4 bits of 2nd byte

			// bottom 4 bits of 2nd byte
			e = b;
			f = b5;

			// set data
			destbuffer[outPtr] = ENCODE_TABLE[a]; // 6 bits of 1
			destbuffer[outPtr + 1] = ENCODE_TABLE[((c << 4) | d)]; // bottom 2 bits of 1 and top 4 bits of 2
			destbuffer[outPtr + 2] = ENCODE_TABLE[((e << 2) | f)]; // bottom 4 bits of 2 and top 2 bits of 3
			// b5 was overwritten above, so the third byte is reread; the mask keeps the index in
			// 0..63.
			destbuffer[outPtr + 3] = ENCODE_TABLE[byteData[dPtr + 2] & 0x3f]; // 6 bits of 3
		}

		// Turns the group count into the byte offset of the tail; dPtr is its output offset.
		i = i * 3;
		int dPtr = (i / 3) * 4;
		// One byte left gives two chars plus "==", two bytes left give three chars plus "=".
		if (pad_bytes == 8) {
			a = byteData[i];
			c = (byte) (a & 0x03); // bot 2 bits of 1st byte
			a = (byte) ((a & 0x80) == 0 ? a >> 2 : ((a >> 2) ^ 0xC0));

			// set data
			destbuffer[dPtr] = ENCODE_TABLE[a]; // 6 bits of 1
			destbuffer[dPtr + 1] = ENCODE_TABLE[(c << 4)]; // bot 2 bits of 1
			destbuffer[dPtr + 2] = 0x3d; // Equals
			destbuffer[dPtr + 3] = 0x3d; // Equals

		} else if (pad_bytes == 16) {
			// set data
			a = byteData[i];
			b4 = byteData[++i];
			c = (byte) (a & 0x03); // bot 2 bits of 1st byte
			b5 = (byte) (b4 & 0x0f); // bottom 4 bits of 2nd byte

			a = (byte) ((a & 0x80) == 0 ? a >> 2 : ((a >> 2) ^ 0xC0));
			b4 = (byte) ((b4 & 0x80) == 0 ? b4 >> 4 : ((b4 >> 4) ^ 0xF0));

			d = b4; // top 4 bits of 2nd byte
			e = b5; // bottom 4 bits of 2nd byte

			// set data
			destbuffer[dPtr] = ENCODE_TABLE[a]; // 6 bits of 1
			destbuffer[dPtr + 1] = ENCODE_TABLE[((c << 4) | d)]; // bottom 2 bits of 1 and top 4 bits of 2
			destbuffer[dPtr + 2] = ENCODE_TABLE[(e << 2)]; // bottom 4 bits of 2
			destbuffer[dPtr + 3] = 0x3d; // Equals
		}

		// Empty input returns an empty array.
		return destbuffer;
	}

	/**
	 * base64Decode
	 * <p/>
	 * Decodes base64 encoded array of bytes.
	 *
	 * @param byteData encoded data
	 * @return byte[]
	 **/
	public static byte[] decode(byte[] byteData) {
		// Also keeps the padding scan below from reading index -1.
		if (byteData.length == 0) {
			return new byte[0] ;
		}

		byte[] destbuffer;
		byte a, b, c, d;

		// Number of 4-byte blocks
		final int blocks = byteData.length / 4;

		int resultLen = byteData.length;

		// skip trailing padding characters
		byte temp;
		// Trailing '=' (61) are dropped from the length; input made only of '=' decodes to
		// nothing.
		for (temp = byteData[resultLen - 1]; temp == 61; temp = byteData[resultLen - 1])
			if (--resultLen == 0)
				return new byte[0];

		// Each 4-char block yields 3 bytes, less one per stripped '='. Example: "TWE=" has
		// resultLen 3 and one block, so 2 bytes. Chars past the last whole block are ignored.
		int size = resultLen - blocks;

		destbuffer = new byte[size];

		int count = 0;
		int st = 0;

		while (count < blocks) {
			int idx = count * 4;
			byte thirdChar = byteData[idx + 2];
			byte fourthChar = byteData[idx + 3];

			a = DECODE_TABLE[byteData[idx]];
			b = DECODE_TABLE[byteData[idx + 1]];

			// A '=' in the third position is taken as "==", and the fourth char is not checked.
			if (thirdChar == 61 || fourthChar == 61) {
				if (thirdChar == 61) {
					// handle "ab=="
					a = (byte) ((a << 2) | (b >> 4));

					destbuffer[st] = a;
				} else if (fourthChar == 61) {
					// handle "abc="
					c = DECODE_TABLE[byteData[idx + 2]];

					a = (byte) ((a << 2) | (b >> 4));
					// Low 4 bits of b and top 4 bits of c; the byte casts drop bits shifted past
					// 8.
					b = (byte) (((b & 0x0F) << 4) | ((c >> 2) & 0x0F));

					destbuffer[st] = a;
					destbuffer[st + 1] = b;
				}
			} else {
				// No padding
				c = DECODE_TABLE[thirdChar];
				d = DECODE_TABLE[fourthChar];

				a = (byte) ((a << 2) | (b >> 4));
				b = (byte) (((b & 0x0F) << 4) | ((c >> 2) & 0x0F));
				c = (byte) ((c << 6) | d);

				destbuffer[st] = a;
				destbuffer[st + 1] = b;
				destbuffer[st + 2] = c;
			}

			count++;
			// Output advances 3 per block even when a padded block writes only 1 or 2 bytes.
			st += 3;

		}

		return destbuffer;
	}
}
