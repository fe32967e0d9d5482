/*
 * Launches AppActivity under Robolectric the way the game starts on a device; the start test
 * prints the content view tree to standard output and then ends the lifecycle. launch is shared by
 * GameTest and by tests that relaunch, so every launch mounts external storage and sets the
 * focused view first. InstalledApp grants the manifest's requested permissions before
 * AppApplication starts.
 */
package com.alnelia.nuan3.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does Android's part under Robolectric (grants the manifest's permissions as an install does, mounts the
 * storage and creates AppActivity through its lifecycle), prints what is on screen, and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** The installed app (robolectric.properties): the manifest's permissions are granted before it starts. */
	public static class InstalledApp extends AppApplication {
		@Override
		public void onCreate() {
			try {
				// Granting happens before super.onCreate, so AppApplication and the activity after
				// it already hold every requested permission; a missing package info becomes
				// IllegalStateException.
				shadowOf(this).grantPermissions(getPackageManager()
						.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	static ActivityController<AppActivity> launch() {
		// Storage must be mounted before setup, because the activity's create and resume run
		// inside it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		// Robolectric does not follow the focused view for getCurrentFocus: tell it, as a window would.
		shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getDecorView().findFocus());
		return controller;
	}

	static void print(View view, String indent) {
		// One line per view: class name, #id when set, quoted text for a TextView, (hidden) unless
		// VISIBLE; each child is indented two spaces further.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}

	@Test
	public void start() throws Exception {
		ActivityController<AppActivity> controller = launch();
		print(controller.get().findViewById(android.R.id.content), "");
		controller.pause().stop().destroy();
	}
}
