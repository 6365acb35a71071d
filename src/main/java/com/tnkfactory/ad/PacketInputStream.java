/*
 * Decodes one tagged value at a time from bytes written by PacketOutputStream. It recurses for
 * maps and lists, so a whole packet body comes back as nested ValueObjects, Lists and boxed
 * primitives.
 */
package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the values PacketOutputStream writes; a map comes back as a ValueObject.
 */
public class PacketInputStream extends DataInputStream {

	public PacketInputStream(InputStream in) {
		super(in);
	}

	public Object readValue() throws IOException {
		// readByte is signed, so a tag byte above 127 reads as negative and falls to the default
		// case.
		int type = readByte();
		switch (type) {
			case PacketOutputStream.NULL:
				return null;
			case PacketOutputStream.INT:
				return readInt();
			case PacketOutputStream.LONG:
				return readLong();
			case PacketOutputStream.STRING:
				return readUTF();
			case PacketOutputStream.BOOLEAN:
				return readBoolean();
			case PacketOutputStream.DOUBLE:
				return readDouble();
			case PacketOutputStream.MAP:
				ValueObject map = new ValueObject();
				// The entry count is read first; a count of 0 or below gives an empty map.
				for (int i = readInt(); i > 0; i--) {
					map.put(readUTF(), readValue());
				}
				return map;
			case PacketOutputStream.LIST:
				List<Object> list = new ArrayList<Object>();
				for (int i = readInt(); i > 0; i--) {
					list.add(readValue());
				}
				return list;
			default:
				throw new IOException("Unknown packet type " + type);
		}
	}
}
