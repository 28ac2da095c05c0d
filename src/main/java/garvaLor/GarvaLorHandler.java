/*
 * Wraps the tuning table in a writable SQLite database opened through GarvaLorHelper, converting
 * GarvaLorRecord objects into rows. The constructor opens the database at once, so every other
 * method can use db until close is called. Rows hold an id, a preset flag, a name and a
 * space-separated pitch string.
 */
package garvaLor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class GarvaLorHandler {
	private SQLiteDatabase db;
	private Context context;
	private GarvaLorHelper helper;

	public GarvaLorHandler(Context context){
		this.context = context;
		helper = new GarvaLorHelper(this.context);
		// Creates or upgrades the file on first use, which runs the helper's onCreate or
		// onUpgrade.
		db = helper.getWritableDatabase();
	}

	public static GarvaLorHandler open(Context context) throws SQLException {
		return new GarvaLorHandler(context);
	}

	// 디비 닫기
	public void close(){
		helper.close();
	}
	
	
	// 삽입
	// 디비와 연결하다가 오류가 있는 경우 -1을 반환한다.
	public long insert(GarvaLorRecord record) {
		// The record's id and preset are not written: autoincrement assigns the id and every
		// inserted row is marked NON_PRESET. The result is the new row id.
		ContentValues value = new ContentValues();
		value.put("name", record.name);
		value.put("pitches", record.getPitchesString());
		value.put("preset", GarvaLorRecord.NON_PRESET);
		return db.insert("tuning", null, value);
	}
	
	
	// update
	public long update(GarvaLorRecord record){
		// Only the pitch string changes; name and preset stay as stored. Returns the count of rows
		// with the record's id, 0 if none, as for a record built with id -1.
		ContentValues value = new ContentValues();
		value.put("pitches", record.getPitchesString());
		return db.update("tuning", value, "id=?", new String[]{String.valueOf(record.id)});
	}
	
	
	// tuning table 전체 select
	public Cursor selectAll(){
		String[] column = {"id", "preset", "name", "pitches"};
		String orderBy = "id asc";
		// Columns come back in the order id, preset, name, pitches, and rows in ascending id, so
		// the seeded presets come first.
		return db.query("tuning", column, null, null, null, null, orderBy);
	}
	
	
	// 전체 데이터 삭제
	// 테이블이 비어있다면 0이 반환된다.
	public int deleteAll(){
		return db.delete("tuning", null, null);
	}

	public int delete(GarvaLorRecord record) {
		// Deletes by id whatever the preset flag; returns 0 if no row has that id.
		return db.delete("tuning", "id = ?", new String[]{String.valueOf(record.id)});
	}
}
