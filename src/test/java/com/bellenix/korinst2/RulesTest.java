/*
 * Checks the rules under the user jobs through the running app. They cover how fixed naming
 * numbers octaves and which strings each tuning colours red or blue. They also cover how volume
 * and sample dynamic follow the touch position on the play page and on the tuning strip, and which
 * touches play nothing. Sample ids are renumbered so each playback shows both its string and its
 * dynamic.
 */
package com.bellenix.korinst2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The rules under the jobs: naming, string colours, and the two play surfaces. */
public class RulesTest extends AppTestBase {
	@Test
	public void fixedNamingAddsTheOctaveDigitThatChangesAtC() {
		start();
		chooseTuning(4); // G1 A1 B1 C2 D2 E2 F2 G2 A2 B2 C3 D3
		((Spinner) view(R.id.spinnerNaming)).setSelection(1);
		idle();
		// The digit steps up between B and C: "시1" for B1, then "도2" for C2.
		assertArrayEquals(new String[] { "솔1", "라1", "시1", "도2", "레2", "미2", "파2", "솔2", "라2", "시2", "도3", "레3" }, names());
	}

	@Test
	public void stringColoursFollowEachTuningsRedAndBlueSemitones() {
		start();
		// red and blue semitones of presets 0 to 4; user tunings have 0 for both, so C is red
		int[][] redBlue = { { 7, 0 }, { 3, 10 }, { 10, 5 }, { 5, 0 }, { 0, 7 }, { 0, 0 } };
		int[] strings = { R.id.string1, R.id.string2, R.id.string3, R.id.string4, R.id.string5, R.id.string6,
				R.id.string7, R.id.string8, R.id.string9, R.id.string10, R.id.string11, R.id.string12 };
		addTuning("mine");
		for (int t = 0; t < 6; t++) {
			chooseTuning(t);
			int[] pitches = getField(activity, "pitchArray");
			for (int i = 0; i < 12; i++) {
				// The semitone within the octave; Eb2 (15) gives 3, which is red in tuning 1. Red
				// is checked first, so when both semitones are equal, as the 0 and 0 of user
				// tunings, the string shows red.
				int rest = pitches[i] % 12;
				int expected = rest == redBlue[t][0] ? R.drawable.string_red
						: rest == redBlue[t][1] ? R.drawable.string_blue : R.drawable.string;
				assertEquals("tuning " + t + " string " + i, expected, drawn(strings[i]));
			}
		}
	}

	/** Gives every sample its own id, 10 * string + dynamic + 1, so a playback tells both. */
	void numberSamples() {
		// kayaId holds one sample id per string and dynamic, 12 by 3. After renumbering, string 4
		// at dynamic 2 plays id 43.
		int[][] kayaId = getField(sound(), "kayaId");
		for (int k = 0; k < 12; k++)
			for (int d = 0; d < 3; d++)
				kayaId[k][d] = 10 * k + d + 1;
	}

	void assertPluck(View surface, float x, int string, float volume, int dynamic) {
		int before = played().size();
		touch(surface, MotionEvent.ACTION_DOWN, x, bandY(surface, string));
		touch(surface, MotionEvent.ACTION_UP, x, bandY(surface, string));
		// The first new playback is the pluck this call made.
		ShadowSoundPool.Playback p = played().get(before);
		assertEquals(10 * string + dynamic + 1, p.soundId);
		assertEquals(volume, p.leftVolume, 1e-4);
	}

	@Test
	public void playPageVolumeAndDynamicAcrossThePlayArea() {
		start();
		numberSamples();
		View play = view(R.id.qualelixLL);
		// The play area starts at 0.2 of the width. The volume is 0.05 + 0.95 * f², where f is the
		// fraction across that area. The dynamic is 0 below a third, 1 up to 0.8 and 2 beyond.
		// Each boundary is probed half a pixel on either side.
		float left = play.getWidth() * 0.2f, width = play.getWidth() - left;
		assertPluck(play, left, 0, 0.05f, 0);
		assertPluck(play, left + width / 3 - 0.5f, 1, 0.05f + 0.95f * sq((width / 3 - 0.5f) / width), 0);
		assertPluck(play, left + width / 3 + 0.5f, 2, 0.05f + 0.95f * sq((width / 3 + 0.5f) / width), 1);
		assertPluck(play, left + width * 0.8f - 0.5f, 3, 0.05f + 0.95f * sq(0.8f - 0.5f / width), 1);
		assertPluck(play, left + width * 0.8f + 0.5f, 4, 0.05f + 0.95f * sq(0.8f + 0.5f / width), 2);
		assertPluck(play, play.getWidth() - 0.5f, 11, 0.05f + 0.95f * sq(1 - 0.5f / width), 2);
	}

	@Test
	public void tuningStripVolumeAndDynamicAcrossItsWholeWidth() {
		start();
		click(R.id.btnToTuning);
		numberSamples();
		View strip = view(R.id.tunningPlayLL);
		float width = strip.getWidth();
		// On the strip, f runs across the whole width and the volume is 0.2 + 0.8 * f², so its
		// left edge gives 0.2.
		assertPluck(strip, 0, 0, 0.2f, 0);
		assertPluck(strip, width / 3 - 0.5f, 1, 0.2f + 0.8f * sq((width / 3 - 0.5f) / width), 0);
		assertPluck(strip, width / 3 + 0.5f, 2, 0.2f + 0.8f * sq((width / 3 + 0.5f) / width), 1);
		assertPluck(strip, width * 0.8f + 0.5f, 3, 0.2f + 0.8f * sq(0.8f + 0.5f / width), 2);
		assertPluck(strip, width - 0.5f, 11, 0.2f + 0.8f * sq(1 - 0.5f / width), 2);
	}

	static float sq(float f) {
		return f * f;
	}

	/** A second finger on a held string and a touch below the strings play nothing. */
	void assertHeldAndBelowIgnored(View surface, float x) {
		float y = bandY(surface, 2), below = surface.getHeight() + 5;
		touch(surface, MotionEvent.ACTION_DOWN, x, y);
		// Pointer index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT. This second
		// finger lands on string 2, which is already held, and plays nothing.
		touch(surface, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 20, y);
		assertEquals(1, played().size());
		touch(surface, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 20, y);
		touch(surface, MotionEvent.ACTION_UP, x, y);
		// 5 px under the bottom edge is below every band, so this press plays nothing; the next
		// press on string 2 is the second playback.
		touch(surface, MotionEvent.ACTION_DOWN, x, below);
		touch(surface, MotionEvent.ACTION_UP, x, below);
		touch(surface, MotionEvent.ACTION_DOWN, x, y);
		assertEquals(2, played().size());
	}

	@Test
	public void playPageIgnoresAHeldStringAndTouchesBelowTheStrings() {
		start();
		View play = view(R.id.qualelixLL);
		assertHeldAndBelowIgnored(play, play.getWidth() * 0.6f);
	}

	@Test
	public void tuningStripIgnoresAHeldStringAndTouchesBelowTheStrings() {
		start();
		click(R.id.btnToTuning);
		View strip = view(R.id.tunningPlayLL);
		assertHeldAndBelowIgnored(strip, strip.getWidth() * 0.6f);
	}
}
