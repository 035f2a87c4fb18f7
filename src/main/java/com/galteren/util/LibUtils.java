/*
 * Reports whether the app runs under one fixed package name and whether the device counts as a
 * tablet, caching the tablet answer in a static field.
 */
package com.galteren.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.galteren.R;

public class LibUtils {
	
	/**
	 * Null until the first isTablet call; after that the cached answer is returned for every
	 * context, and setting it back to null forces a recompute.
	 */
	public static Boolean tablet = null;

	public static boolean isGalteRenApp(Context context) {
		return context.getApplicationContext().getPackageName().equals("com.galteren.app");
	}
	
	public static boolean isTablet(Context context) {
		if (tablet == null) {
			// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
			// resource value turns tablet detection off.
			boolean allowTablet = Boolean.parseBoolean(context.getString(R.string.is_tablet));
			if (allowTablet) {
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();

				// Width and height in inches are pixels divided by dots per inch; e.g. 1280×800 at
				// 213 dpi gives about 6.01 and 3.76, a diagonal near 7.09, which counts as a
				// tablet.
				double x = metrics.widthPixels / metrics.xdpi;
				double y = metrics.heightPixels / metrics.ydpi;
				
				// Tablet if the screen diagonal is greater than 5.6"
				tablet = (Math.sqrt(x * x + y * y) > 5.6); 
			} else {
				tablet = false;
			}
		}
		return tablet;
	}
	
}
