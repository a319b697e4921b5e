/*
 * A vertical LinearLayout that adds the given views as children in argument order.
 */
package com.callelin.makesquare;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class VerticalLinearLayout extends LinearLayout {

	public VerticalLinearLayout(Context context, View... views) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		for(View v : views) addView(v);
	}

}
