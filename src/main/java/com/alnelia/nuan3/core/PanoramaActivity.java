/*
 * Decodes the panorama file and shows it as a mono image, with the front image sized by the
 * extras' width and height times glviewScale. On finish it takes out the bytes stored under the
 * incoming synccode and stores them again under a new code for the result.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elex.nikki.indo.R;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

/**
 * Shows the panorama with the front picture over it. Closing it, by its close button or Back, hands the bytes it
 * was given back to AppActivity through ResultIPC (request 103).
 */
public class PanoramaActivity extends Activity {
	private int synccode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panorama);
		Bundle extras = getIntent().getExtras();
		// Is -1 when the extra is missing; getLargeByteArray then finds nothing, and the result
		// carries -1.
		synccode = extras.getInt("bigdata:synccode", -1);

		VrPanoramaView panoWidgetView = findViewById(R.id.pano_view);
		VrPanoramaView.Options options = new VrPanoramaView.Options();
		options.inputType = VrPanoramaView.Options.TYPE_MONO;
		panoWidgetView.loadImageFromBitmap(BitmapFactory.decodeFile(extras.getString("panoramaPath")), options);
		panoWidgetView.setTouchTrackingEnabled(extras.getBoolean("isTouchTrackingEnabled"));

		ImageView front = findViewById(R.id.front);
		front.setImageBitmap(BitmapFactory.decodeFile(extras.getString("frontPath")));
		float scale = extras.getFloat("glviewScale");
		// For example, a frontwidth of 400 with a glviewScale of 1.5 gives 600 pixels; the int
		// cast drops any fraction.
		front.getLayoutParams().width = (int) (extras.getInt("frontwidth") * scale);
		front.getLayoutParams().height = (int) (extras.getInt("frontheight") * scale);

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		byte[] data = ResultIPC.get().getLargeByteArray(synccode);
		Intent intent = new Intent();
		intent.putExtra("onPanoramaActivityDismiss", true);
		// getLargeByteArray has used up the incoming code, so the bytes are stored under a fresh
		// code; with no data the result sends -1.
		intent.putExtra("bigdata:synccode", data == null ? -1 : ResultIPC.get().setLargeByteArray(data));
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
