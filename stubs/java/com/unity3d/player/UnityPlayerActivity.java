package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity. The real one hosts the game's player view;
 * this one is a plain Activity so that the project's launcher activity can run without Unity.
 */
public class UnityPlayerActivity extends Activity {
}
