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

	/**
	 * Runs the action and returns the Unity messages it sent on this thread, as
	 * "object.method message" (a movie's timer thread from an earlier test may print too).
	 */
	public static List<String> messages(Runnable action) {
		return messages(Thread.currentThread(), action);
	}

	/** Runs the action and returns the Unity messages that the given thread sent meanwhile. */
	public static List<String> messages(Thread caller, Runnable action) {
		PrintStream out = System.out;
		List<String> messages = new ArrayList<>();
		// Only println(String) is captured. Anything else written through this stream is
		// discarded.
		System.setOut(new PrintStream(new ByteArrayOutputStream()) {
			@Override public void println(String line) {
				// Filtered by thread, because another thread, such as a movie timer, may print at
				// the same time.
				if (Thread.currentThread() == caller && line.startsWith("UnitySendMessage "))
					messages.add(line.substring("UnitySendMessage ".length()));
			}
		});
		try {
			action.run();
		} finally {
			// Restored in finally so that a throwing action does not leave System.out replaced.
			System.setOut(out);
		}
		return messages;
	}

	/** Runs the action and returns the status it passed to System.exit, or null if it did not exit. */
	@SuppressWarnings("removal")
	public static Integer exitStatus(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		// Thrown from checkExit, so System.exit unwinds the action's stack instead of ending the
		// JVM.
		class Exit extends SecurityException {
			final int status;
			Exit(int status) { this.status = status; }
		}
		// Newer JDKs refuse setSecurityManager unless the JVM is started with
		// java.security.manager=allow.
		System.setSecurityManager(new SecurityManager() {
			// Grants every other permission, so restoring the previous manager and the action
			// itself are not blocked.
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new Exit(status); }
		});
		try {
			action.run();
			return null;
		} catch (RuntimeException e) {
			// The exit can arrive wrapped in other exceptions, so the cause chain is searched.
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof Exit) return ((Exit) t).status;
			throw e;
		} finally {
			System.setSecurityManager(previous);
		}
	}
}
