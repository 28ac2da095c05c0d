/*
 * Checks GarvaLorHandler and GarvaLorRecord. It covers the five seeded presets, the insert, update
 * and delete of a user tuning, and the conversion of pitches to and from the stored name string.
 */
package garvaLor;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarvaLorTest {
	GarvaLorHandler handler = new GarvaLorHandler(RuntimeEnvironment.getApplication());

	String row(Cursor c) {
		// The id, kind, name and pitch string of the cursor's current row, separated by spaces.
		return c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getString(3);
	}

	@Test
	public void theFivePresetsAreSeededAsPresets() {
		Cursor c = handler.selectAll();
		assertEquals(5, c.getCount());
		String[] names = { "Pentatonic(C)", "EbMajor(Cminor)", "BbMajor(Gminor)", "FMajor(Dminor)", "CMajor(Aminor)" };
		for (int i = 0; i < 5; i++) {
			c.moveToPosition(i);
			// Ids run from 1 to 5 in seed order, and each row is of kind PRESET.
			assertEquals(i + 1, c.getInt(0));
			assertEquals(GarvaLorRecord.PRESET, c.getInt(1));
			assertEquals(names[i], c.getString(2));
		}
		c.moveToFirst();
		assertEquals("G1 C2 D2 G2 A2 C3 D3 E3 G3 A3 C4 D4", c.getString(3));
	}

	@Test
	public void aUserTuningIsInsertedUpdatedAndDeleted() {
		long id = handler.insert(new GarvaLorRecord("mine", new int[] { 7, 8 }));
		Cursor c = handler.selectAll();
		c.moveToLast();
		// A user row has kind 0, and its pitches 7 and 8 are stored as "G1 Ab1 " with a trailing
		// space.
		assertEquals(id + " 0 mine G1 Ab1 ", row(c));

		GarvaLorRecord stored = new GarvaLorRecord(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3));
		// update and delete each return the one row they changed; the preset row stays as seeded.
		assertEquals(1, handler.update(new GarvaLorRecord(stored, new int[] { 12, 14 })));
		c = handler.selectAll();
		c.moveToLast();
		assertEquals(id + " 0 mine C2 D2 ", row(c));
		c.moveToFirst();
		assertEquals("1 1 Pentatonic(C) G1 C2 D2 G2 A2 C3 D3 E3 G3 A3 C4 D4", row(c));

		assertEquals(1, handler.delete(stored));
		assertEquals(5, handler.selectAll().getCount());
	}

	@Test
	public void aRecordsPitchNamesGoToAndFromItsStoredString() {
		GarvaLorRecord record = new GarvaLorRecord(3, GarvaLorRecord.PRESET, "x", "G1  Bb1 C2 ");
		// The double space yields no empty name in pitchList.
		assertEquals(Arrays.asList("G1", "Bb1", "C2"), record.pitchList);
		assertEquals("G1 Bb1 C2 ", record.getPitchesString());
	}

	@Test
	public void integerPitchesAreNamedWithFlatsAndOctaveFromC() {
		int[] pitches = { 0, 1, 3, 6, 8, 10, 11, 12, 46 };
		// Octave digits change at C: 11 is B1, 12 is C2, and 46 = 3 * 12 + 10 is Bb4.
		assertEquals("C1 Db1 Eb1 Gb1 Ab1 Bb1 B1 C2 Bb4 ", new GarvaLorRecord("x", pitches).getPitchesString());
	}
}
