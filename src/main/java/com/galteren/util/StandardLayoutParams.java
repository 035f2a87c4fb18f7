/*
 * Holds one static FrameLayout params instance that wraps content in both directions.
 */
package com.galteren.util;

import android.view.ViewGroup;

/**
 * Layout params used again and again.
 */
public class StandardLayoutParams {

	public static class FrameLayout {
		public static final android.widget.FrameLayout.LayoutParams WRAP_BOTH = new android.widget.FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
	}
}
