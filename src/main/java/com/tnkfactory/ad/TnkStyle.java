/*
 * Keeps the ad wall's colours and sizes in public static fields, which setStyle methods copy onto
 * views; a change affects only views styled after it.
 */
package com.tnkfactory.ad;

import android.view.View;
import android.widget.TextView;

/**
 * The ad wall's look; an app may change these before the wall is built.
 */
public class TnkStyle {

	public static class AdWall {
		/**
		 * Colours are ARGB ints; the leading FF makes them opaque.
		 */
		public static int backgroundColor = 0xFFF2F2F2;
		public static int dividerDrawable = 0;
		public static int dividerHeight = 1;

		static void setStyle(View view) {
			view.setBackgroundColor(backgroundColor);
		}

		public static class Header {
			public static int height = 48;
			public static int backgroundColor = 0xFF2D6CB5;
			public static int textColor = 0xFFFFFFFF;
			/**
			 * setTextSize reads this value as scaled pixels (sp).
			 */
			public static float textSize = 18;

			static void setStyle(TextView view) {
				view.setBackgroundColor(backgroundColor);
				view.setTextColor(textColor);
				view.setTextSize(textSize);
			}
		}

		public static class CopyRight {
			public static int textColor = 0xFF606060;
			public static float textSize = 11;

			static void setStyle(TextView view) {
				view.setTextColor(textColor);
				view.setTextSize(textSize);
			}
		}
	}
}
