/*
 * Dialog with a message and yes and no buttons. The setters only store text and listeners, which
 * onCreate applies, so they must be called before the dialog is first shown. Each button dismisses
 * the dialog and then calls its listener.
 */
package com.alnelia.nuan3.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elex.nikki.indo.R;

public class PermissionAlertView extends Dialog {
	private String message;
	private String yesText;
	private String noText;
	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;

	public interface onYesOnclickListener {
		void onYesClick();
	}

	public interface onNoOnclickListener {
		void onNoClick();
	}

	public PermissionAlertView(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_alert);
		((TextView) findViewById(R.id.message)).setText(message);
		Button yes = findViewById(R.id.yes);
		Button no = findViewById(R.id.no);
		// A null or empty text keeps the button label from the layout.
		if (!TextUtils.isEmpty(yesText)) {
			yes.setText(yesText);
		}
		if (!TextUtils.isEmpty(noText)) {
			no.setText(noText);
		}
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				yesOnclickListener.onYesClick();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				noOnclickListener.onNoClick();
			}
		});
	}

	/**
	 * Read only in onCreate, so a message set after the dialog was first shown does not appear.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A null or empty text keeps the layout's label; the listener runs after the dialog is
	 * dismissed.
	 */
	public void setYesOnclickListener(String text, onYesOnclickListener listener) {
		this.yesText = text;
		this.yesOnclickListener = listener;
	}

	public void setNoOnclickListener(String text, onNoOnclickListener listener) {
		this.noText = text;
		this.noOnclickListener = listener;
	}
}
