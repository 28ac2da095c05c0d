/*
 * Drives MainActivity end to end through AppTestBase. Each test starts the app and acts as a user
 * would, with touches, clicks, spinner choices and the back key. It then checks what is shown,
 * what the sound pool played, the playback rates, and what is kept in preferences or the tuning
 * table. Several tests tear the activity down and start it again, to check that choices survive a
 * restart.
 */
package com.bellenix.korinst2;

import android.database.Cursor;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The jobs, one test each. */
public class MainActivityTest extends AppTestBase {
	/**
	 * The names shown for the first preset in the default naming, one per string.
	 */
	static final String[] PENTATONIC_MOVABLE = { "도", "파", "솔", "도", "레", "파", "솔", "라", "도", "레", "파", "솔" };

	@Test
	public void startShowsTheSavedTuningAndLoadsTheSound() {
		start();
		assertArrayEquals(PENTATONIC_MOVABLE, names());
		// Once start has idled, the loading image is no longer in the view tree.
		assertNull(view(R.id.loadingImageView));
		assertEquals(View.VISIBLE, view(R.id.qualelixLL).getVisibility());
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("설정", menu.getItem(0).getTitle());
		assertEquals(1, menu.size());
		// Starting alone plays nothing.
		assertTrue(played().isEmpty());
	}

	@Test
	public void pluckPlaysTheTouchedStringOnceWhileHeldAndSlidesToTheNext() {
		start();
		View play = view(R.id.qualelixLL);
		float x = play.getWidth() * 0.9f;
		touch(play, MotionEvent.ACTION_DOWN, x, bandY(play, 3));
		// A move that stays in the same band does not pluck again.
		touch(play, MotionEvent.ACTION_MOVE, x, bandY(play, 3));
		assertEquals(1, played().size());
		int[] playId = getField(sound(), "playId");
		// String 3 holds the playback id; string 4, untouched, holds -1.
		assertEquals(1, playId[3]);
		assertEquals(-1, playId[4]);
		// The play area begins at 0.2 of the width, so x at 0.9 is (0.9 - 0.2) / 0.8 = 0.875 of
		// the way across; the volume is 0.05 + 0.95 * 0.875².
		assertEquals(0.05f + 0.95f * 0.875f * 0.875f, played().get(0).leftVolume, 1e-3);

		// Sliding into the next band plucks that string while the finger is still down.
		touch(play, MotionEvent.ACTION_MOVE, x, bandY(play, 4));
		assertEquals(2, played().size());
		assertEquals(1, playId[4]);
		touch(play, MotionEvent.ACTION_UP, x, bandY(play, 4));
		// Lifting lets go, so pressing the same string again plucks it anew.
		touch(play, MotionEvent.ACTION_DOWN, x, bandY(play, 4));
		assertEquals(3, played().size());
		// dragged above the strings, the finger plucks the top one
		touch(play, MotionEvent.ACTION_MOVE, x, -play.getHeight() / 6f);
		assertEquals(4, played().size());
		assertEquals(1, playId[0]);
	}

	@Test
	public void nongBendsTheHeldStringAndShowsItsImagesUntilLifted() {
		start();
		View play = view(R.id.qualelixLL);
		// 0.1 of the width lies left of the play area; a touch there works the nong of string 5
		// rather than plucking it.
		float x = play.getWidth() * 0.1f, y = bandY(play, 5);
		View nong = view(R.id.nongLL6);
		touch(play, MotionEvent.ACTION_DOWN, x, y);
		// On press, the nongin image is fully shown.
		assertEquals(1f, nong.findViewById(R.id.nonginIV).getAlpha(), 0);
		touch(play, MotionEvent.ACTION_MOVE, x, y + 30);
		// Pulling 30 px down raises string 5's rate above its tuned 1 and shows the nongdown
		// image; nothing plays.
		assertTrue(rates()[5] > 1.05f);
		assertEquals(1f, nong.findViewById(R.id.nongdownIV).getAlpha(), 0);
		assertTrue(played().isEmpty());

		touch(play, MotionEvent.ACTION_UP, x, y + 30);
		// Lifting restores the tuned rate and hides both images.
		assertEquals(1f, rates()[5], 1e-6);
		assertEquals(0f, nong.findViewById(R.id.nonginIV).getAlpha(), 0);
		assertEquals(0f, nong.findViewById(R.id.nongdownIV).getAlpha(), 0);
	}

	/**
	 * Exactly the given page is visible; the other three are INVISIBLE, not GONE.
	 */
	void assertPage(int shown) {
		for (int page : new int[] { R.id.qualelixLL, R.id.tunningView, R.id.helpView, R.id.infoView })
			assertEquals(page == shown ? View.VISIBLE : View.INVISIBLE, view(page).getVisibility());
	}

	Thread fade(View menuIV) {
		// The thread that runs the fade, held by the menu icon's touch listener; joining it waits
		// for the fade to end.
		return getField(shadowOf(menuIV).getOnTouchListener(), "alphaThread");
	}

	@Test
	public void menuFadesInWhileHeldHidesOnOutsideTouchAndSwitchesPages() throws Exception {
		start();
		View menuIV = view(R.id.menuIV), menu = view(R.id.menuLL);
		// released early on the play page, the fade stops and the menu hides again
		menuIV.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		menuIV.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
		fade(menuIV).join();
		idle();
		assertEquals(View.INVISIBLE, menu.getVisibility());

		touch(menuIV, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		fade(menuIV).join();
		idle();
		// Held through the whole fade, the menu ends at alpha 254/255, not full.
		assertEquals(254 / 255f, menu.getAlpha(), 1e-6);
		touch(menuIV, MotionEvent.ACTION_UP, 1, 1);
		// A page button hides the menu and shows its page.
		click(R.id.btnToTuning);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertPage(R.id.tunningView);

		// off the play page it shows at once; a touch outside menu and bottom bar hides it
		touch(menuIV, MotionEvent.ACTION_DOWN, 1, 1);
		touch(menuIV, MotionEvent.ACTION_UP, 1, 1);
		assertTrue(menu.isShown() && menu.getAlpha() >= 1f);
		// This touch goes to the root frame, not to the menu icon.
		touch(view(R.id.entireFL), MotionEvent.ACTION_DOWN, 300, 50);
		assertEquals(View.INVISIBLE, menu.getVisibility());

		// Each button in turn opens its page, and the last one returns to the play page.
		for (int[] buttonPage : new int[][] { { R.id.btnToHelp, R.id.helpView }, { R.id.btnToInfo, R.id.infoView },
				{ R.id.btnToPlay, R.id.qualelixLL } }) {
			touch(menuIV, MotionEvent.ACTION_DOWN, 1, 1);
			touch(menuIV, MotionEvent.ACTION_UP, 1, 1);
			assertTrue(menu.isShown());
			click(buttonPage[0]);
			assertEquals(View.INVISIBLE, menu.getVisibility());
			assertPage(buttonPage[1]);
		}
	}

	@Test
	public void infoPageLoadsTheLocalPageOfTheLocale() {
		start();
		click(R.id.btnToInfo);
		// The default locale loads the plain info page.
		assertEquals("file:///android_asset/gyg_info.html", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
		controller.destroy();
		// Adding the ko qualifier before the next start makes it load the _k page instead.
		RuntimeEnvironment.setQualifiers("+ko");
		start();
		assertEquals("file:///android_asset/gyg_info_k.html", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void helpPageShowsTheHelpImage() {
		start();
		click(R.id.btnToHelp);
		assertTrue(view(R.id.helpImageview).isShown());
		// The help image view shows the help drawable.
		assertEquals(R.drawable.help, drawn(R.id.helpImageview));
	}

	@Test
	public void chosenTuningSetsNamesSoundAndColoursAndIsKeptForTheNextStart() {
		start();
		chooseTuning(1); // EbMajor(Cminor): G1 Ab1 Bb1 C2 D2 Eb2 F2 G2 Ab2 Bb2 C3 D3
		String[] ebMajor = { "미", "파", "솔", "라", "시", "도", "레", "미", "파", "솔", "라", "시" };
		assertArrayEquals(ebMajor, names());
		// Ab1 is pitch 8, one semitone over the G1 sample (7).
		assertEquals(Math.pow(2, 1 / 12.0), rates()[1], 1e-5); // Ab1 from the G1 sample
		// Tuning 1 marks semitone 3 red and 10 blue. String 3 is Bb1 (10), so it is blue; string 6
		// is Eb2 (15), and 15 % 12 = 3, so it is red.
		assertEquals(R.drawable.string_blue, drawn(R.id.string3));
		assertEquals(R.drawable.string_red, drawn(R.id.string6));
		// The chosen spinner position is kept under "tuning".
		assertEquals(1, prefs().getInt("tuning", 0));

		// A full teardown before the next start, so only what was stored can bring the tuning
		// back.
		controller.pause().stop().destroy();
		start();
		assertArrayEquals(ebMajor, names());
		assertEquals(1, ((Spinner) view(R.id.spinnerTuning)).getSelectedItemPosition());
		assertEquals(Math.pow(2, 1 / 12.0), rates()[1], 1e-5);
	}

	@Test
	public void namingChangesTheNamesAndUserTuningsRefuseMovableNaming() {
		start();
		Spinner naming = view(R.id.spinnerNaming);
		naming.setSelection(1);
		idle();
		// Naming 1 adds the octave digit; namings 2 and 3 give other names for the same string.
		assertEquals("솔1", names()[0]);
		naming.setSelection(2);
		idle();
		assertEquals("고1", names()[0]);
		naming.setSelection(3);
		idle();
		assertEquals("姑1", names()[0]);
		assertEquals(3, prefs().getInt("scaleNaming", 0));

		// Adding a tuning selects it, so the current tuning becomes a user one.
		addTuning("mine");
		naming.setSelection(0);
		idle();
		// Movable naming (position 0) is refused for a user tuning with a toast. The spinner goes
		// back to fixed naming (position 1), and that is also the value stored.
		assertEquals("사용자가 만든 조율은 이동도법으로 표기할 수 없습니다. 고정도법으로 표기됩니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, naming.getSelectedItemPosition());
		assertEquals("솔1", names()[0]);
		assertEquals(1, prefs().getInt("scaleNaming", 0));
	}

	@Test
	public void tuningAStringSoundsItAndChangesItsNameAndColour() {
		start();
		click(R.id.btnToTuning);
		// One press on the up control raises string 1 from G1 (7) to 8 and plays it once, one
		// semitone over the G1 sample.
		touch(view(R.id.tuneup1), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(1, played().size());
		assertEquals(Math.pow(2, 1 / 12.0), played().get(0).rate, 1e-5);
		assertEquals("레b", names()[0]);
		assertEquals("레b", ((TextView) view(R.id.tunetext1)).getText().toString());
		// Pitch 8 is neither the red 7 nor the blue 0 of the first preset, so both images of
		// string 1 turn plain.
		assertEquals(R.drawable.string, drawn(R.id.string1));
		assertEquals(R.drawable.string, drawn(R.id.string1t));
		// Each string's pitch is stored under "pitch" plus its index.
		assertEquals(8, prefs().getInt("pitch0", 0));

		// Two steps down take 8 to 6, and each step plays the string, making three plays in all; 6
		// is one semitone under the sample.
		touch(view(R.id.tunedown1), MotionEvent.ACTION_DOWN, 1, 1);
		touch(view(R.id.tunedown1), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(3, played().size());
		assertEquals(Math.pow(2, -1 / 12.0), rates()[0], 1e-5);
		assertEquals("시", names()[0]);
		assertEquals(6, prefs().getInt("pitch0", 0));
		// the pitch stops at 1, the lowest the sound takes
		for (int i = 0; i < 7; i++)
			touch(view(R.id.tunedown1), MotionEvent.ACTION_DOWN, 1, 1);
		// From 6 only five steps are taken; the last two presses are ignored at 1, which is six
		// semitones under G1.
		assertEquals(1, prefs().getInt("pitch0", 0));
		assertEquals(Math.pow(2, -6 / 12.0), rates()[0], 1e-5);
	}

	@Test
	public void tuningPagePlaysFromTheNamesAndTheStrip() {
		start();
		click(R.id.btnToTuning);
		// Touching a name on the tuning page plays its string at a fixed volume of 0.6.
		touch(view(R.id.tunetext3), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(1, played().size());
		assertEquals(0.6f, played().get(0).leftVolume, 0);
		View strip = view(R.id.tunningPlayLL);
		// The strip's play area spans its whole width: at half the width the fraction is 0.5, and
		// the volume is 0.2 + 0.8 * 0.25 = 0.4.
		touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f, bandY(strip, 7));
		assertEquals(2, played().size());
		assertEquals(0.4f, played().get(1).leftVolume, 1e-5);
		assertEquals(1, ((int[]) getField(sound(), "playId"))[7]);
		// Dragging above the strip plucks string 0, which is then held.
		touch(strip, MotionEvent.ACTION_MOVE, strip.getWidth() / 2f, -strip.getHeight() / 6f);
		assertEquals(3, played().size());
		// a cancelled gesture lets go of the held string
		touch(strip, MotionEvent.ACTION_CANCEL, strip.getWidth() / 2f, 0);
		touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f, bandY(strip, 0));
		assertEquals(4, played().size());
	}

	@Test
	public void addedTuningStoresTheCurrentPitchesAndIsSelected() {
		start();
		// Position 4 is the CMajor(Aminor) preset, whose pitches the new row copies.
		chooseTuning(4);
		addTuning("mine");
		// Five presets plus the new row; the new row is selected at position 5, and that position
		// is stored.
		assertEquals(6, tunings().getCount());
		Spinner tunings = view(R.id.spinnerTuning);
		assertEquals(5, tunings.getSelectedItemPosition());
		assertEquals("mine", tunings.getSelectedItem());
		assertEquals(5, prefs().getInt("tuning", 0));
		assertTrue(ShadowToast.showedToast("mine 추가 되었습니다."));
		// movable naming was chosen: the user tuning is named in fixed naming
		assertEquals(1, ((Spinner) view(R.id.spinnerNaming)).getSelectedItemPosition());
		assertEquals("솔1", names()[0]);
		Cursor c = tunings();
		c.moveToLast();
		// Pitch names are stored separated by spaces, with a trailing space.
		assertEquals("G1 A1 B1 C2 D2 E2 F2 G2 A2 B2 C3 D3 ", c.getString(3));
	}

	@Test
	public void saveKeepsAUserTuningsPitchesAndRefusesAPreset() {
		start();
		// Saving while a preset is chosen is refused with a toast.
		click(R.id.btnsave);
		assertEquals("프리셋은 바꿀 수 없습니다.", ShadowToast.getTextOfLatestToast());
		addTuning("mine");
		// The new tuning copies the first preset; raising string 12 takes D4 to Eb4.
		touch(view(R.id.tuneup12), MotionEvent.ACTION_DOWN, 1, 1);
		click(R.id.btnsave);
		assertEquals("저장 되었습니다.", ShadowToast.getTextOfLatestToast());
		Cursor c = tunings();
		c.moveToLast();
		// Saving rewrites the selected row's pitches and keeps the selection.
		assertEquals("G1 C2 D2 G2 A2 C3 D3 E3 G3 A3 C4 Eb4 ", c.getString(3));
		assertEquals(5, ((Spinner) view(R.id.spinnerTuning)).getSelectedItemPosition());
	}

	@Test
	public void deleteRemovesAUserTuningAndRefusesAPreset() {
		start();
		// Deleting a preset is refused, and the table keeps its five rows.
		click(R.id.btnremove);
		assertEquals("프리셋은 지울 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(5, tunings().getCount());
		addTuning("mine");
		click(R.id.btnremove);
		assertEquals("삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(5, tunings().getCount());
		// After the user tuning at position 5 is deleted, the selection and the stored position
		// fall back to 4, the last preset.
		assertEquals(4, ((Spinner) view(R.id.spinnerTuning)).getSelectedItemPosition());
		assertEquals(4, prefs().getInt("tuning", 0));
	}

	@Test
	public void settingsChangeNongColoursAndNamesAndAreKept() {
		start();
		SeekBar nong = view(R.id.nongSB);
		assertEquals(100, nong.getProgress());
		nong.setProgress(30);
		// setProgress alone does not call the listener's onStopTrackingTouch, so it is called here
		// to apply the value.
		shadowOf(nong).getOnSeekBarChangeListener().onStopTrackingTouch(nong);
		assertEquals(30, ((PlayLinearLayout) view(R.id.qualelixLL)).nongAmount);
		// The colour toggle turns string 1, red in the first preset, plain.
		click(R.id.colorTB);
		assertEquals(R.drawable.string, drawn(R.id.string1));
		// The name toggle hides the string names.
		click(R.id.nameTB);
		assertEquals(View.INVISIBLE, view(R.id.stringname1).getVisibility());

		controller.pause().stop().destroy();
		start();
		// After a restart, the nong amount, colour and name settings are read back.
		assertEquals(30, ((SeekBar) view(R.id.nongSB)).getProgress());
		assertEquals(30, ((PlayLinearLayout) view(R.id.qualelixLL)).nongAmount);
		assertEquals(R.drawable.stringplucked, drawn(R.id.stringplucked1));
		assertEquals(View.INVISIBLE, view(R.id.stringname12).getVisibility());
	}

	@Test
	public void backClosesTheMenuThenReturnsToPlayThenQuitsOnTheSecondPress() {
		start();
		click(R.id.btnToTuning);
		touch(view(R.id.menuIV), MotionEvent.ACTION_DOWN, 1, 1);
		back();
		assertEquals(View.INVISIBLE, view(R.id.menuLL).getVisibility());
		assertTrue(view(R.id.tunningView).isShown());
		back();
		assertTrue(view(R.id.qualelixLL).isShown());
		assertFalse(view(R.id.tunningView).isShown());
		back();
		assertEquals(activity.getString(R.string.quitMsg), ShadowToast.getTextOfLatestToast());
		// The first back press on the play page only shows the quit message; the activity keeps
		// running.
		assertFalse(activity.isFinishing());
		back();
		// A second press straight after finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseAndResumeRebuildTheSound() {
		start();
		SoundPool before = getField(sound(), "soundpool");
		controller.pause().resume();
		idle();
		// Resuming builds a new SoundPool. played then reads the new pool's empty list, so one
		// touch gives exactly one playback.
		assertNotSame(before, getField(sound(), "soundpool"));
		View play = view(R.id.qualelixLL);
		touch(play, MotionEvent.ACTION_DOWN, play.getWidth() * 0.5f, bandY(play, 0));
		assertEquals(1, played().size());
	}
}
