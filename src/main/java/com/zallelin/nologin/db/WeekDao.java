/*
 * Reads and writes alarm clock rows in the table named by SqlUtils.tableClock, mapping each row to
 * a Clock entity. findAllClocks loads every row with no filter or ordering, and updateClock writes
 * a Clock back by its _id. Both open a database from the shared DbHelper and close it before
 * returning.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.utils.SqlUtils;

import java.util.ArrayList;

public class WeekDao {
    private DbHelper dbHelper;

    public WeekDao(Context context) {
        this.dbHelper = new DbHelper(context);
    }

    /**
     * Returns an empty list when the table has no rows. Column names come partly from SqlUtils and
     * partly from the literals _id and CLOCK_TYPE, so both must match the table schema.
     */
    public ArrayList<Clock> findAllClocks() {
        ArrayList<Clock> clocks = new ArrayList<Clock>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(SqlUtils.tableClock ,null,null,
                null,null,null,null);
        while (cursor.moveToNext()) {
            Clock clock = new Clock();
            String time = cursor.getString(cursor.
                    getColumnIndex(SqlUtils.Time));
            String day = cursor.getString(cursor.
                    getColumnIndex(SqlUtils.Day));
            int flag = cursor.getInt(cursor.
                    getColumnIndex(SqlUtils.Flag));
            int id = cursor.getInt(cursor.
                    getColumnIndex("_id"));
            int type = cursor.getInt(cursor.
                    getColumnIndex("CLOCK_TYPE"));
            clock.setDay(day);
            clock.setTime(time);
            clock.setFlag(flag);
            clock.setId(id);
            clock.setType(type);
            clocks.add(clock);
        }
        cursor.close();
        db.close();
        return clocks;
    }

    /**
     * Overwrites time, day, flag and type of the row whose _id equals clock.getId(). If no row has
     * that id, no row changes.
     */
    public void updateClock(Clock clock) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SqlUtils.Time,clock.getTime());
        values.put(SqlUtils.Day,clock.getDay());
        values.put(SqlUtils.Flag,clock.getFlag());
        values.put("CLOCK_TYPE",clock.getType());
        db.update(SqlUtils.tableClock,values,
                "_id = ? ",new String[]{clock.getId()+""});
        db.close();

    }
}
