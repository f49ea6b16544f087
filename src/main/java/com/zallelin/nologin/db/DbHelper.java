/*
 * Opens the youhong_db SQLite database at version 10 and builds or migrates its schema by running
 * SQL strings from SqlUtils.
 */
package com.zallelin.nologin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallelin.nologin.utils.SqlUtils;

public class DbHelper extends SQLiteOpenHelper {
	private static String dbName = "youhong_db";
	private static int dbVersion = 10;
	public DbHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install runs the four schema statements, then five getInitString statements
		// whose day list is "0 1 2 3 4 5 6".
		db.execSQL(SqlUtils.createTableSql());
		db.execSQL(SqlUtils.getCreatClockTable());
		db.execSQL(SqlUtils.getHeartTableSql());
		db.execSQL(SqlUtils.createDetailTable());
		db.execSQL(SqlUtils.getInitString("08:30", "0 1 2 3 4 5 6"));
		db.execSQL(SqlUtils.getInitString("13:00","0 1 2 3 4 5 6"));
		db.execSQL(SqlUtils.getInitString("15:30","0 1 2 3 4 5 6"));
		db.execSQL(SqlUtils.getInitString("21:00","0 1 2 3 4 5 6"));
		db.execSQL(SqlUtils.getInitString("23:00","0 1 2 3 4 5 6"));

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs on every upgrade. The two checks below are independent: from version 8 both run,
		// and from version 9 only upgradeSleep runs. The upgrade's getInitString calls use the day
		// list "1 2 3 4 5 6 7".
		db.execSQL(SqlUtils.getHeartTableSql());
		if(oldVersion<9){			
			db.execSQL(SqlUtils.getInitString("08:30", "1 2 3 4 5 6 7"));
			db.execSQL(SqlUtils.getInitString("13:00","1 2 3 4 5 6 7"));
			db.execSQL(SqlUtils.getInitString("15:30","1 2 3 4 5 6 7"));
			db.execSQL(SqlUtils.getInitString("21:00","1 2 3 4 5 6 7"));
			db.execSQL(SqlUtils.getInitString("23:00","1 2 3 4 5 6 7"));
		}if(oldVersion <10){
			db.execSQL(SqlUtils.upgradeSleep());
		}

	}
	
	
}
