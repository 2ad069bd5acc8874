package com.alretra.graviturn;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 checksum of the level statistics sent to the stats server.
 */
public class AeSimpleSHA1 {

	/**
	 * Returns the lower-case hex SHA-1 of the UTF-8 bytes of text.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// getBytes("UTF-8") gives the same digest on every device, whatever its default charset.
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
