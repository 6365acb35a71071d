/*
 * Wraps an input stream so its bytes are decrypted with the given cipher as they are read; it adds
 * nothing to CipherInputStream.
 */
package com.tnkfactory.framework.crypto;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class DecryptInputStream extends CipherInputStream {

	public DecryptInputStream(InputStream in, Cipher cipher) {
		super(in, cipher);
	}
}
