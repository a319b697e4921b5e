/*
 * A full-height LinearLayout strip of the given width and background colour, usable as a vertical
 * separator.
 */
package com.callelin.makesquare;

import android.content.Context;
import android.widget.LinearLayout;

public class VerticalDivider extends LinearLayout {

	public VerticalDivider(Context context, int backgroundColor, int width) {
		super(context);
        super.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
        super.setBackgroundColor(backgroundColor);
	}

}
