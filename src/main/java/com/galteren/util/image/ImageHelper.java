/*
 * Checks the uri before handing view and callback to Picasso unchanged.
 */
package com.galteren.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads pictures (a file: URI or a URL) into image views with Picasso.
 */
public class ImageHelper {

	/**
	 * The callback, when given, always answers: onError at once for a null or empty uri, which
	 * Picasso would skip without a word. The flag is not used.
	 */
	public static void loadFromURI(Context context, ImageView view, String uri, boolean flag, Callback callback) {
		if (uri == null || uri.length() == 0) {
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		// A null callback is passed on as is, so Picasso then loads without reporting back.
		Picasso.with(context).load(uri).into(view, callback);
	}
}
