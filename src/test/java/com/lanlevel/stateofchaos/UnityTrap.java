package com.lanlevel.stateofchaos;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: reads what reaches the Unity stand-in (it prints each message) and traps System.exit.
 */
public final class UnityTrap {

	/** Runs the action and returns the Unity messages it sent, as "object.method message". */
	public static List<String> messages(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		List<String> messages = new ArrayList<>();
		for (String line : buffer.toString().split("\n")) {
			if (line.startsWith("UnitySendMessage "))
				messages.add(line.substring("UnitySendMessage ".length()));
		}
		return messages;
	}

	/** Runs the action and returns the status it passed to System.exit, or null if it did not exit. */
	@SuppressWarnings("removal")
	public static Integer exitStatus(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		class Exit extends SecurityException {
			final int status;
			Exit(int status) { this.status = status; }
		}
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new Exit(status); }
		});
		try {
			action.run();
			return null;
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof Exit) return ((Exit) t).status;
			throw e;
		} finally {
			System.setSecurityManager(previous);
		}
	}
}
