package com.galteren.util;

import android.content.res.Resources;
import android.graphics.Color;

import com.galteren.R;

/**
 * This is a helper class for colors.  Each color is pre-loaded into an instance of this class
 * so the color can be referenced quickly for assigning color to various activity views.
 */

public class Colors {

	/**
	 * Red comes from the platform constant. Green and yellow come from app resources and are read
	 * once in the constructor.
	 */
	public int red = Color.RED;
	public int green;
	public int yellow;

	/**
	 * Constructor for instances of this class.  Colors are preloaded and stored here once.
	 * @param resources A reference to the android.content.res.Resources object.  This is needed
	 * in order to access define colors
	 */
	public Colors(Resources resources) {

		green = resources.getColor(R.color.ec_green);
		yellow = resources.getColor(R.color.ec_yellow);
	}
}
