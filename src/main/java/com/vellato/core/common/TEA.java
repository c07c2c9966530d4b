/*
 * Encrypts and decrypts byte arrays and strings with the TEA block cipher, using 32 rounds over
 * 8-byte blocks and a four-int key. Strings become two bytes per char before encryption and are
 * rebuilt the same way afterwards. A shared static scratch array, guarded by synchronizing on it,
 * unpacks each block's bytes into two big-endian ints.
 */
package com.vellato.core.common;

public class TEA {
	static int[] TEA_TEMP_INT = new int[8];
	private static void teaDecrypt(int[] key, byte[] v, int vFrom, byte[] w, int wFrom) {
		int y, z, sum;
		final int delta = 0x9E3779B9, m32 = 0xFFFFFFFF;
		int n = 32 & m32;
		synchronized(TEA_TEMP_INT) {
			// Signed bytes are lifted to 0..255 so the shifts below carry no sign bits.
			for (int i = 0, j = vFrom; i < 8; i++, j++)
				TEA_TEMP_INT[i] = (v[j] >= 0) ? v[j] : v[j] + 0x100;
			y = (TEA_TEMP_INT[0] << 24) + (TEA_TEMP_INT[1] << 16) + (TEA_TEMP_INT[2] << 8) + TEA_TEMP_INT[3];
			z = (TEA_TEMP_INT[4] << 24) + (TEA_TEMP_INT[5] << 16) + (TEA_TEMP_INT[6] << 8) + TEA_TEMP_INT[7];
		}
		// Decryption starts sum at delta times 32, the value encryption ends with, and runs the
		// rounds in reverse, updating z before y.
		sum = delta * n;
		while (n-- > 0) {
			z -= (((y<<4)&m32)+key[2]) ^ (y+sum) ^ ((y>>5)+key[3]);
			y -= (((z<<4)&m32)+key[0]) ^ (z+sum) ^ ((z>>5)+key[1]);
			sum -= delta;
		}
		w[3+wFrom] = (byte)(y & 0xFF);
		w[2+wFrom] = (byte)((y>>8) & 0xFF);
		w[1+wFrom] = (byte)((y>>16) & 0xFF);
		w[0+wFrom] = (byte)((y>>24) & 0xFF);
		w[7+wFrom] = (byte)(z & 0xFF);
		w[6+wFrom] = (byte)((z>>8) & 0xFF);
		w[5+wFrom] = (byte)((z>>16) & 0xFF);
		w[4+wFrom] = (byte)((z>>24) & 0xFF);
	}
	/**
	 * Decrypts block by block into a same-sized array; the input length is expected to be a
	 * multiple of 8, as teaEncrypt output is.
	 */
	public static byte[] teaDecrypt(int[] key, byte[] v) {
		byte[] w = new byte[v.length];
		int i;
		for (i = 0; i < v.length; i+=8) {
			teaDecrypt(key, v, i, w, i);
		}
		return w;
	}
	/**
	 * Low byte first: a char 0x0141 becomes the bytes 0x41, 0x01.
	 */
	public static byte[] stringToByteArray(String s) {
		char[] c = s.toCharArray();
		byte[] b = new byte[c.length*2];
		for (int i = 0, j = 0; i < c.length; i++, j+=2) {
			b[j] = (byte)(c[i] & 0xFF);
			b[j+1] = (byte)((c[i]>>8) & 0xFF);
		}
		return b;
	}
	public static String byteArrayToString(byte[] b) {
		char[] c = new char[b.length/2];
		for (int i = 0, j = 0; i < b.length; j++, i+=2) {
			int i0 = (b[i] >= 0) ? b[i] : b[i] + 0x100;
			int i1 = (b[i+1] >= 0) ? b[i+1] : b[i+1] + 0x100;
			c[j] = (char)(i0 + (i1<<8));
		}
		return new String(c);
	}
	public static String teaDecrypt(int[] key, String v) {
		byte[] b = teaDecrypt(key, stringToByteArray(v));
		// trim drops the zero chars left by the padding of the final block.
		return byteArrayToString(b).trim();
	}
	public static void teaEncrypt(int[] key, byte[] v, int vFrom, byte[] w, int wFrom) {
		int y, z, sum;
		final int delta = 0x9E3779B9, m32 = 0xFFFFFFFF;
		int n = 32 & m32;
		synchronized(TEA_TEMP_INT) {
			int i = 0;
			// Stops at the array end, so the final block may be short.
			for (int j = vFrom; i < 8 && j < v.length; i++, j++) {
				TEA_TEMP_INT[i] = (v[j] >= 0) ? v[j] : v[j] + 0x100;
			}
			// Pad the rest of the block with zeros
			for (; i < 8; i++)
				TEA_TEMP_INT[i] = 0;
			y = (TEA_TEMP_INT[0] << 24) + (TEA_TEMP_INT[1] << 16) + (TEA_TEMP_INT[2] << 8) + TEA_TEMP_INT[3];
			z = (TEA_TEMP_INT[4] << 24) + (TEA_TEMP_INT[5] << 16) + (TEA_TEMP_INT[6] << 8) + TEA_TEMP_INT[7];
		}
		sum = 0;
		while (n-- > 0) {
			sum += delta;
			y += (((z<<4)&m32)+key[0]) ^ (z+sum) ^ ((z>>5)+key[1]);
			z += (((y<<4)&m32)+key[2]) ^ (y+sum) ^ ((y>>5)+key[3]);
		}
		w[3+wFrom] = (byte)(y & 0xFF);
		w[2+wFrom] = (byte)((y>>8) & 0xFF);
		w[1+wFrom] = (byte)((y>>16) & 0xFF);
		w[0+wFrom] = (byte)((y>>24) & 0xFF);
		w[7+wFrom] = (byte)(z & 0xFF);
		w[6+wFrom] = (byte)((z>>8) & 0xFF);
		w[5+wFrom] = (byte)((z>>16) & 0xFF);
		w[4+wFrom] = (byte)((z>>24) & 0xFF);
	}
	public static byte[] teaEncrypt(int[] key, byte[] v) {
		// The length rounds up to whole blocks: 10 bytes give 1 + 1 blocks, so 16.
		byte[] w = new byte[(v.length/8+(((v.length%8)==0) ? 0 : 1))*8];
		int i;
		for (i = 0; i < v.length; i+=8) {
			teaEncrypt(key, v, i, w, i);
		}
		return w;
	}
	public static String teaEncrypt(int[] key, String v) {
		byte[] b = teaEncrypt(key, stringToByteArray(v));
		return byteArrayToString(b);
	}
}
