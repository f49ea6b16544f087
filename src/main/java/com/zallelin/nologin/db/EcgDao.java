/*
 * Writes and reads BPM rows in the same youhoung_shouhuan table that DbDao uses, opening a
 * database from its own DbHelper on each call and closing it before returning.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.SqlUtils;

import java.util.ArrayList;

public class EcgDao {

	private DbHelper dbHelper;

	public EcgDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Always appends a new row; unlike DbDao's inserts, there is no existence check first.
	 */
	public void insertData(SportData data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("address", data.getAddress());
		value.put("date", data.getDate());
		value.put(SqlUtils.BPM, data.getBPM());
		value.put("data_type", data.getType());
		value.put("time", data.getTime_bucket());
		db.insert("youhoung_shouhuan", null, value);
		db.close();
	}


	public ArrayList<SportData> findData(String address, String date) {
		ArrayList<SportData> list = new ArrayList<SportData>();
		if (address == null)
			return list;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query("youhoung_shouhuan", null,
				"address =?  and date =?", new String[] { address, date },
				null, null, null);
		// Every row that matches address and date is returned with type fixed at 3 and only its
		// time read from the cursor; address and date are copied from the arguments.
		while (cursor.moveToNext()) {
			SportData data = new SportData();
			String time = cursor.getString(cursor
					.getColumnIndex("time"));
			data.setAddress(address);
			data.setDate(date);
			data.setType(3);
			data.setTime_bucket(time);
			list.add(data);
		}
		cursor.close();
		database.close();
		return list;
	}
}
