/*
 * Opens smartwallpaper.db through one shared helper and creates a single table, "shedule", with an
 * autoincrement id plus time and weekdays text columns.
 */
package com.dorletec.smartwallpaper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmartDBHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "shedule";
	private static SmartDBHelper dbHelper;
	private Context context;
	private static final String DB_NAME = "smartwallpaper.db";
	private static final int DB_VERSION = 1;

	/**
	 * The first caller's context builds the instance. Later calls ignore their argument and get
	 * that same helper.
	 */
	public static SmartDBHelper getInstance(Context context) {
		System.out.println("SmartDBHelper getInstance  ====");
		if (dbHelper == null) {
			dbHelper = new SmartDBHelper(context);
		}
		return dbHelper;
	}

	private SmartDBHelper(Context context) {
		// With version 1, onCreate runs only when the database file is first made, and onUpgrade
		// runs only if DB_VERSION is raised.
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		System.out.println("SmartDBHelper   ====");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("SmartDBHelper  onCreate ====");
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE if not exists ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append("_id integer primary key autoincrement,");
		sb.append("time text,");
		sb.append("weekdays text");
		sb.append(")");
		String CREATE_TABLE_SQL = sb.toString().trim();
		System.out.println("CREATE_TABLE_SQL == " + CREATE_TABLE_SQL);
		// "if not exists" keeps the statement harmless when the table is already there.
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
