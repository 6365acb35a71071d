/*
 * Wraps an output stream so its bytes are encrypted with the given cipher as they are written;
 * close writes the cipher's final bytes.
 */
package com.tnkfactory.framework.crypto;

import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public class EncryptOutputStream extends CipherOutputStream {

	public EncryptOutputStream(OutputStream out, Cipher cipher) {
		super(out, cipher);
	}
}
