/*
 * Checks how QualelixSound turns a table of string pitches into playback rates. Each string plays
 * its nearest sample, shifted by the semitones between them. setPitch moves the stored pitch
 * within 1 to 50, and setpitch bends relative to the tuned rate. Rates and the table are read from
 * private fields after each call.
 */
package Qualelix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class QualelixSoundTest {
	static final double SEMITONE = Math.pow(2, 1 / 12.0);

	QualelixSound sound(int... table) {
		QualelixSound sound = new QualelixSound(RuntimeEnvironment.getApplication(), table);
		sound.onResume();
		return sound;
	}

	float rate(QualelixSound sound, int string) {
		return ((float[]) getField(sound, "rateArray"))[string];
	}

	@Test
	public void eachPitchPlaysItsNearestSampleAtTheRateOfTheDifference() {
		// F1 below G1 (the lowest), Bb1 between G1 and C2, D3 on a sample, E4 above D4 (the highest),
		// Db2 as near to C2 as to D2 (the lower wins)
		QualelixSound sound = sound(5, 10, 26, 40, 13);
		// F1 (5) and Bb1 (10) both sit two semitones under their nearest samples, G1 at 7 and C2
		// at 12, so both play two semitones down.
		assertEquals(Math.pow(SEMITONE, -2), rate(sound, 0), 1e-5);
		assertEquals(Math.pow(SEMITONE, -2), rate(sound, 1), 1e-5);
		assertEquals(1.0, rate(sound, 2), 1e-6);
		// E4 (40) is two semitones over the top sample, D4 (38).
		assertEquals(Math.pow(SEMITONE, 2), rate(sound, 3), 1e-5);
		// Db2 (13) is as near to 12 as to 14; the lower sample, C2, wins, giving one semitone up.
		assertEquals(SEMITONE, rate(sound, 4), 1e-5);
	}

	@Test
	public void setPitchStepsOnlyWithinOneToFifty() {
		QualelixSound sound = sound(2, 49);
		sound.setPitch(0, -1);
		sound.setPitch(0, -1);
		// 2 steps down to 1, and the second step down is ignored; 1 is six semitones under the G1
		// sample (7).
		assertEquals(1, ((int[]) getField(sound, "tunningTable"))[0]);
		assertEquals(Math.pow(SEMITONE, -6), rate(sound, 0), 1e-5);
		sound.setPitch(1, 1);
		sound.setPitch(1, 1);
		// 49 steps up to 50 and stops there; 50 is twelve semitones over the D4 sample (38).
		assertEquals(50, ((int[]) getField(sound, "tunningTable"))[1]);
		assertEquals(Math.pow(SEMITONE, 12), rate(sound, 1), 1e-4);
	}

	@Test
	public void bendIsRelativeToTheTunedRateAndIsRestored() {
		QualelixSound sound = sound(7, 10);
		sound.setpitch(1, 1.5f);
		sound.setpitch(1, 1.5f);
		// Bending twice by 1.5 gives the tuned rate times 1.5, not times 1.5 squared, and string 0
		// is left alone.
		assertEquals(Math.pow(SEMITONE, -2) * 1.5, rate(sound, 1), 1e-5);
		assertEquals(1.0, rate(sound, 0), 1e-6);
		sound.setRateArrayToOri(1);
		assertEquals(Math.pow(SEMITONE, -2), rate(sound, 1), 1e-5);
	}
}
