/*
 * Sizes and paints views that are built in code. dipToPx converts density-independent sizes,
 * createBackground makes a rounded rectangle with 8 dp corners, and createButtonBackground swaps
 * colours while the button is pressed.
 */
package com.privilin.payPlugin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * Sizes and backgrounds for the SDK's code-built views.
 */
public class ViewUtils {

	public static int dipToPx(int dip, Context context) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative sizes; at
		// density 1.5, 3 dip gives 4.5 + 0.5 = 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A rounded shape in the given colour.
	 */
	public static Drawable createBackground(int color, Paint.Style style, Context context) {
		float[] radii = new float[8];
		// Eight radii are the x and y pairs of the four corners, all set to 8 dp so every corner
		// curves alike.
		Arrays.fill(radii, dipToPx(8, context));
		// Null inset and inner radii give a plain rounded rectangle with no hole.
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
		drawable.getPaint().setColor(color);
		drawable.getPaint().setStyle(style);
		return drawable;
	}

	/**
	 * A readable text size in sp for the SDK's size step.
	 */
	public static float getTextSize(int size, Context context) {
		return size * 2f;
	}

	public static StateListDrawable createButtonBackground(int normal, int pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
		// The empty state set matches every state, so it is added after the pressed entry;
		// StateListDrawable takes the first match.
		drawable.addState(new int[]{}, new ColorDrawable(normal));
		return drawable;
	}
}
