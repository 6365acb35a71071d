package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One packet: headers (protocol "p", service "t", method "m", the session's values) and messages.
 */
public class PacketParcel {

	private ValueObject headers = new ValueObject();
	private List<Object> messages = new ArrayList<Object>();

	public void putHeader(String name, Object value) {
		headers.put(name, value);
	}

	public Object getHeader(String name) {
		return headers.get(name);
	}

	/**
	 * Gives 0 when the header is missing or not a number.
	 */
	public int getIntHeader(String name) {
		return headers.getInt(name);
	}

	public void addMessage(Object message) {
		messages.add(message);
	}

	public List<Object> getMessages() {
		return messages;
	}

	/**
	 * The first message, or null when there is none.
	 */
	public Object getMessage() {
		return messages.isEmpty() ? null : messages.get(0);
	}

	/**
	 * Headers, then messages, each as one tagged value; readExternal reads them back in this
	 * order. The flush pushes the packet out of any buffered stream.
	 */
	public void writeExternal(PacketOutputStream out) throws IOException {
		out.writeValue(headers);
		out.writeValue(messages);
		out.flush();
	}

	@SuppressWarnings("unchecked")
	public void readExternal(PacketInputStream in) throws IOException, ClassNotFoundException {
		// Expects a map, then a list. A null tag leaves the field null, and any other type throws
		// ClassCastException.
		headers = (ValueObject) in.readValue();
		messages = (List<Object>) in.readValue();
	}
}
