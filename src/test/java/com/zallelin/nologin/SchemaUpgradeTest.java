package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.entity.SportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SchemaUpgradeTest {

    @Test
    public void databaseOfVersion8GetsTheAlarmsAndTheSleepQualityColumn() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("youhong_db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE youhoung_shouhuan (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
                + " date TEXT, time TEXT, steps INTEGER, run_steps INTEGER, data_type INTEGER, deepSleep INTEGER,"
                + " lightSleep INTEGER, calorie REAL, distance REAL, bpm INTEGER)");
        old.execSQL("CREATE TABLE youhoung_shouhuan_clock (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT,"
                + " day TEXT, flag INTEGER DEFAULT 0, CLOCK_TYPE INTEGER DEFAULT 0)");
        old.setVersion(8);
        old.close();

        ArrayList<Clock> clocks = new WeekDao(context).findAllClocks();
        assertEquals(5, clocks.size());
        assertEquals("08:30", clocks.get(0).getTime());
        assertEquals("1 2 3 4 5 6 7", clocks.get(4).getDay());

        ReflectionHelpers.setStaticField(DbDao.class, "dao", null);
        DbDao dao = DbDao.getDBdao(context);
        SportData sleep = new SportData();
        sleep.setAddress("AA:BB:CC:DD:EE:01");
        sleep.setDate("26-12-16");
        sleep.setTime_bucket("23:15");
        sleep.setType(1);
        sleep.setSleepQuilty(37);
        dao.insertDatas(new ArrayList<SportData>(Collections.singletonList(sleep)));
        assertEquals(37, dao.queryData("AA:BB:CC:DD:EE:01", "26-12-16").get(0).getSleepQuilty());
        ReflectionHelpers.setStaticField(DbDao.class, "dao", null);
    }
}
