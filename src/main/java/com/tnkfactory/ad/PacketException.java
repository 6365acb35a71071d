package com.tnkfactory.ad;

/**
 * A packet exchange that failed, or the server's error answer (header p 11).
 */
public class PacketException extends RuntimeException {

	/**
	 * Unchecked, so callers of a packet exchange need not declare it.
	 */
	public PacketException(String message) {
		super(message);
	}

	public PacketException(String message, Throwable cause) {
		super(message, cause);
	}
}
