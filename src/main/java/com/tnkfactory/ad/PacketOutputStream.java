/*
 * Encodes a value tree as a tag byte followed by the value, recursing into maps and lists;
 * PacketInputStream reads the same tags back.
 */
package com.tnkfactory.ad;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Writes a packet's values, each behind a one-byte type tag: null, int, long, string, boolean,
 * double, a map (ValueObject) or a list.
 */
public class PacketOutputStream extends DataOutputStream {

	/**
	 * These tag numbers are shared with PacketInputStream, so changing one here breaks reading in
	 * the other.
	 */
	static final int NULL = 0, INT = 1, LONG = 2, STRING = 3, BOOLEAN = 4, DOUBLE = 5, MAP = 6, LIST = 7;

	public PacketOutputStream(OutputStream out) {
		super(out);
	}

	public void writeValue(Object value) throws IOException {
		if (value == null) {
			writeByte(NULL);
		} else if (value instanceof Integer) {
			writeByte(INT);
			writeInt((Integer) value);
		} else if (value instanceof Long) {
			writeByte(LONG);
			writeLong((Long) value);
		} else if (value instanceof String) {
			writeByte(STRING);
			writeUTF((String) value);
		} else if (value instanceof Boolean) {
			writeByte(BOOLEAN);
			writeBoolean((Boolean) value);
		} else if (value instanceof Number) {
			writeByte(DOUBLE);
			writeDouble(((Number) value).doubleValue());
		} else if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			writeByte(MAP);
			writeInt(map.size());
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				writeUTF(entry.getKey().toString());
				writeValue(entry.getValue());
			}
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			writeByte(LIST);
			writeInt(list.size());
			for (Object item : list) {
				writeValue(item);
			}
		} else {
			throw new IOException("No packet type for " + value.getClass().getName());
		}
	}
}
