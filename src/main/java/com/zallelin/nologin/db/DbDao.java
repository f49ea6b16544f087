/*
 * Reads and writes rows of the youhoung_shouhuan table, mapping each row to and from a SportData.
 * One shared instance from getDBdao opens a writable database in its constructor, and every method
 * without a database parameter runs on it. Rows are keyed by address, date and time: both inserts
 * delete any row with the same key before adding theirs, so a save replaces that row. Reads filter
 * by address and optionally by one date or a date range, and the range read groups its results by
 * date string.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DbDao {
	/**
	 * Created by the first getDBdao call and reused after that, so only that first call's Context
	 * builds the DbHelper.
	 */
	private static DbDao dao;
	private DbHelper dbHelper;
	/**
	 * Opened once in the constructor and kept open; nothing in this class closes it.
	 */
	SQLiteDatabase database=null;
	private DbDao(Context c){
		dbHelper=new DbHelper(c);	
		database=dbHelper.getWritableDatabase();
	}

	public static DbDao getDBdao(Context c) {
		if (dao == null) {
			dao = new DbDao(c);
		}

		return dao;
	}
	/**
	 * Deletes the rows whose address, date and time equal those of data. It runs on the given
	 * database so that it joins the transaction insertDatas opens.
	 */
	public void updateData(SportData data,SQLiteDatabase database){
		String address=data.getAddress();
		String date=data.getDate();
		String time =data.getTime_bucket();
		database.delete("youhoung_shouhuan", "address =? and date =? and time =? ",
						new String[]{address,date,time});	
		}
	/**
	 * Returns rows newest date first, with every stored column copied and rateIndex mapped to
	 * sleep quality; a null address returns an empty list without a query.
	 */
	public ArrayList<SportData> queryAllData(String address){
		ArrayList<SportData> list=new ArrayList<SportData>();
		if(address==null)
			return list;
		Cursor cursor=	database.query("youhoung_shouhuan", null, "address =? ", new String[] { address }, null, null, "date desc");
		while(cursor.moveToNext()){
			SportData sportData=new SportData();
			String add=cursor.getString(cursor.getColumnIndex("address"));
			String date=cursor.getString(cursor.getColumnIndex("date"));
			int steps=cursor.getInt(cursor.getColumnIndex("steps"));
			int run_steps=cursor.getInt(cursor.getColumnIndex("run_steps"));
			int type=cursor.getInt(cursor.getColumnIndex("data_type"));
			int deep=cursor.getInt(cursor.getColumnIndex("deepSleep"));
			int light=cursor.getInt(cursor.getColumnIndex("lightSleep"));
			int rateIndex=cursor.getInt(cursor.getColumnIndex("rateIndex"));
			String time=cursor.getString(cursor.getColumnIndex("time"));
			float calorie=cursor.getFloat(cursor.getColumnIndex("calorie"));
			float distance=cursor.getFloat(cursor.getColumnIndex("distance"));
			sportData.setAddress(add);
			sportData.setCalorie(calorie);
			sportData.setDate(date);
			sportData.setSteps(steps);
			sportData.setType(type);	
			sportData.setSleepQuilty(rateIndex);
			sportData.setDeepSleep(deep);
			sportData.setLightSleep(light);
			sportData.setDistance(distance);
			sportData.setTime_bucket(time);
			sportData.setRun_steps(run_steps);
			list.add(sportData);
		}
		cursor.close();
		return list;
	}

	/**
	 * Shared-database form of the delete above.
	 */
	public void updateData(SportData data){
		String address=data.getAddress();
		String date=data.getDate();
		String time =data.getTime_bucket();
		String[] a={address,date,time};
		database.delete("youhoung_shouhuan", "address =? and date =? and time =? ",
						a);			
		}
	/**
	 * Runs the whole list in one transaction, so the rows commit together once it is marked
	 * successful; an empty list commits nothing.
	 */
	public void insertDatas(ArrayList<SportData> datas) {
		database.beginTransaction();
			for (SportData data : datas) {
				insertData(data, database); 
			}
			database.setTransactionSuccessful();  
	        database.endTransaction();
		}
	/**
	 * When address, date and time are all non-null, an existing row with that key is deleted
	 * first, so one row holds the key afterwards. If any of the three is null, the check returns
	 * false and the row is just added.
	 */
	public void insertData(SportData data, SQLiteDatabase database) {
		if (isExist(data, database))
			updateData(data, database);
		ContentValues value = new ContentValues();
		value.put("address", data.getAddress());
		value.put("date", data.getDate());
		value.put("calorie", data.getCalorie());
		value.put("steps", data.getSteps());
		value.put("deepSleep", data.getDeepSleep());
		value.put("lightSleep", data.getLightSleep());
		value.put("distance", data.getDistance());
		value.put("data_type", data.getType());
		value.put("time", data.getTime_bucket());
		value.put("rateIndex", data.getSleepQuilty());
		value.put("run_steps", data.getRun_steps());
		database.insert("youhoung_shouhuan", null, value);
		
		

	}
	/**
	 * Shared-database twin of the insert above. Its existence check returns early only on a null
	 * time, not on a null address or date.
	 */
	public void insertData(SportData data) {
		if (isExist(data))
			updateData(data);
		ContentValues value = new ContentValues();
		value.put("rateIndex", data.getSleepQuilty());
		value.put("run_steps", data.getRun_steps());
		value.put("address", data.getAddress());
		value.put("date", data.getDate());
		value.put("calorie", data.getCalorie());
		value.put("steps", data.getSteps());
		value.put("deepSleep", data.getDeepSleep());
		value.put("lightSleep", data.getLightSleep());
		value.put("distance", data.getDistance());
		value.put("data_type", data.getType());
		value.put("time", data.getTime_bucket());		
		database.insert("youhoung_shouhuan", null, value);	
		}

	/**
	 * Fills only address, date, steps, type, time, calorie and distance, in the order SQLite
	 * returns them. Sleep fields, run steps and rateIndex are not set.
	 */
	public ArrayList<SportData> queryData(String address){
		ArrayList<SportData> list=new ArrayList<SportData>();
		Cursor cursor=	database.query("youhoung_shouhuan", null, "address =? ", new String[] { address }, null, null, null);
		while(cursor.moveToNext()){
			SportData sportData=new SportData();
			String add=cursor.getString(cursor.getColumnIndex("address"));
			String date=cursor.getString(cursor.getColumnIndex("date"));
			int steps=cursor.getInt(cursor.getColumnIndex("steps"));
			int type=cursor.getInt(cursor.getColumnIndex("data_type"));
			String time=cursor.getString(cursor.getColumnIndex("time"));
			float calorie=cursor.getFloat(cursor.getColumnIndex("calorie"));
			float distance=cursor.getFloat(cursor.getColumnIndex("distance"));
			sportData.setAddress(add);
			sportData.setCalorie(calorie);
			sportData.setDate(date);
			sportData.setType(type);	
			sportData.setSteps(steps);
			sportData.setDistance(distance);
			sportData.setTime_bucket(time);
	
			list.add(sportData);
		}
		cursor.close();
		return list;
	}
	//查询某一天的数据
	public ArrayList<SportData> queryData(String address,String date){
		ArrayList<SportData> list=new ArrayList<SportData>();
		if(address==null)
			return list;
		// The date must match the stored string exactly; every column is copied as in
		// queryAllData.
		Cursor cursor=	database.query("youhoung_shouhuan", null, "address =?  and date =?", new String[] { address ,date}, null, null, null);
		while(cursor.moveToNext()){
			SportData sportData=new SportData();
			String add=cursor.getString(cursor.getColumnIndex("address"));
			String dates=cursor.getString(cursor.getColumnIndex("date"));
			int steps=cursor.getInt(cursor.getColumnIndex("steps"));
			int run_steps=cursor.getInt(cursor.getColumnIndex("run_steps"));
			int type=cursor.getInt(cursor.getColumnIndex("data_type"));
			int deep=cursor.getInt(cursor.getColumnIndex("deepSleep"));
			int light=cursor.getInt(cursor.getColumnIndex("lightSleep"));
			int rateIndex=cursor.getInt(cursor.getColumnIndex("rateIndex"));
			String time=cursor.getString(cursor.getColumnIndex("time"));
			float calorie=cursor.getFloat(cursor.getColumnIndex("calorie"));
			float distance=cursor.getFloat(cursor.getColumnIndex("distance"));
			sportData.setAddress(add);
			sportData.setCalorie(calorie);
			sportData.setDate(dates);
			sportData.setSteps(steps);
			sportData.setType(type);
			sportData.setSleepQuilty(rateIndex);
			sportData.setDeepSleep(deep);
			sportData.setLightSleep(light);
			sportData.setDistance(distance);	
			sportData.setTime_bucket(time);	
			sportData.setRun_steps(run_steps);
			list.add(sportData);
		}
		cursor.close();
		return list;
	}
	
	//查询某一段时间的数据，按日期分组
		public HashMap<String,ArrayList<SportData>> queryData(String address,String startdate,String enddate){
			HashMap<String,ArrayList<SportData>> hashMap=new HashMap<String, ArrayList<SportData>>();
			ArrayList<SportData> temp=new ArrayList<SportData>();
			
			if(address==null)
				return hashMap;
			// Compares strings, with the upper bound set to enddate plus " 12:00". For end day D,
			// a stored "D" sorts below "D 12:00" as its prefix and is kept, "D 09:15" is kept, and
			// "D 13:00" is dropped; startdate is inclusive as given.
			Cursor cursor=	database.query("youhoung_shouhuan", null, "address =?  and date >=? and date <=?", 
					new String[] {address ,startdate,enddate+" 12:00"}, null, null, null);
			while(cursor.moveToNext()){
				// rateIndex is not read here, so these items carry no sleep quality.
				SportData sportData=new SportData();
				String add=cursor.getString(cursor.getColumnIndex("address"));
				String dates=cursor.getString(cursor.getColumnIndex("date"));
				int steps=cursor.getInt(cursor.getColumnIndex("steps"));
				int run_steps=cursor.getInt(cursor.getColumnIndex("run_steps"));
				int type=cursor.getInt(cursor.getColumnIndex("data_type"));
				int deep=cursor.getInt(cursor.getColumnIndex("deepSleep"));
				int light=cursor.getInt(cursor.getColumnIndex("lightSleep"));
				String time=cursor.getString(cursor.getColumnIndex("time"));
				float calorie=cursor.getFloat(cursor.getColumnIndex("calorie"));
				float distance=cursor.getFloat(cursor.getColumnIndex("distance"));
				sportData.setAddress(add);
				sportData.setCalorie(calorie);
				sportData.setDate(dates);
				sportData.setSteps(steps);
				sportData.setType(type);
				sportData.setDeepSleep(deep);
				sportData.setLightSleep(light);
				sportData.setDistance(distance);	
				sportData.setTime_bucket(time);	
				sportData.setRun_steps(run_steps);
				System.out.println(dates);
				// The first row of a date starts a new list under that exact date string, and
				// later rows are appended, keeping cursor order within each list.
				if (hashMap.get(dates)==null) {
					temp=new ArrayList<SportData>();
					temp.add(sportData);
					hashMap.put(dates, temp);
				}else {
					hashMap.get(dates).add(sportData);
				}
			
			}
			
			cursor.close();
			return hashMap;
		}




	/**
	 * True when any row shares data's address, date and time; a null time returns false without a
	 * query.
	 */
	public boolean isExist(SportData data) {
		String address = data.getAddress();
		String date = data.getDate();
		if(data.getTime_bucket()==null)
			return false;
		Cursor cursor = database.query(
				"youhoung_shouhuan", null, "address =? and date =? and time =? ",
				new String[] {address, date,data.getTime_bucket() }, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
		
			
			return true;
			
		} else {
			if (cursor != null)
				cursor.close();
			return false;
		}
	}

	/**
	 * Same check on the given database, returning false before the query if any of the three keys
	 * is null.
	 */
	public boolean isExist(SportData data, SQLiteDatabase database) {
		String address = data.getAddress();
		String date = data.getDate();
		if(data.getTime_bucket()==null||date==null||address==null)
			return false;
		Cursor cursor = database.query(
				"youhoung_shouhuan", null, "address =? and date =? and time =? ",
				new String[] {address, date,data.getTime_bucket() }, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();		
			return true;
			
		} else {
			cursor.close();
			return false;
		}
	}


	/**
	 * Gives one entry per row in ascending date order, so a date stored in several rows is
	 * repeated.
	 */
	public ArrayList<String> getSaveDate(String address) {
		ArrayList<String> data=new ArrayList<String>();
		if(address==null)
			return data;
		Cursor cursor=database.query("youhoung_shouhuan", null, "address =? ", new String[]{address}, null, null, "date asc ");
		String str="";
		if(cursor!=null){
		while (cursor.moveToNext()) {
			str=cursor.getString(cursor.getColumnIndex("date"));
			data.add(str);

		}
		cursor.close();
		}
		return data;
	}
	/**
	 * Compares year, month and day as integers, so the time part of date is ignored.
	 * Calendar.MONTH is zero-based: March is 2 and is bound as "3", while strftime('%m') gives
	 * "03", which the cast turns into 3. A date strftime cannot parse yields NULL, and its row is
	 * not deleted.
	 */
	public void deleteSpecificDayData(String adress, Calendar calendar){
		database.execSQL("Delete from "
				+ "youhoung_shouhuan"
				+ " where  cast(strftime('%Y',date) as Integer) = ? "
				+ "and cast(strftime('%m',date) as Integer) = ?  "
				+ "and cast(strftime('%d',date ) as Integer) = ? and address = ?",
				new Object[] { calendar.get(Calendar.YEAR) + "",
						(calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DAY_OF_MONTH)+"", adress });
		
	}
	/**
	 * Removes every row for address, whatever its date or time.
	 */
	public void deleteData(String address){
		database.delete("youhoung_shouhuan", "address =? ",new String[]{address});
	}
}
