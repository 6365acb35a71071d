package com.tnkfactory.ad;

import android.content.Context;

/**
 * The SDK's shared parts: the session facts and the service task that talks to the ad server.
 */
public class TnkCore {

	/**
	 * The packet key for both directions of an exchange.
	 */
	public static final String RC4_KEY = "tnkad-packet-rc4";

	private static TnkCore instance = null;

	private final SessionInfo sessionInfo;
	private final ServiceTask serviceTask;

	private TnkCore(Context context) {
		sessionInfo = new SessionInfo(context);
		serviceTask = new ServiceTask(new PacketService(sessionInfo, new ConcurrentInvokeControl()));
	}

	/**
	 * Synchronized so two first calls still make one instance. The application context is kept, so
	 * no Activity is held.
	 */
	public static synchronized TnkCore getInstance(Context context) {
		if (instance == null) {
			instance = new TnkCore(context.getApplicationContext());
		}
		return instance;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	ServiceTask serviceTask() {
		return serviceTask;
	}
}
