package com.unity3d.player;

/**
 * Stand-in for the Unity engine's message entry point. The real one hands the message to a
 * method of a game object in the running scene; this one prints each message so a run can read it.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
