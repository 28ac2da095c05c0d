/*
 * Holds one tuning row in memory, with its pitches as a list of names such as G1 or Eb2. A record
 * is built either from a stored row, by splitting its space-separated string, or from an array of
 * semitone numbers converted by pitchToName. getPitchesString and getContentValues turn the list
 * back into the space-separated form that is stored.
 */
package garvaLor;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class GarvaLorRecord {
	public static final int PRESET = 1;
	public static final int NON_PRESET = 0;

	/**
	 * Stays -1 for a record that has not come from the database.
	 */
	public int id;
	public ArrayList<String> pitchList;
	
	public String name;
	public int preset;

	public GarvaLorRecord(int id, int preset, String name, String pitches) {
		pitchList = new ArrayList<>();
		this.id = id;
		this.name = name;
		this.preset = preset;
		
		// Runs of spaces are skipped, so an empty or blank string gives an empty list.
		StringTokenizer st = new StringTokenizer(pitches, " ");
		while (st.hasMoreTokens()) {
			pitchList.add(st.nextToken());
		}
	}
	
	/**
	 * A new record gets id -1 and NON_PRESET; each int is a semitone count as pitchToName reads
	 * it.
	 */
	public GarvaLorRecord(String name, int[] pitchArray) {
		pitchList = new ArrayList<>();
		
		this.id = -1;
		this.name = name;
		this.preset = NON_PRESET;
		
		for (int i = 0 ; i < pitchArray.length; i++) {
			pitchList.add(pitchToName(pitchArray[i]));
		}
	}
	
	/**
	 * Keeps the base record's id, name and preset and replaces only its pitches, so update can
	 * write them to the same row.
	 */
	public GarvaLorRecord(GarvaLorRecord base, int[] pitchArray) {
		this.id = base.id;
		this.name = base.name;
		this.preset = base.preset;
		
		pitchList = new ArrayList<>();
		for (int i = 0 ; i < pitchArray.length; i++) {
			pitchList.add(pitchToName(pitchArray[i]));
		}
	}
	
	public String getPitchesString() {
		// Each pitch is followed by a space, so the result ends with one; for example [G1, C2]
		// gives "G1 C2 ". The row constructor's tokenizer drops that trailing space when the
		// string is read back.
		String ret = "";
		for (int i = 0 ; i < pitchList.size(); i++) {
			ret += pitchList.get(i) + " ";
		}
		return ret;
	}
	
	/**
	 * Builds the same pitch string as getPitchesString, together with the id, preset and name.
	 */
	public ContentValues getContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("id", id);
		ret.put("preset", preset);
		ret.put("name", name);

		String pitches = "";
		for (int i = 0 ; i < pitchList.size(); i++) {
			pitches += pitchList.get(i) + " ";
		}
		
		ret.put("pitches", pitches);
		
		return ret;
	}
	
	private String pitchToName(int pitch) {
		// Octave is pitch / 12 plus one, and the note is pitch mod 12, with flats for the black
		// keys. For example, 19 gives octave 2 and note 7, so G2, and 0 gives C1. A negative pitch
		// leaves a negative remainder that matches no branch, so only the octave digits are
		// returned.
		int octave = (pitch / 12) + 1;
		int note = (pitch % 12);
		String noteName = "";
		
		if (note == 0) {
			noteName = "C";
		} else if (note == 1) {
			noteName = "Db";
		} else if (note == 2) {
			noteName = "D";
		} else if (note == 3) {
			noteName = "Eb";
		} else if (note == 4) {
			noteName = "E";
		} else if (note == 5) {
			noteName = "F";
		} else if (note == 6) {
			noteName = "Gb";
		} else if (note == 7) {
			noteName = "G";
		} else if (note == 8) {
			noteName = "Ab";
		} else if (note == 9) {
			noteName = "A";
		} else if (note == 10) {
			noteName = "Bb";
		} else if (note == 11) {
			noteName = "B";
		}
		
		return noteName + octave;
	}
}
