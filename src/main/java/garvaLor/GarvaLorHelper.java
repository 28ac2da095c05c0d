/*
 * Creates and versions the tuning.db SQLite file that GarvaLorHandler reads and writes. On first
 * creation it builds the tuning table and seeds five preset tunings, each a name plus twelve
 * space-separated pitch names from low to high. Any version change drops the table and rebuilds
 * it, so user rows are lost and only the presets come back.
 */
package garvaLor;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GarvaLorHelper extends SQLiteOpenHelper {
	private final String TABLENAME = "tuning";
	/**
	 * Each preset is a {name, pitches} pair; the pitch names use the letter-plus-octave form that
	 * GarvaLorRecord produces.
	 */
	private String[] preset1 = { "Pentatonic(C)", "G1 C2 D2 G2 A2 C3 D3 E3 G3 A3 C4 D4" };
	private String[] preset2 = { "EbMajor(Cminor)", "G1 Ab1 Bb1 C2 D2 Eb2 F2 G2 Ab2 Bb2 C3 D3" };
	private String[] preset3 = { "BbMajor(Gminor)", "G1 A1 Bb1 C2 D2 Eb2 F2 G2 A2 Bb2 C3 D3" };
	private String[] preset4 = { "FMajor(Dminor)", "G1 A1 Bb1 C2 D2 E2 F2 G2 A2 Bb2 C3 D3" };
	private String[] preset5 = { "CMajor(Aminor)", "G1 A1 B1 C2 D2 E2 F2 G2 A2 B2 C3 D3" };

	public GarvaLorHelper(Context context) {
		// Schema version 3; raising it makes existing installs run onUpgrade.
		super(context, "tuning.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 최초 데이터 생성
		String sql = "create table " + TABLENAME + " (" + 
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + ", " + 
				"preset INTEGER" + ", " +
				"name TEXT" + ", " +
				"pitches TEXT" + ");";
		db.execSQL(sql);

		// One ContentValues is reused: preset stays PRESET for all five inserts, and each put
		// overwrites the previous name and pitches.
		ContentValues values = new ContentValues();
		values.put("preset", GarvaLorRecord.PRESET);
		values.put("name", preset1[0]);
		values.put("pitches", preset1[1]);
		db.insert("tuning", null, values);
		values.put("name", preset2[0]);
		values.put("pitches", preset2[1]);
		db.insert("tuning", null, values);
		values.put("name", preset3[0]);
		values.put("pitches", preset3[1]);
		db.insert("tuning", null, values);
		values.put("name", preset4[0]);
		values.put("pitches", preset4[1]);
		db.insert("tuning", null, values);
		values.put("name", preset5[0]);
		values.put("pitches", preset5[1]);
		db.insert("tuning", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLENAME);
		onCreate(db);
	}

}
