/*
 * Stores PPG readings, heart-rate/blood-pressure readings and GPS tracks with their point lists in
 * one SQLite database. Each method maps cursor rows to beans or binds bean fields into SQL.
 * Callers get the shared instance from getDbHelper, whose constructor opens the single writable
 * handle in db that every method below uses. Times are written as text through
 * Util.FormDateTimeString, filtered in SQL with strftime, and parsed back with date_formater or
 * Util.analyzeDateString, so the stored text must fit those parsers for reads to work. Track
 * points in GPSTrackDetail refer to their track through _id, the generated key that addGPSTrack
 * returns.
 */
package com.zallelin.nologin.ppg.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.ppg.javabeans.PPGData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "HeartBeat_Morgan";
	private static final String TABLE1 = "PPGData";
	private static final String TABLE2 = "HrAndBp";
	private static final String TABLE3 = "GPSTrack";
	private static final String TABLE4 = "GPSTrackDetail";
	/**
	 * Passed to SQLiteOpenHelper, which compares it with the version stored in the database file
	 * to decide whether onCreate or onUpgrade runs.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * In the first three tables _id is the autoincrement row key; in GPSTrackDetail it is a plain
	 * column holding the owning GPSTrack id, and _index is that table's key.
	 */
	private static final String ID = "_id";
	private static final String INDEX = "_index";
	private static final String TIME = "_time";
	private static final String HRV = "_hrv";
	private static final String FATIGUE = "_fatigue";
	private static final String VA = "_va";
	private static final String DEVICE_TYPE = "_deviceType";
	private static final String FILE = "_file";
	private static final String BP_LOW = "_bp_low";
	private static final String BP_HIGH = "_bp_high";
	private static final String HR = "_hr";
	private static final String STEP = "_step";
	private static final String SPEED = "_speed";
	private static final String CALORIES = "_calories";
	private static final String DISTANCE = "_distance";
	private static final String DURATION = "_duration";
	private static final String LONGITUDE = "_longitude";
	private static final String LATITUDE = "_latitude";
	private static final String IS_START = "_isStart";

	private Context mContext = null;
	/**
	 * Writable handle opened once in the constructor and shared by every query and write below.
	 */
	SQLiteDatabase db = null;
	private static DBHelper dbHelper;
	/**
	 * Parses _time text read back by the PPG and HrAndBp readers; text that does not match this
	 * pattern throws ParseException there.
	 */
	SimpleDateFormat date_formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Creates the instance on the first call and caches it, so later calls get the same object and
	 * their context argument is not used.
	 */
	public static DBHelper getDbHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	/**
	 * getWritableDatabase makes SQLiteOpenHelper create the file and run onCreate on first use, so
	 * constructing this object does disk work.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Time columns use datetime affinity, but the values are the text from
		// Util.FormDateTimeString, which strftime in the queries must be able to read.
		database.execSQL("create table " + TABLE1 + "(" + ID
				+ " integer primary key autoincrement , " + TIME
				+ " datetime, " + HRV + " integer, " + FATIGUE + " integer, "
				+ VA + " integer, " + FILE + " varchar , " + BP_LOW
				+ " integer, " + BP_HIGH + " integer ," + HR + " integer,"
				+ DEVICE_TYPE + " varchar)");
		database.execSQL("create table " + TABLE2 + "(" + ID
				+ " integer primary key autoincrement," + TIME
				+ " datetime, " + BP_LOW + " integer, " + BP_HIGH
				+ " integer ," + HR + " integer," + DEVICE_TYPE + " varchar)");

		database.execSQL("create table " + TABLE3 + "(" + ID
				+ " integer primary key autoincrement, " +TIME + " datetime,"+STEP + " integer ," + SPEED
				+ " integer , " + CALORIES + " integer , " + HR
				+ " integer , " + DISTANCE + " integer , " + DURATION
				+ " integer) ");
		// GPSTrackDetail has no key on _id, so many points share one track id; the autoincrement
		// _index preserves insertion order, which getGPSTrackDetailById sorts by.
		database.execSQL("create table " + TABLE4 + "(" + ID
				+ " integer," + INDEX + " integer primary key autoincrement  ," + LONGITUDE
				+ " REAL , " + LATITUDE + " REAL ," + IS_START + " integer)");
		// Indexes _id so the per-track lookup and delete on GPSTrackDetail do not scan every
		// point.
		database.execSQL("CREATE INDEX  GPSTrackDetail_id_columnIndex ON GPSTrackDetail (_id);");
	}

	/**
	 * Returns the PPGData rows whose _time falls on cal_date's calendar day, oldest first. If any
	 * row fails to read, the exception is printed and the rows collected before it are still
	 * returned.
	 */
	public List<PPGData> getPPGDataOnSpecificDay(
			Calendar cal_date) {
		Cursor c = null;
		List<PPGData> ppgDataList = new ArrayList<PPGData>();
		try {
			// Calendar.MONTH is zero-based, hence the +1: a Calendar on the fifth of March has
			// MONTH 2, so 3 is bound. Casting strftime's '03' to integer drops the leading zero,
			// so it equals the unpadded number.
			c = db.rawQuery(
					" select * from PPGData where cast(strftime('%Y',_time) as Integer) = ? "
							+ " and cast(strftime('%m',_time) as Integer) = ? and cast(strftime('%d',_time) "
							+ "  as integer) = ? "
							+ " order by _time asc",
					new String[] { cal_date.get(Calendar.YEAR) + "",
							(cal_date.get(Calendar.MONTH) + 1) + "",
							(cal_date.get(Calendar.DAY_OF_MONTH)) + "" });
			while (c.moveToNext()) {
				PPGData ppgData = new PPGData();
				ppgData.setId(c.getInt(c.getColumnIndex(ID)));
				ppgData.setHrv(c.getInt(c.getColumnIndex(HRV)));
				ppgData.setFatigue(c.getInt(c.getColumnIndex(FATIGUE)));
				ppgData.setVa(c.getInt(c.getColumnIndex(VA)));
				ppgData.setFile(c.getString(c.getColumnIndex(FILE)));
				ppgData.setBp_low(c.getInt(c.getColumnIndex(BP_LOW)));
				ppgData.setBp_high(c.getInt(c.getColumnIndex(BP_HIGH)));
				ppgData.setHr(c.getInt(c.getColumnIndex(HR)));
				ppgData.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));

				// A null or malformed _time makes parse throw, which ends the loop through the
				// catch below.
				Date date = date_formater.parse(c.getString(c
						.getColumnIndex(TIME)));
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				ppgData.setTime(cal);
				ppgDataList.add(ppgData);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ppgDataList;
	}

	/**
	 * Finds a PPGData row in the same year, month, day, hour and minute as cal_date, ignoring
	 * seconds. It returns null when nothing matches or reading fails.
	 */
	public PPGData getPPGDataOnSpecificMinutes(
			Calendar cal_date) {
		Cursor c = null;
		PPGData ppgData = null;
		try {
			c = db
					.rawQuery(
							" select * from PPGData where cast(strftime('%Y',_time) as Integer) = ? "
									+ " and cast(strftime('%m',_time) as Integer) = ? and cast(strftime('%d',_time)  "
									+ " as integer) = ? and cast(strftime('%H',_time) as integer) =? and cast(strftime('%M',_time) as integer) = ?",
							new String[] { cal_date.get(Calendar.YEAR) + "",
									(cal_date.get(Calendar.MONTH) + 1) + "",
									(cal_date.get(Calendar.DAY_OF_MONTH)) + "",
									cal_date.get(Calendar.HOUR_OF_DAY) + "",
									cal_date.get(Calendar.MINUTE) + "" });
			// Only the first matching row is used; the query has no ORDER BY, so which of several
			// rows in that minute comes first is not fixed.
			if (c.moveToNext()) {
				ppgData = new PPGData();
				ppgData.setId(c.getInt(c.getColumnIndex(ID)));
				ppgData.setHrv(c.getInt(c.getColumnIndex(HRV)));
				ppgData.setFatigue(c.getInt(c.getColumnIndex(FATIGUE)));
				ppgData.setVa(c.getInt(c.getColumnIndex(VA)));
				ppgData.setFile(c.getString(c.getColumnIndex(FILE)));
				ppgData.setBp_low(c.getInt(c.getColumnIndex(BP_LOW)));
				ppgData.setBp_high(c.getInt(c.getColumnIndex(BP_HIGH)));
				ppgData.setHr(c.getInt(c.getColumnIndex(HR)));
				ppgData.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));

				Date date = date_formater.parse(c.getString(c
						.getColumnIndex(TIME)));
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				ppgData.setTime(cal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ppgData;
	}

	/**
	 * Looks up one row by primary key; returns null if the id is absent or the row's _time cannot
	 * be parsed.
	 */
	public PPGData getPPGDataById(int id) {
		Cursor c = null;
		PPGData ppgData = null;
		try {
			c = db.rawQuery(
					" select * from PPGData where _id =?",
					new String[] { id + "" });
			if (c.moveToNext()) {
				ppgData = new PPGData();
				ppgData.setId(c.getInt(c.getColumnIndex(ID)));
				ppgData.setHrv(c.getInt(c.getColumnIndex(HRV)));
				ppgData.setFatigue(c.getInt(c.getColumnIndex(FATIGUE)));
				ppgData.setVa(c.getInt(c.getColumnIndex(VA)));
				ppgData.setFile(c.getString(c.getColumnIndex(FILE)));
				ppgData.setBp_low(c.getInt(c.getColumnIndex(BP_LOW)));
				ppgData.setBp_high(c.getInt(c.getColumnIndex(BP_HIGH)));
				ppgData.setHr(c.getInt(c.getColumnIndex(HR)));
				ppgData.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));

				Date date = date_formater.parse(c.getString(c
						.getColumnIndex(TIME)));
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				ppgData.setTime(cal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ppgData;
	}

	/**
	 * Uses the minute lookup to deduplicate readings: a new row is inserted only when no PPGData
	 * row exists in the same minute as ppgData's time.
	 */
	public boolean addPPGData(PPGData ppgData) {

		PPGData ppg = getPPGDataOnSpecificMinutes(ppgData.getTime());

		// A record in the same minute without HRV is overwritten; one with HRV is kept as is.
		if (ppg != null && ppg.getHrv() == 0) {
			// Copying the found id makes updatePPGData target that row; it leaves _time, _file and
			// _deviceType unchanged, so the stored row keeps its own values for those.
			ppgData.setId(ppg.getId());
			updatePPGData(ppgData);
			return false;
		}
		if (ppg != null && ppg.getHrv() != 0) {
			return false;
		}
		try {
			// The time text written here is what the minute lookup above and date_formater in the
			// readers later match against.
			db.execSQL(
					"insert into " + TABLE1 + "(" + TIME + "," + HRV + ","
							+ FATIGUE + "," + VA + "," + FILE + "," + BP_LOW
							+ "," + BP_HIGH + "," + HR +"," + DEVICE_TYPE +") values(?,?,?,?,?,?,?,?,?)",
					new Object[] { Util.FormDateTimeString(ppgData
							.getTime()), ppgData.getHrv(), ppgData.getFatigue(),
							ppgData.getVa(), ppgData.getFile(),
							ppgData.getBp_low(), ppgData.getBp_high(),
							ppgData.getHr(),ppgData.getDeviceType() });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns false on every path, including a successful insert.
		return false;
	}

	/**
	 * Rewrites the measurement columns of the row whose _id equals ppgData.getId(); an id that
	 * matches no row changes nothing. Errors are printed and swallowed, and the result is always
	 * false.
	 */
	public boolean updatePPGData(PPGData ppgData) {
		try {
			db.execSQL("update " + TABLE1 + " set " + HRV + " =?," + FATIGUE
					+ " =? ," + VA + " =?," + BP_LOW + " =?," + BP_HIGH + "=?,"
					+ HR + " =? where " + ID + "=?", new Object[] {
					ppgData.getHrv(),
					ppgData.getFatigue(),
					ppgData.getVa(),
					ppgData.getBp_low(),
					ppgData.getBp_high(),
					ppgData.getHr(),
					ppgData.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Uses the same day filter as getPPGDataOnSpecificDay but on HrAndBp. The beans it returns
	 * carry no id, because _id is not copied.
	 */
	public List<HrAndBp> getHrAndBpOnSpecificDay(
			Calendar cal_date) {
		Cursor c = null;
		List<HrAndBp> hrAndBpList = new ArrayList<HrAndBp>();
		try {
			c = db.rawQuery(
					" select * from HrAndBp where cast(strftime('%Y',_time) as Integer) = ? "
							+ " and cast(strftime('%m',_time) as Integer) = ? and cast(strftime('%d',_time) "
							+ " as integer) = ? "
							+ " order by _time asc",
					new String[] { cal_date.get(Calendar.YEAR) + "",
							(cal_date.get(Calendar.MONTH) + 1) + "",
							cal_date.get(Calendar.DAY_OF_MONTH) + "" });
			while (c.moveToNext()) {
				HrAndBp hrAndBp = new HrAndBp();
				hrAndBp.setBp_low(c.getInt(c.getColumnIndex(BP_LOW)));
				hrAndBp.setBp_high(c.getInt(c.getColumnIndex(BP_HIGH)));
				hrAndBp.setHr(c.getInt(c.getColumnIndex(HR)));
				hrAndBp.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));

				Date date = date_formater.parse(c.getString(c
						.getColumnIndex(TIME)));
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				hrAndBp.setTime(cal);
				hrAndBpList.add(hrAndBp);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return hrAndBpList;
	}

	/**
	 * Returns HrAndBp rows from the start day through the end day inclusive, oldest first,
	 * ignoring the time of day in both Calendars. A start on 30 January and an end on 2 February
	 * become yyyy-01-30 and yyyy-02-02. Because zero-padded text sorts in date order, comparing
	 * strings keeps every day in between. Locale.US keeps the digits ASCII so they compare with
	 * the strftime output. If start is after end, the list is empty.
	 */
	public List<HrAndBp> getHrAndBpBetweenDate(
			Calendar cal_start, Calendar cal_end) {
		Cursor c = null;
		List<HrAndBp> hrAndBpList = new ArrayList<HrAndBp>();
		try {
			// Compare whole dates so ranges spanning a month or year boundary match.
			c = db.rawQuery(
					" select * from HrAndBp where strftime('%Y-%m-%d',_time) >= ? "
							+ " and strftime('%Y-%m-%d',_time) <= ? order by _time asc",
					new String[] {
							String.format(Locale.US, "%04d-%02d-%02d",
									cal_start.get(Calendar.YEAR),
									cal_start.get(Calendar.MONTH) + 1,
									cal_start.get(Calendar.DAY_OF_MONTH)),
							String.format(Locale.US, "%04d-%02d-%02d",
									cal_end.get(Calendar.YEAR),
									cal_end.get(Calendar.MONTH) + 1,
									cal_end.get(Calendar.DAY_OF_MONTH)) });
			while (c.moveToNext()) {
				HrAndBp hrAndBp = new HrAndBp();
				hrAndBp.setBp_low(c.getInt(c.getColumnIndex(BP_LOW)));
				hrAndBp.setBp_high(c.getInt(c.getColumnIndex(BP_HIGH)));
				hrAndBp.setHr(c.getInt(c.getColumnIndex(HR)));
				hrAndBp.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));

				Date date = date_formater.parse(c.getString(c
						.getColumnIndex(TIME)));
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				hrAndBp.setTime(cal);

				hrAndBpList.add(hrAndBp);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return hrAndBpList;
	}

	/**
	 * Returns one bean for each day of the year that has HrAndBp rows. Each bean holds only the
	 * latest _time of that day, and its other fields keep their defaults. MAX over text gives the
	 * latest time because the stored layout sorts chronologically.
	 */
	public List<HrAndBp> getHrAndBpGroupByYearDay(
			int year) {
		Cursor cursor = db
				.rawQuery(
						"select MAX("
								+ TIME
								+ ") from "
								+ TABLE2
								+ " where cast(strftime('%Y',_time) as INTEGER) = ? "
								+ " group by strftime('%Y-%m-%d'," + TIME + ")",
						new String[] { year + "" });

		List<HrAndBp> hrAndBpList = new ArrayList<HrAndBp>();
		try {
		while (cursor.moveToNext()) {
			HrAndBp hrAndBp = new HrAndBp();
			Date date = null;
			try {
				// Column 0 is MAX(_time), the only selected column.
				date = date_formater.parse(cursor.getString(0));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			hrAndBp.setTime(cal);
			hrAndBpList.add(hrAndBp);
		}
		} finally {
			cursor.close();
		}
		return hrAndBpList;
	}

	/**
	 * If a row already exists in the same minute, only its _hr is replaced and true is returned;
	 * the new bean's blood-pressure values and device type are not stored. Otherwise a row is
	 * inserted and false is returned, even when the insert succeeds.
	 */
	public boolean addHrAndBp(HrAndBp hrAndBp) {

		HrAndBp _hrAndBp = getHrAndBpOnSpecificMinute(hrAndBp.getTime());
		if (_hrAndBp != null) {
			_hrAndBp.setHr(hrAndBp.getHr());
			updateHrAndBp(_hrAndBp);
			return true;
		}
		try {
			db.execSQL(
					"insert into " + TABLE2 + "(" + TIME + "," + BP_LOW + ","
							+ BP_HIGH + "," + HR +"," + DEVICE_TYPE + ") values(?,?,?,?,?)",
					new Object[] { Util.FormDateTimeString(hrAndBp
							.getTime()), hrAndBp.getBp_low(),
							hrAndBp.getBp_high(), hrAndBp.getHr(),hrAndBp.getDeviceType() });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Unlike the day readers, it copies _id into the bean, which updateHrAndBp needs to target the
	 * row.
	 */
	public HrAndBp getHrAndBpOnSpecificMinute(
			Calendar cal_date) {
		Cursor c = null;
		HrAndBp hrAndBp = null;
		try {
			c = db
					.rawQuery(
							" select * from HrAndBp where cast(strftime('%Y',_time) as Integer) = ? and cast(strftime('%m',_time) as Integer) = ? and cast(strftime('%d',_time) "
									+ "  as integer) = ? and  cast(strftime('%H',_time) as integer) =? and cast(strftime('%M',_time) as integer) = ?  ",
							new String[] { cal_date.get(Calendar.YEAR) + "",
									(cal_date.get(Calendar.MONTH) + 1) + "",
									(cal_date.get(Calendar.DAY_OF_MONTH)) + "",
									cal_date.get(Calendar.HOUR_OF_DAY) + "",
									cal_date.get(Calendar.MINUTE) + "" });
			if (c.moveToNext()) {
				hrAndBp = new HrAndBp();
				hrAndBp.setBp_low(c.getInt(c.getColumnIndex(BP_LOW)));
				hrAndBp.setBp_high(c.getInt(c.getColumnIndex(BP_HIGH)));
				hrAndBp.setHr(c.getInt(c.getColumnIndex(HR)));
				hrAndBp.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));
				hrAndBp.setId(c.getInt(c.getColumnIndex(ID)));
				Date date = date_formater.parse(c.getString(c
						.getColumnIndex(TIME)));
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				hrAndBp.setTime(cal);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return hrAndBp;
	}

	/**
	 * Changes only _hr of the row matching the bean's id; unlike updatePPGData, SQL errors reach
	 * the caller.
	 */
	public void updateHrAndBp(HrAndBp hrAndBp) {
		db.execSQL("update " + TABLE2 + " set " + HR + "=? where " + ID + "=?",
				new Object[] { hrAndBp.getHr(), hrAndBp.getId() });
	}

	/**
	 * Empties HrAndBp; AUTOINCREMENT keeps its counter after a DELETE, so new ids continue past
	 * the old maximum.
	 */
	public void deleteHrAndBp() {
		db.execSQL("delete from " + TABLE2);
	}

	/**
	 * Uses the same per-day MAX(_time) grouping as getHrAndBpGroupByYearDay, applied to PPGData;
	 * only the time is filled in each bean.
	 */
	public List<PPGData> getPPGDatasGroupByYearDay(
			int year) {
		Cursor cursor = db
				.rawQuery(
						"select MAX("
								+ TIME
								+ ") from "
								+ TABLE1
								+ " where cast(strftime('%Y',_time) as INTEGER) = ? "
								+ " group by strftime('%Y-%m-%d'," + TIME + ")",
						new String[] { year + "" });
		List<PPGData> ppgDataList = new ArrayList<PPGData>();
		try {
		while (cursor.moveToNext()) {
			PPGData ppgData = new PPGData();
			Date date = null;
			try {
				date = date_formater.parse(cursor.getString(0));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			ppgData.setTime(cal);
			ppgDataList.add(ppgData);
		}
		} finally {
			cursor.close();
		}
		return ppgDataList;
	}

	/**
	 * Returns every PPGData row, with no filter or ordering in the query.
	 */
	public List<PPGData> getPPGDatas(Calendar cal) {
		Cursor c = null;
		List<PPGData> ppgDataList = new ArrayList<PPGData>();
		try {
			c = db.rawQuery(" select * from PPGData", new String[] {});
			while (c.moveToNext()) {
				PPGData ppgData = new PPGData();
				ppgData.setId(c.getInt(c.getColumnIndex(ID)));
				ppgData.setHrv(c.getInt(c.getColumnIndex(HRV)));
				ppgData.setFatigue(c.getInt(c.getColumnIndex(FATIGUE)));
				ppgData.setVa(c.getInt(c.getColumnIndex(VA)));
				ppgData.setFile(c.getString(c.getColumnIndex(FILE)));
				ppgData.setBp_low(c.getInt(c.getColumnIndex(BP_LOW)));
				ppgData.setBp_high(c.getInt(c.getColumnIndex(BP_HIGH)));
				ppgData.setHr(c.getInt(c.getColumnIndex(HR)));
				ppgData.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));

				Date date = date_formater.parse(c.getString(c
						.getColumnIndex(TIME)));
				Calendar cal_ = Calendar.getInstance();
				cal_.setTime(date);
				ppgData.setTime(cal_);
				ppgDataList.add(ppgData);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ppgDataList;
	}

	/**
	 * Empties PPGData; returns true whenever execSQL does not throw, and SQL errors reach the
	 * caller.
	 */
	public boolean deletePPGDatas() {
		db.execSQL("delete from " + TABLE1);
		return true;
	}
	
	
	/**
	 * month is 1-based here and bound directly, unlike the Calendar-based readers, which add 1
	 * themselves. Times are parsed with Util.analyzeDateString instead of date_formater.
	 */
	public List<GPSTrack> getGPSTrackOnSpecificMonth(int year, int month){
		Cursor c = null;
		List<GPSTrack> gpsTrackList = new ArrayList<GPSTrack>();
		try {
			c = db.rawQuery(" select * from GPSTrack where cast( strftime('%Y',_time) as INTEGER) =? and cast( strftime('%m',_time) as INTEGER) =? ", new String[] {year+"", month+""});
			while (c.moveToNext()) {
				GPSTrack gpsTrack = new GPSTrack();
				gpsTrack.setId(c.getInt(c.getColumnIndex(ID)));
				gpsTrack.setTime(Util.analyzeDateString(c.getString(c.getColumnIndex(TIME))));
				gpsTrack.setHr(c.getInt(c.getColumnIndex(HR)));
				gpsTrack.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
				gpsTrack.setDistance(c.getInt(c.getColumnIndex(DISTANCE)));
				gpsTrack.setSpeed(c.getInt(c.getColumnIndex(SPEED)));
				gpsTrack.setStep(c.getInt(c.getColumnIndex(STEP)));
				gpsTrack.setDuration(c.getInt(c.getColumnIndex(DURATION)));

				gpsTrackList.add(gpsTrack);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return gpsTrackList;
	}
	
	
	/**
	 * Returns every GPSTrack row; a null argument array is accepted because the query has no
	 * placeholders.
	 */
	public List<GPSTrack> getGPSTracks(){
		Cursor c = null;
		List<GPSTrack> gpsTrackList = new ArrayList<GPSTrack>();
		try {
			c = db.rawQuery(" select * from GPSTrack", null);
			while (c.moveToNext()) {
				GPSTrack gpsTrack = new GPSTrack();
				gpsTrack.setId(c.getInt(c.getColumnIndex(ID)));
				gpsTrack.setTime(Util.analyzeDateString(c.getString(c.getColumnIndex(TIME))));
				gpsTrack.setHr(c.getInt(c.getColumnIndex(HR)));
				gpsTrack.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
				gpsTrack.setDistance(c.getInt(c.getColumnIndex(DISTANCE)));
				gpsTrack.setSpeed(c.getInt(c.getColumnIndex(SPEED)));
				gpsTrack.setStep(c.getInt(c.getColumnIndex(STEP)));
				gpsTrack.setDuration(c.getInt(c.getColumnIndex(DURATION)));

				gpsTrackList.add(gpsTrack);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return gpsTrackList;
	}
	
	
	/**
	 * Matches tracks on cal's calendar day. The parameters are bound in month, year, day order to
	 * line up with the placeholders as written.
	 */
	public List<GPSTrack> getGPSTrackOnSpecificByDay(Calendar cal){
		Cursor c = null;
		List<GPSTrack> gpsTrackList = new ArrayList<GPSTrack>();
		try {
			c = db.rawQuery(" select * from GPSTrack where cast( strftime('%m',_time) as INTEGER) =? and cast( strftime('%Y',_time) as INTEGER) =? and cast( strftime('%d',_time) as INTEGER) =?", 
					new String[] {(cal.get(Calendar.MONTH)+1)+"",(cal.get(Calendar.YEAR))+"", cal.get(Calendar.DAY_OF_MONTH)+""});
			while (c.moveToNext()) {
				GPSTrack gpsTrack = new GPSTrack();
				gpsTrack.setId(c.getInt(c.getColumnIndex(ID)));
				gpsTrack.setTime(Util.analyzeDateString(c.getString(c.getColumnIndex(TIME))));
				gpsTrack.setHr(c.getInt(c.getColumnIndex(HR)));
				gpsTrack.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
				gpsTrack.setDistance(c.getInt(c.getColumnIndex(DISTANCE)));
				gpsTrack.setSpeed(c.getInt(c.getColumnIndex(SPEED)));
				gpsTrack.setStep(c.getInt(c.getColumnIndex(STEP)));
				gpsTrack.setDuration(c.getInt(c.getColumnIndex(DURATION)));

				gpsTrackList.add(gpsTrack);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return gpsTrackList;
	}
	
	
	/**
	 * Inserts the track, then returns a new bean read from the row with the highest _id, which
	 * carries the generated key that addGPSTrackDetail needs. Returns null if the table is empty.
	 */
	public GPSTrack addGPSTrack(GPSTrack gpsTrack){
		try {
			db.execSQL("insert into " + TABLE3 + "(" +TIME+","+STEP+","+SPEED+","+CALORIES
					+","+HR+","+DISTANCE+","+DURATION
					+ ") values(?,?,?,?,?,?,?)", new Object[] { Util.FormDateTimeString(gpsTrack.getTime()),gpsTrack.getStep(),gpsTrack.getSpeed(),gpsTrack.getCalories()
					,gpsTrack.getHr(),gpsTrack.getDistance(),gpsTrack.getDuration()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read back the newest row to return the track with its generated id.
		Cursor c = null;
		GPSTrack gpsTrack_ = null;
		try {
			// limit 0,1 means offset 0, one row: the first row of the descending order.
			c = db.rawQuery(" select * from GPSTrack order by _id desc limit 0,1", 
					new String[] {});
			while (c.moveToNext()) {
				gpsTrack_  = new GPSTrack();
				gpsTrack_.setId(c.getInt(c.getColumnIndex(ID)));
				gpsTrack_.setTime(Util.analyzeDateString(c.getString(c.getColumnIndex(TIME))));
				gpsTrack_.setHr(c.getInt(c.getColumnIndex(HR)));
				gpsTrack_.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
				gpsTrack_.setDistance(c.getInt(c.getColumnIndex(DISTANCE)));
				gpsTrack_.setSpeed(c.getInt(c.getColumnIndex(SPEED)));
				gpsTrack_.setStep(c.getInt(c.getColumnIndex(STEP)));
				gpsTrack_.setDuration(c.getInt(c.getColumnIndex(DURATION)));

			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return gpsTrack_;
		
	}
	
	
	/**
	 * Rewrites every stored metric except _time for the row with gpsTrack's id; errors are printed
	 * and the result is always false.
	 */
	public boolean updateGPSTrack(GPSTrack gpsTrack){
		
		try {
			db.execSQL("update "+TABLE3+" set "+STEP+" = ? ,"+SPEED+" = ? ,"+CALORIES+" = ? ,"+HR+" = ? ,"+DISTANCE+" = ? ,"+DURATION+" =?  "+
					" where " + ID+" = ?", 
					new Object[] { gpsTrack.getStep(),gpsTrack.getSpeed(),gpsTrack.getCalories(),gpsTrack.getHr()
					,gpsTrack.getDistance(),gpsTrack.getDuration(),gpsTrack.getId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Removes only the GPSTrack row; its GPSTrackDetail points stay until deleteGPSTrackDetail is
	 * called with the same id. Exceptions are discarded without output.
	 */
	public boolean deleteGpsTrack(int id){
		try {
			db.execSQL("delete from "+TABLE3 +" where "+ID+"=?",new Object[]{id});
		} catch (Exception e) {
		}
		return false;
		
	}
	
	
	
	/**
	 * Returns one track's points in insertion order by _index, or an empty list when the id has no
	 * points or reading fails.
	 */
	public List<GPSTrackDetail> getGPSTrackDetailById(int id){
		Cursor c = null;
		List<GPSTrackDetail> gpsTrackDetailList = new ArrayList<GPSTrackDetail>();
		try {
			c = db.rawQuery(" select * from GPSTrackDetail where _id=? order by _index asc", new String[] {id+""});
			while (c.moveToNext()) {
				GPSTrackDetail gpsTrackDetail = new GPSTrackDetail();
				gpsTrackDetail.setId(c.getInt(c.getColumnIndex(ID)));
				gpsTrackDetail.setIndex(c.getLong(c.getColumnIndex(INDEX)));
				gpsTrackDetail.setLatitude(c.getDouble(c.getColumnIndex(LATITUDE)));
				gpsTrackDetail.setLongitude(c.getDouble(c.getColumnIndex(LONGITUDE)));
				gpsTrackDetail.setIsStart(c.getInt(c.getColumnIndex(IS_START)));

				gpsTrackDetailList.add(gpsTrackDetail);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return gpsTrackDetailList;
	}
	
	
	/**
	 * _index is left out so SQLite assigns the next value, which keeps points in the order they
	 * are added. getId must hold the owning track's id.
	 */
	public boolean addGPSTrackDetail(GPSTrackDetail gpsTrackDetail){
	
		try {
			db.execSQL("insert into " + TABLE4 + "(" +ID+","+LONGITUDE+","+LATITUDE+","+IS_START
					+ ") values(?,?,?,?)",new Object[]{gpsTrackDetail.getId(),
					gpsTrackDetail.getLongitude(),gpsTrackDetail.getLatitude(),gpsTrackDetail.getIsStart()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	/**
	 * Deletes every point that belongs to the given track id; it returns false and discards
	 * errors.
	 */
	public boolean deleteGPSTrackDetail(int id){
		
		try {
			db.execSQL("delete from "+TABLE4 +" where "+ID+"=?",new Object[]{id});
		} catch (Exception e) {
		}
		
		return false;
		
	}
	
	/**
	 * Empties GPSTrack without touching GPSTrackDetail, which deleteGpsTrackDetails empties
	 * separately.
	 */
	public boolean deleteGpsTracks(){
		db.execSQL("delete from " + TABLE3);
		return true;
	}
	public boolean deleteGpsTrackDetails(){
		db.execSQL("delete from " + TABLE4);
		return true;
	}
	/**
	 * Runs only when DB_VERSION is higher than the version stored in the file; with an empty body,
	 * existing tables and rows stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

}
