/*
 * Clips all drawing to a rounded rectangle the size of the view. The corner radii are read once
 * from the roundWidth and roundHeight attributes in the constructor.
 */
package com.norvarex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvarex.R;

/**
 * 圆角图片（头像），圆角大小取自 roundWidth / roundHeight
 */
public class RoundAngleImageView extends ImageView {
	private float roundWidth;
	private float roundHeight;
	private Path mPath = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// Dimensions resolve to pixels and default to 0, which leaves the corners square.
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, 0);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw from the current width and height, so a resized view
		// clips to its new bounds; mPath is reused instead of allocated per frame.
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundWidth, roundHeight, Path.Direction.CW);
		canvas.clipPath(mPath);
		// The clip is set before super.onDraw, so the image drawing is limited to the rounded
		// shape.
		super.onDraw(canvas);
	}
}
