/*
 * Stores and reads heart-rate records in the youhoung_shouhuan_heart table, each holding an
 * address, date, time, a rateIndex and twelve readings in columns rate1 to rate12. Every public
 * method opens a database from its own DbHelper and closes it before returning, except isExistData
 * with a database argument, which leaves closing to its caller. An insert is skipped when a row
 * with the same address, date, rateIndex and time exists. The day queries return either a map
 * keyed by time or a flat list.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.HeartData;

import java.util.ArrayList;
import java.util.HashMap;

public class HeartRateDao {
	private DbHelper dbHelper;
	private ArrayList<HeartData> heartDatas;

	public HeartRateDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * The existence check runs on this same writable database before the insert, and the database
	 * is closed on the early return too. getHeartRate must hold at least twelve values: element i
	 * goes to column rate(i+1), so index 0 fills rate1 and index 11 fills rate12.
	 */
	public void insertHeartData(HeartData data) {
		SQLiteDatabase datebase = dbHelper.getWritableDatabase();
		if (isExistData(data, datebase)) {
			datebase.close();
			return;
		}
		ContentValues value = new ContentValues();
		int[] array = data.getHeartRate();
		value.put("address", data.getAddress());
		value.put("date", data.getDate());
		value.put("time", data.getTime());
		value.put("rateIndex", data.getRateIndex());
		value.put("rate1", array[0]);
		value.put("rate2", array[1]);
		value.put("rate3", array[2]);
		value.put("rate4", array[3]);
		value.put("rate5", array[4]);
		value.put("rate6", array[5]);
		value.put("rate7", array[6]);
		value.put("rate8", array[7]);
		value.put("rate9", array[8]);
		value.put("rate10", array[9]);
		value.put("rate11", array[10]);
		value.put("rate12", array[11]);
		value.put("rate12", array[11]);
		datebase.insert("youhoung_shouhuan_heart", null, value);
		datebase.close();
	}

	/**
	 * 查询某一天的心率数据
	 */
	public HashMap<String, ArrayList<HeartData>> findSomeDayHeartData(
			String address, String date) {
		HashMap<String, ArrayList<HeartData>> hashMap = new HashMap<String, ArrayList<HeartData>>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// A null address returns an empty map, but only after the database has been opened, and it
		// is then closed.
		if (address == null) {
			database.close();
			return hashMap;
		}
		Cursor cursor = database.query("youhoung_shouhuan_heart", null, "address =?  and date =?", new String[] { address, date }, null, null, null);
		while (cursor.moveToNext()) {
			HeartData data = new HeartData();
			int[] heart = new int[12];
			String date2 = cursor.getString(cursor
					.getColumnIndex("date"));
			String time = cursor.getString(cursor
					.getColumnIndex("time"));
			// rateIndex is read as text, the same type getRateIndex supplies to the duplicate
			// check.
			String rate = cursor.getString(cursor
					.getColumnIndex("rateIndex"));
			
			heart[0] = cursor.getInt(cursor.getColumnIndex("rate1"));// 第几段心率
			heart[1] = cursor.getInt(cursor.getColumnIndex("rate2"));
			heart[2] = cursor.getInt(cursor.getColumnIndex("rate3"));
			heart[3] = cursor.getInt(cursor.getColumnIndex("rate4"));
			heart[4] = cursor.getInt(cursor.getColumnIndex("rate5"));
			heart[5] = cursor.getInt(cursor.getColumnIndex("rate6"));
			heart[6] = cursor.getInt(cursor.getColumnIndex("rate7"));
			heart[7] = cursor.getInt(cursor.getColumnIndex("rate8"));
			heart[8] = cursor.getInt(cursor.getColumnIndex("rate9"));
			heart[9] = cursor.getInt(cursor.getColumnIndex("rate10"));
			heart[10] = cursor.getInt(cursor.getColumnIndex("rate11"));
			heart[11] = cursor.getInt(cursor.getColumnIndex("rate12"));
			data.setRateIndex(rate);
			data.setDate(date2);
			data.setTime(time);
			data.setHeartRate(heart);
			// Groups rows by their time string: the first row with a given time starts a list, and
			// later rows with that time are appended, so several rateIndex values at one time
			// share a key.
			if (hashMap.get(time) == null) {
				ArrayList<HeartData> datas = new ArrayList<HeartData>();
				datas.add(data);
				hashMap.put(time, datas);
			} else {
				hashMap.get(time).add(data);
			}

		}
		cursor.close();
		database.close();
		return hashMap;
	}

	/**
	 * 查询某一天的心率数据
	 */
	public ArrayList<HeartData> findSomeDayHeartDataPlus(String address, String date) {
		// Same read as findSomeDayHeartData, but the records come back as one list in cursor order
		// instead of grouped by time.
		ArrayList<HeartData> hashMap =new ArrayList<>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		if (address == null) {
			database.close();
			return hashMap;
		}
		Cursor cursor = database.query("youhoung_shouhuan_heart", null, "address =?  and date =?", new String[] { address, date }, null, null, null);
		while (cursor.moveToNext()) {
			HeartData data = new HeartData();
			int[] heart = new int[12];
			String date2 = cursor.getString(cursor
					.getColumnIndex("date"));
			String time = cursor.getString(cursor
					.getColumnIndex("time"));
			String rate = cursor.getString(cursor
					.getColumnIndex("rateIndex"));
			
			heart[0] = cursor.getInt(cursor.getColumnIndex("rate1"));// 第几段心率
			heart[1] = cursor.getInt(cursor.getColumnIndex("rate2"));
			heart[2] = cursor.getInt(cursor.getColumnIndex("rate3"));
			heart[3] = cursor.getInt(cursor.getColumnIndex("rate4"));
			heart[4] = cursor.getInt(cursor.getColumnIndex("rate5"));
			heart[5] = cursor.getInt(cursor.getColumnIndex("rate6"));
			heart[6] = cursor.getInt(cursor.getColumnIndex("rate7"));
			heart[7] = cursor.getInt(cursor.getColumnIndex("rate8"));
			heart[8] = cursor.getInt(cursor.getColumnIndex("rate9"));
			heart[9] = cursor.getInt(cursor.getColumnIndex("rate10"));
			heart[10] = cursor.getInt(cursor.getColumnIndex("rate11"));
			heart[11] = cursor.getInt(cursor.getColumnIndex("rate12"));
			data.setRateIndex(rate);
			data.setDate(date2);
			data.setTime(time);
			data.setHeartRate(heart);
			hashMap.add(data);
		}
		cursor.close();
		database.close();
		return hashMap;
	}


	/**
	 * Matches on address, date, rateIndex and time using the caller's database and does not close
	 * it, so it shares the connection insertHeartData opened.
	 */
	public boolean isExistData(HeartData data, SQLiteDatabase database) {
		String address = data.getAddress();
		String date = data.getDate();
		String time = data.getTime();
		Cursor cursor = database.query("youhoung_shouhuan_heart", null, "address =?  and date =? and rateIndex =? and time = ? ",
				new String[] { address, date,data.getRateIndex(),time }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	/**
	 * A looser check that ignores rateIndex, so any record at that address, date and time counts;
	 * it opens and closes its own readable database.
	 */
	public boolean isExistData(HeartData data) {
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		String address = data.getAddress();
		String date = data.getDate();
		String time = data.getTime();
		Cursor cursor = database.query("youhoung_shouhuan_heart", null, "address =?  and date =? and time = ? ",new String[] { address, date,time },null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			database.close();
			return true;
		} else {
			cursor.close();
			database.close();
			return false;
		}
	}



}
