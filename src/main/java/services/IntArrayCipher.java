/*
 * Encrypts byte strings by packing them little-endian into 32-bit words and running repeated
 * mixing rounds over the words, with base64 for the text form. encrypt appends the byte count as
 * an extra word, so decrypt can use the last decrypted word to cut the padding. Keys shorter than
 * four words are zero-padded. The round count is 6 + 52 / word count, so "abc" becomes one data
 * word plus the length word, giving 32 rounds and 8 output bytes.
 */
package services;

import com.pribevan.mars.core.common.utils.Base64Kit;

public abstract class IntArrayCipher {

	private static int delta = -1640531527;

	public static String decrypt(String thisB64, String thisGPK) {
		String response = "";
		try {
			byte[] responseBytes = decryptBytes(Base64Kit.Trimmed_Decode(thisB64),
				thisGPK.getBytes());

			response = new String(responseBytes);
		} catch (Exception e) {
			response = "";
		}
		return response;
	}

	private static byte[] decryptBytes(byte[] bytesToDecrypt, byte[] key) {
		byte[] results = bytesToDecrypt;
		if (bytesToDecrypt.length != 0) {
			int[] decryptInt = decryptInts(bytesToInts(bytesToDecrypt, false),
				bytesToInts(key, false));
			results = intsToBytes(decryptInt, true);
		}
		return results;
	}

	private static byte[] intsToBytes(int[] vals, boolean includeLength) {
		byte[] output2;
		int length = vals.length << 2;
		if (includeLength) {
			int i = vals[vals.length - 1];
			int m = length;
			length = i;
			// A length word larger than the available bytes returns null, which makes decrypt's
			// new String throw, so decrypt returns "". With 8 bytes and a last word of 3, the
			// first 3 bytes are kept.
			if (i > m) {
				return null;
			}
		}
		output2 = new byte[length];
		for (int i2 = 0; i2 < length; i2++) {
			output2[i2] = (byte) ((vals[i2 >>> 2] >>> ((i2 & 3) << 3)) & 255);
		}
		return output2;
	}

	private static int[] bytesToInts(byte[] bytes, boolean includeLength) {
		int bIntStrayLen;
		// Byte i goes into bits (i & 3) * 8 of word i / 4, so 5 bytes fill 2 words, the second
		// only partly.
		if ((bytes.length & 3) == 0) {
			bIntStrayLen = bytes.length >>> 2;
		} else {
			bIntStrayLen = (bytes.length >>> 2) + 1;
		}
		int[] vals = null;
		if (includeLength) {
			vals = new int[(bIntStrayLen + 1)];
			vals[bIntStrayLen] = bytes.length;
		} else {
			vals = new int[bIntStrayLen];
		}
		int length = bytes.length;
		for (int i = 0; i < length; i++) {
			vals[i >>> 2] = vals[i >>> 2]
				| ((bytes[i] & 255) << ((i & 3) << 3));
		}
		return vals;
	}

	/**
	 * The key word index is n ^ (p & 3), always 0 to 3, so only the first four key words are ever
	 * used.
	 */
	private static int mix(int sum, int y, int z, int p, int n, int[] key) {
		return ((((y >>> 3) ^ (z << 4)) + ((z >>> 5) ^ (y << 2)))
			^ ((sum ^ y) + (z ^ key[(n ^ (p & 3))])));
	}

	private static int[] decryptInts(int[] vals, int[] key) {
		int[] decryptResults = vals;
		int n = vals.length - 1;
		if (n >= 1) {
			if (key.length < 4) {
				int[] paddedKey = new int[4];
				System.arraycopy(key, 0, paddedKey, 0, key.length);
				key = paddedKey;
			}
			int y = vals[0];
			int z = vals[n];
			// Decryption starts from the final encryption sum, delta times the round count with
			// int overflow. It subtracts delta each round until the sum wraps back to 0.
			int sum = (delta * ((52 / (n + 1)) + 6));
			do {
				int e = (sum >>> 2) & 3;
				int p = n;
				while (p > 0) {
					int z2 = vals[p - 1];
					y = vals[p] - mix(sum, y, z2, p, e, key);
					vals[p] = y;
					p--;
					z = z2;
				}
				z = vals[n];
				y = vals[0] - mix(sum, y, z, p, e, key);
				vals[0] = y;
				sum -= delta;
			} while (sum != 0);
		}
		return decryptResults;
	}

	public static String encrypt(String thisText, String thisGPK) {
		return Base64Kit.Trimmed_Encode(encryptBytes(thisText.getBytes(),
			thisGPK.getBytes()));
	}

	private static byte[] encryptBytes(byte[] bytes, byte[] key) {
		byte[] results = bytes;
		if (bytes.length != 0) {
			results = intsToBytes(encryptInts(
				bytesToInts(bytes, true), bytesToInts(key, false)), false);
		}
		return results;
	}

	/*
	Encrypt List of Integers
	*/
	private static int[] encryptInts(int[] vals, int[] key) {
		int[] encryptResults = vals;
		int n = vals.length - 1;
		if (n >= 1) {
			//Adjust Key length to 16 bytes
			if (key.length < 4) {
				int[] paddedKey = new int[4];
				System.arraycopy(key, 0, paddedKey, 0, key.length);
				key = paddedKey;
			}
			int y = vals[0];
			int z = vals[n];
			int q = 6 + (52 / (n + 1));
			int sum = 0;
			while (true) {
				int z2 = q - 1;
				if (q <= 0) {
					return encryptResults;
				}
				sum += delta;
				int e = (sum >>> 2) & 3;
				int p = 0;
				while (p < n) {
					y = vals[p + 1];
					z = vals[p] + mix(sum, y, z, p, e, key);
					vals[p] = z;
					p++;
				}
				y = vals[0];
				z = vals[n] + mix(sum, y, z, p, e, key);
				vals[n] = z;
				q = z2;
			}
		} else {
			return encryptResults;
		}
	}


}
