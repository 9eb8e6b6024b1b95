package com.norlanex.link.purchase;

import android.util.Base64;

/**
 * Utility class to decrypt licensing key for verifying in-app purchase.
 */
public class LicenseKeyDecrypt {

	/**
	 * XOR decode.
	 * @param hashedKey Encrypted key.
	 * @param privateKey Private key.
	 * @return Decrypted key.
	 */
	private static String decryptWithKey(String hashedKey, String privateKey) {
		// Key bytes and the returned String both use the platform default charset.
		return xorDecode(hashedKey, privateKey);
	}

	/**
	 * XOR decode.
	 * @param input Encrypted key.
	 * @param key Private key.
	 * @return Decrypted key.
	 */
	private static String xorDecode(String input, String key) {

		byte[] byteInput = Base64.decode(input, Base64.DEFAULT);
		int byteInputLen = byteInput.length;

		byte[] byteKey = key.getBytes();
		int byteKeyLen = byteKey.length;

		byte[] resultBytes = new byte[byteInputLen];

		// XOR operation
		for(int resultPos = 0; resultPos < byteInputLen; resultPos++) {
			// The key repeats cyclically: with a 4-byte key, input byte 5 is XORed with key byte
			// 1. An empty key makes this modulo throw ArithmeticException for any non-empty input.
			int keyPos = resultPos % byteKeyLen;
			resultBytes[resultPos] = (byte) (byteInput[resultPos] ^ byteKey[keyPos]);
		}

		return new String(resultBytes);
	}

	/**
	 * Decode encrypted public key.
	 * @param encryptedPublicKey Public key
	 * @return Decrypted public key.
	 */
	public static String decodePublicLicenseKey(String encryptedPublicKey) {

		final String DECODE_KEY = "DECODE_KEY_PLACEHOLDER";
		String decodedPublicKey = decryptWithKey(encryptedPublicKey, DECODE_KEY);

		return decodedPublicKey;
	}
}
