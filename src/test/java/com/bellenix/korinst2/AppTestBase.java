/*
 * Shared helpers for the app tests. start builds MainActivity and keeps it in the activity field,
 * which every view and field helper then uses, so start must come first. The helpers act on views
 * as a user would and read private fields of the activity and its QualelixSound through
 * Robolectric reflection and shadows. Each action helper ends with idle, so the work the app posts
 * to the main looper has run before a test asserts.
 */
package com.bellenix.korinst2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.List;

import Qualelix.QualelixSound;
import garvaLor.GarvaLorHandler;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Starts MainActivity as the launcher does, and acts on it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The twelve name views, in the order names() reports them.
	 */
	static final int[] NAMES = { R.id.stringname1, R.id.stringname2, R.id.stringname3, R.id.stringname4,
			R.id.stringname5, R.id.stringname6, R.id.stringname7, R.id.stringname8, R.id.stringname9,
			R.id.stringname10, R.id.stringname11, R.id.stringname12 };

	ActivityController<MainActivity> controller;
	MainActivity activity;

	MainActivity start() {
		// setup takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return activity = controller.get();
	}

	static void idle() {
		// Runs the main-looper tasks that fall due within the next 200 ms of fake time, including
		// delayed posts shorter than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	String[] names() {
		String[] shown = new String[12];
		for (int i = 0; i < 12; i++)
			shown[i] = ((TextView) view(NAMES[i])).getText().toString();
		return shown;
	}

	QualelixSound sound() {
		return getField(activity, "qualelixSound");
	}

	List<ShadowSoundPool.Playback> played() {
		// The pool is read again on each call, so after a pause and resume the list comes from the
		// rebuilt pool.
		SoundPool pool = getField(sound(), "soundpool");
		return getField(shadowOf(pool), "playedSounds");
	}

	float[] rates() {
		return getField(sound(), "rateArray");
	}

	SharedPreferences prefs() {
		return activity.getPreferences(0);
	}

	/** A touch event with a pointer (ids 0, 1, ...) at each x, y pair. */
	static MotionEvent event(int action, float... xy) {
		// An odd count of coordinates drops the last value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0 and precision is 1; meta, button, device, edge, source and
		// flags are all 0.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void touch(View v, int action, float... xy) {
		v.dispatchTouchEvent(event(action, xy));
		idle();
	}

	static float bandY(View v, int string) {
		// The centre of the string's band when the height is cut into 12 equal bands; for a 1200
		// px view, string 3 gives 1200 * 3.5 / 12 = 350.
		return v.getHeight() * (string + 0.5f) / 12;
	}

	void click(int id) {
		View v = view(id);
		v.performClick();
		idle();
	}

	void chooseTuning(int position) {
		((Spinner) view(R.id.spinnerTuning)).setSelection(position);
		idle();
	}

	void addTuning(String name) {
		click(R.id.btnadd);
		// The dialog the add button opened is the latest one shown; its name field is filled
		// before the positive button is pressed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tunningName)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	Cursor tunings() {
		// Every stored tuning row, read through a handler of its own.
		return new GarvaLorHandler(activity).selectAll();
	}

	/** The drawable resource an image view shows. */
	int drawn(int id) {
		// The shadow records the resource id the drawable was made from.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	void back() {
		// Sends a whole press, down then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
