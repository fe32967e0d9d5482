/*
 * Full-width popup from the popwindow layout, showing a title and two buttons. Both buttons share
 * one click listener, which must use the view id to tell them apart. The constructor only builds
 * the popup; the caller has to show it.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elex.nikki.indo.R;

public class MyPopupWindow extends PopupWindow {
	public MyPopupWindow(Activity context, View.OnClickListener itemsOnClick, String title) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popwindow, null);
		((TextView) view.findViewById(R.id.pop_title)).setText(title);
		view.findViewById(R.id.btn_1).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_2).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
