/*
 * Base for the tests: before each test it launches AppActivity through Start.launch and records
 * how long the GAME_LOG file is. game then returns only the bytes written after that mark and
 * moves the mark past them, so each call sees only new lines. GAME_LOG names the file given by the
 * environment variable of the same name; if that variable is unset, new File(null) throws and the
 * class fails to load.
 */
package com.alnelia.nuan3.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Starts AppActivity as Start does, and reads what the native game stand-in was told (GAME_LOG). */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	private static final File GAME_LOG = new File(System.getenv("GAME_LOG"));
	protected Application app;
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;
	/**
	 * Byte offset in GAME_LOG already handed out; set at launch, advanced by game.
	 */
	private long seen;

	@Before
	public void launch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		seen = GAME_LOG.length();
		controller = Start.launch();
		activity = controller.get();
	}

	/** The lines the native side got since the last call, running the main looper until one has the text or the seconds are up. */
	protected String game(String expected, int seconds) throws Exception {
		String lines;
		// 50 passes of about 20 ms each per second; with 0 seconds the loop still runs once,
		// because tries-- is only tested after the first pass.
		int tries = seconds * 50;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			byte[] all = Files.readAllBytes(GAME_LOG.toPath());
			lines = new String(all, (int) seen, all.length - (int) seen, StandardCharsets.UTF_8);
		} while (!lines.contains(expected) && tries-- > 0);
		// Advanced by what was returned even when the text was never found, so the next call
		// starts after these lines.
		seen += lines.getBytes(StandardCharsets.UTF_8).length;
		return lines;
	}
}
