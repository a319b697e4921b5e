/*
 * A full-width LinearLayout strip of the given height and solid background colour, usable as a
 * horizontal separator.
 */
package com.callelin.makesquare;

import android.content.Context;
import android.widget.LinearLayout;

public class HorizontalDivider extends LinearLayout {

	public HorizontalDivider(Context context, int backgroundColor, int height) {
		super(context);
        super.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,height));
        super.setBackgroundColor(backgroundColor);
	}

}
