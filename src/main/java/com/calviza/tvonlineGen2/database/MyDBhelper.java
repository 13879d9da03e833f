package com.calviza.tvonlineGen2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the channel table that MyDB searches. An upgrade drops it, since LoadData refills it
 * from the stored categories.
 */
public class MyDBhelper extends SQLiteOpenHelper {

	public MyDBhelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Constants.TABLE_NAME + " (" + Constants.ID + " INTEGER PRIMARY KEY, "
				+ Constants.NAME_EN + " TEXT, " + Constants.NAME_TH + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME);
		onCreate(db);
	}
}
