package com.tnkfactory.framework.crypto;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Makes a cipher at the start of its key stream, one for each direction of a packet exchange.
 */
public interface Cryptor {

	/**
	 * Call once per direction. A cipher that has been used has moved along its key stream and no
	 * longer matches the peer's.
	 */
	Cipher init() throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException;
}
