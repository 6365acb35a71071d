package com.tnkfactory.framework.crypto;

import java.nio.charset.StandardCharsets;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 with a fixed key; as a stream cipher the same cipher encrypts and decrypts.
 */
public class RC4Cryptor implements Cryptor {

	private final SecretKeySpec key;

	public RC4Cryptor(String key) {
		// The key bytes are the string's UTF-8 encoding, so both ends must use the same string.
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4");
	}

	@Override
	public Cipher init() throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException {
		Cipher cipher = Cipher.getInstance("RC4");
		// ENCRYPT_MODE serves both directions, because RC4 XORs the same key stream either way.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}
}
