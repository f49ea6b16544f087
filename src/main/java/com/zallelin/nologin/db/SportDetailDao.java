/*
 * Stores per-device daily activity totals (steps, calorie, distance, sportTime) in the
 * youhoung_shouhuan_detail table, keyed by the pair of address and date. insertSportData acts as
 * an upsert. It calls isExist and then either updateData or a plain insert, so a second save for
 * the same address and date overwrites the totals instead of adding a row. Every method opens its
 * own database from the shared DbHelper and closes it before returning, so no handle is held
 * between calls.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;

public class SportDetailDao {
/**
 * One helper per DAO instance; each method asks it for a fresh database handle rather than keeping
 * one open.
 */
private  DbHelper dbHelper;

    public SportDetailDao(Context context) {
        this.dbHelper = new DbHelper(context);
    }
    /**
     * The existence check and the write use separate database handles, so the pair is not one
     * transaction. For an existing address and date only the four totals are rewritten.
     */
    public void insertSportData(SportData sportData){
        if (isExist(sportData)){
            updateData(sportData);
        }else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Address and date are written only on insert; updateData never changes them, because
            // they form the lookup key.
            values.put("address", sportData.getAddress());
            values.put("date",sportData.getDate());
            values.put("calorie", sportData.getCalorie());
            values.put("steps",sportData.getSteps());
            values.put("sportTime",sportData.getTime());
            values.put("distance",sportData.getDistance());
            db.insert("youhoung_shouhuan_detail", null,values);
            db.close();
        }

    }
    /**
     * True when at least one row matches both address and date, using the same condition that
     * updateData later applies.
     */
    private boolean isExist(SportData sportData){
        String where="address =? and date =? ";
        String whereArgs[]={sportData.getAddress(),sportData.getDate()};
        SQLiteDatabase db=dbHelper.getReadableDatabase ();
        Cursor cursor=db.query ("youhoung_shouhuan_detail",null,where,whereArgs,null,null,null);
        if (cursor!=null&&cursor.getCount ()>0){
            cursor.close ();
            db.close ();
            return true;
        }
        cursor.close ();
        db.close ();
        return false;
    }
    /**
     * Rewrites calorie, steps, distance and sportTime on every row whose address and date match;
     * the key columns stay as they are.
     */
    private void updateData(SportData sportData){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("calorie",sportData.getCalorie());
        values.put("steps", sportData.getSteps());
        values.put("distance", sportData.getDistance());
        values.put("sportTime",sportData.getTime());
        String where="address =? and date =?  ";
        String whereArgs[]={sportData.getAddress(),sportData.getDate()};
        db.update("youhoung_shouhuan_detail", values, where, whereArgs);
        db.close();
    }
    /**
     * A null address or date returns an empty SportData with no fields set. Otherwise the date is
     * set and steps start at 0, so a day with no stored row comes back as a zero-step record for
     * that date.
     */
    public SportData findDetailData(String address,String date){
        SportData sportData=new SportData();
        if (address==null||date==null){
            return sportData;
        }
        sportData.setDate (date);
        sportData.setSteps (0);
        int sport_time=0;
        float calorie = 0;
        int steps=0;
        float distance=0;
        String where="address =? and date =? ";
        String whereArgs[]={address,date};
        SQLiteDatabase db=dbHelper.getReadableDatabase ();
        Cursor cursor=db.query ("youhoung_shouhuan_detail",null,where,whereArgs,null,null,null);
        // If several rows share the address and date, each pass overwrites the fields, so the last
        // row the cursor yields wins.
        while (cursor.moveToNext ()){
            sport_time = cursor.getInt(cursor.getColumnIndex("sportTime"));
            calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
            steps = cursor.getInt(cursor.getColumnIndex("steps"));
            distance = cursor.getFloat(cursor.getColumnIndex("distance"));
            sportData.setAddress(address);
            sportData.setCalorie (calorie);
            sportData.setTime (sport_time);
            sportData.setSteps (steps);
            sportData.setDistance (distance);
            sportData.setDate (date);
        }
        cursor.close ();
        db.close ();
        return sportData;
    }
    /**
     * Returns one SportData per matching row, in the order the query yields them; a null address
     * gives an empty list.
     */
    public ArrayList<SportData> findDetailData(String address,String startDate,String endDate){
        ArrayList <SportData> sportDatas=new ArrayList <> ();
        if (address==null){
            return sportDatas;
        }
        int sport_time=0;
        float calorie = 0;
        int steps=0;
        float distance=0;
        String where="address =? and date >=? and date <=? ";
        // Dates compare as strings. Appending " 23:59" lifts the upper bound past the plain end
        // date: for a fixed-width date string D, a stored "D" is a prefix of "D 23:59", so it
        // sorts below it and is included, while the next day's string sorts above it.
        String whereArgs[]={address,startDate,endDate+" 23:59"};
        SQLiteDatabase db=dbHelper.getReadableDatabase ();
        Cursor cursor=db.query ("youhoung_shouhuan_detail",null,where,whereArgs,null,null,null);
        while (cursor.moveToNext ()){
            SportData sportData=new SportData();
            sport_time = cursor.getInt(cursor.getColumnIndex("sportTime"));
            calorie = cursor.getFloat(cursor.getColumnIndex("calorie"));
            steps = cursor.getInt(cursor.getColumnIndex("steps"));
            distance = cursor.getFloat(cursor.getColumnIndex("distance"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            sportData.setDate (date);
            sportData.setAddress (address);
            sportData.setCalorie (calorie);
            sportData.setTime (sport_time);
            sportData.setSteps (steps);
            sportData.setDistance (distance);
            sportData.setDate (date);
            sportDatas.add (sportData);
        }
        cursor.close ();
        db.close ();
        return sportDatas;
    }
    /**
     * Removes every stored day for that address, whatever its date.
     */
    public  void deleteData(String address){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where= "address =? ";
        String whereArgs[]={address};
        db.delete("youhoung_shouhuan_detail", where, whereArgs);
        db.close();
    }
}
