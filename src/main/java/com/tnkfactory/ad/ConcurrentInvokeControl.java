package com.tnkfactory.ad;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which service calls are running, so the same call is not sent twice at once.
 */
class ConcurrentInvokeControl {

	private final Set<String> running = new HashSet<String>();

	/**
	 * All three methods build the same "target.oper" key. Any new method must build it alike, or a
	 * clear will miss the key it should remove.
	 */
	synchronized boolean checkInvoke(String serviceTarget, String oper) {
		return running.contains(serviceTarget + "." + oper);
	}

	synchronized void markInvoke(String serviceTarget, String oper) {
		running.add(serviceTarget + "." + oper);
	}

	synchronized void clearInvoke(String serviceTarget, String oper) {
		running.remove(serviceTarget + "." + oper);
	}
}
