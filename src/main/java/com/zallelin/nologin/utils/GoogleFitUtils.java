/*
 * Connects the app to Google Fit through Google Sign-In and writes SportData records into it as
 * step, distance, calorie and sleep data. connectGoogle builds the shared fitnessOptions, then
 * either launches the sign-in screen or passes the signed-in account to subscribe, which asks for
 * Fit permissions or starts recording subscriptions. The insert methods turn each SportData into a
 * 15-minute slot starting at its date plus its time bucket. Data sets go out through
 * insertDataToFitness, and sleep sessions go through the sessions client. Every Fit call uses
 * GoogleSignIn.getLastSignedInAccount, so sign-in must have finished first, and results arrive
 * asynchronously as toasts or as a returned Task.
 */
package com.zallelin.nologin.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class GoogleFitUtils {
    /**
     * Request code given to startActivityForResult by signIn, so the calling activity's result
     * handler can recognise the sign-in reply.
     */
    public static final int GOOGLE_SIGN_IN=0x1001;//google login
    /**
     * Shared options that only connectGoogle assigns; they stay null until connectGoogle has run,
     * and every listed type is requested with write access only.
     */
    public static FitnessOptions fitnessOptions;

    /**
     * Returns true only when an account was already signed in and subscribe was reached. False
     * means either the sign-in screen was launched, with the answer arriving later in the
     * activity's result handler, or an exception was caught and printed. A true result does not
     * mean Fit permissions are granted, because subscribe may still open the permission request
     * instead of subscribing.
     */
    public static boolean connectGoogle(Activity mContext){

        try{
            // Rebuilt on each call, so the static field always reflects this list when subscribe
            // checks permissions against it.
            fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_ACTIVITY_SAMPLES, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_CYCLING_PEDALING_CADENCE, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_CYCLING_PEDALING_CUMULATIVE, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_HYDRATION, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                    .build();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
            // With no cached account, nothing Fit-related can run yet, so sign-in is started and
            // the method reports false.
            if (account == null) {
                signIn(mContext);
                return false;

            } else {
                subscribe(account, fitnessOptions, mContext);
                return true;
            }
            }catch (Exception e){
            e.printStackTrace();
            return false;
        }



    }


    public static void InsertTotalData(SportData sportData,Activity mContext ){
        DataSource dataSourceStep = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setStreamName(" - step count")
                .setType(DataSource.TYPE_RAW)
                .build();
        DataSource dataSourceDistance = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_DISTANCE_CUMULATIVE)
                .setStreamName(" - distance count")
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSource dataSourceCalorie = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setStreamName(" - calories count")
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSetStep = DataSet.create(dataSourceStep);
        DataSet dataSetDistance = DataSet.create(dataSourceDistance);
        DataSet dataSetCalorie = DataSet.create(dataSourceCalorie);

    }

    /**
     * Each record becomes one point in each of three delta data sets over the same slot, and each
     * non-empty set is then sent by its own insertDataToFitness call. The start is
     * getDateLong(date) + getTimeLong(time_bucket); if that sum is T, the point covers T to T +
     * 900000 ms.
     */
    public static void insertSportData(ArrayList<SportData> mSportList,Activity mContext ){

        // All three sources are raw and tied to this app's package, and the stream names tell them
        // apart. The types are deltas because each point carries the amount for its own slot.
        DataSource dataSourceStep = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setStreamName(" - step count")
                .setType(DataSource.TYPE_RAW)
                .build();
        DataSource dataSourceDistance = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                .setStreamName(" - distance count")
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSource dataSourceCalorie = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setStreamName(" - calories count")
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSetStep = DataSet.create(dataSourceStep);
        DataSet dataSetDistance = DataSet.create(dataSourceDistance);
        DataSet dataSetCalorie = DataSet.create(dataSourceCalorie);
        for (int num = 0; num < mSportList.size(); num++) {
            SportData sportData = mSportList.get(num);
            long startTime =  DateUtil.getDateLong(sportData.getDate()) +DateUtil.getTimeLong(sportData.getTime_bucket());                        // 某个时间戳
            // 15*60*1000 = 900000 ms, a fixed 15-minute slot per record whatever its bucket holds.
            long endTime = startTime + 15*60*1000;
            // If building or adding a point throws, the rest of that record is skipped, but points
            // already added for it stay in their sets; the loop moves on to the next record.
            try {
                DataPoint pointStep = dataSetStep.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
                pointStep.getValue(Field.FIELD_STEPS).setInt(sportData.getSteps());
                dataSetStep.add(pointStep);

                DataPoint pointDistance = dataSetDistance.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
                pointDistance.getValue(Field.FIELD_DISTANCE).setFloat(sportData.getDistance());
                dataSetDistance.add(pointDistance);

                DataPoint pointCalorie = dataSetCalorie.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
                pointCalorie.getValue(Field.FIELD_CALORIES).setFloat(sportData.getCalorie());
                dataSetCalorie.add(pointCalorie);
            }catch (Exception e){
                // Logs the failing slot in local time as year-month-day hour:minute; MONTH gets +1
                // because Calendar months start at 0, and fields are not zero-padded, so minute 5
                // prints as 5.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                String strStart = String.format("%d-%d-%d %d:%d",calendar.get(Calendar.YEAR),(calendar.get(Calendar.MONTH)+1),calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));

                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(endTime);
                String strEnd = String.format("%d-%d-%d %d:%d",calendar.get(Calendar.YEAR),(calendar.get(Calendar.MONTH)+1),calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));

                Log.e("step","steps:"+sportData.getSteps()+ "start:"+strStart + "end:"+strEnd);
            }


        }

        // Sets with no points, from an empty list or because every record failed, are not sent.
        // The three inserts go out in the order steps, calories, distance, each as an independent
        // asynchronous call.
        if (!dataSetStep.isEmpty()) {
            insertDataToFitness(dataSetStep,mContext);
        }
        if (!dataSetCalorie.isEmpty()) {
            insertDataToFitness(dataSetCalorie,mContext);
        }
        if (!dataSetDistance.isEmpty()) {
            insertDataToFitness(dataSetDistance,mContext);
        }
    }

    /**
     * signin
     * @param mContext
     */
    public static void signIn(Activity mContext){
        // Plain sign-in asking only for email; Fit scopes are requested later by subscribe through
        // GoogleSignIn.requestPermissions.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back to this activity's onActivityResult under GOOGLE_SIGN_IN.
        mContext.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * subscription GoogleFit
     *
     */
    public static void subscribe(GoogleSignInAccount mAccount,FitnessOptions mFitnessOptions,Activity mContext) {
        // A null account leaves nothing to request or subscribe for, so the call does nothing.
        if(mAccount== null){
            return;
        }

        // If the account lacks any scope in the options, the consent screen opens with request
        // code 111 and this call stops there. Subscriptions only start on a later call, once
        // hasPermissions returns true.
        if (!GoogleSignIn.hasPermissions(mAccount, mFitnessOptions)) {
            GoogleSignIn.requestPermissions(mContext,111, mAccount, mFitnessOptions);
        } else {
            subscriptionData(mContext);

        }

    }

    /**
     * Starts recording subscriptions for the step-count and distance deltas only; the other types
     * in fitnessOptions are not subscribed.
     */
    public static void subscriptionData(Activity mContext){
        subscribe(DataType.TYPE_STEP_COUNT_DELTA,mContext);
        subscribe(DataType.TYPE_DISTANCE_DELTA,mContext);
    }

    /**
     * need Authorization
     * @param mSportList
     * @param mContext
     */
    public static void insertSleepData(ArrayList<SportData> mSportList,Activity mContext){
        // A null or empty list returns before any Fit call, since the session bounds need the
        // first element.
        if(mSportList == null || mSportList.size() == 0){
            return;
        }
        // Session bounds come only from the first element: it starts at that record's slot and
        // ends at getDateLong of the day after its date.
        long startTime =  DateUtil.getDateLong(mSportList.get(0).getDate()) +DateUtil.getTimeLong(mSportList.get(0).getTime_bucket());                        // 某个时间戳
        long endTime = DateUtil.getDateLong(DateUtil.getNextDay(mSportList.get(0).getDate()));

        // Identifier and description are both the first record's date string, so sessions built
        // for the same date share one identifier.
        Session session = new Session.Builder()
                .setName("Sleep")//命名
                .setIdentifier(mSportList.get(0).getDate())
                .setDescription(mSportList.get(0).getDate())
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .setActivity("sleep") //设置活动
                .build();

        DataSource sleepSource = new DataSource.Builder()
                .setType(DataSource.TYPE_RAW)
                .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                .setAppPackageName(mContext)
                .setStreamName("-sleep data")
                .build();

        DataSet sleepDataSet = DataSet.create(sleepSource);

        // Every record becomes one 15-minute activity-segment point. deepSleep == 15 gives
        // sleep.deep, else lightSleep == 15 gives sleep.light, else sleep.awake. For example, deep
        // 15 and light 0 gives deep, while deep 10 and light 5 gives awake because neither equals
        // 15. Deep is checked first, so both at 15 gives deep.
        for (int num = 0; num < mSportList.size(); num++) {
            SportData sportData = mSportList.get(num);
            long pointStart =  DateUtil.getDateLong(sportData.getDate()) +DateUtil.getTimeLong(sportData.getTime_bucket());                        // 某个时间戳
            long pointEnd = pointStart + 15*60*1000;
            String strKey = "sleep.awake";
            if(sportData.getDeepSleep()==15){
                strKey = "sleep.deep";

            }else if(sportData.getLightSleep()==15){
                strKey = "sleep.light";

            }

            DataPoint point = sleepDataSet.createDataPoint()
                    .setTimeInterval(pointStart, pointEnd, TimeUnit.MILLISECONDS);
            point.getValue(Field.FIELD_ACTIVITY)
                    .setActivity(strKey);
            sleepDataSet.add(point);

        }

        SessionInsertRequest request = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(sleepDataSet)
                .build();

        // Sends the session and its points under the last signed-in account; the outcome is
        // reported only as a Success or Failed toast.
        Fitness.getSessionsClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext)).insertSession(request)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                    }
                });

    }



/**
 * Builds two fixed sessions from the first record's start only: deep from +8 h to +11 h and light
 * from +12 h to +15 h. For example, 3600L*1000L*8L = 28,800,000 ms; the L suffixes keep the
 * arithmetic in long.
 */
public static void insertSleepDataTest(ArrayList<SportData> mSportList,Activity mContext){

    if(mSportList == null || mSportList.size() == 0){
        return;
    }
    long startTime =  DateUtil.getDateLong(mSportList.get(0).getDate()) +DateUtil.getTimeLong(mSportList.get(0).getTime_bucket());                        // 某个时间戳
    long endTime = DateUtil.getDateLong(DateUtil.getNextDay(mSportList.get(0).getDate()));


    long startDeep = startTime + 3600L*1000L*8L;
    long endDeep = startTime + 3600L*1000L*11L;
    long startLight = startTime + 3600L*1000L*12L;
    long endLight = startTime + 3600L*1000L*15L;


    Session sessionDeep = new Session.Builder()
            .setName("Sleep")//命名
            .setIdentifier(mSportList.get(0).getDate())
            .setDescription(mSportList.get(0).getDate())
            .setStartTime(startDeep, TimeUnit.MILLISECONDS)
            .setEndTime(endDeep, TimeUnit.MILLISECONDS)
            .setActivity("sleep.deep") //设置活动
            .build();

    Session sessionLight = new Session.Builder()
            .setName("Sleep")//命名
            .setIdentifier(mSportList.get(0).getDate())
            .setDescription(mSportList.get(0).getDate())
            .setStartTime(startLight, TimeUnit.MILLISECONDS)
            .setEndTime(endLight, TimeUnit.MILLISECONDS)
            .setActivity("sleep.light") //设置活动
            .build();

    SessionInsertRequest request = new SessionInsertRequest.Builder()
            .setSession(sessionDeep)
            .setSession(sessionLight)
            .build();

    // Reports the outcome the same way insertSleepData does, with a Success or Failed toast.
    Fitness.getSessionsClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext)).insertSession(request)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                }
            });
}
    /**
     * subscription GoogleFit
     * @param dataType
     */
    public static void subscribe(DataType dataType,Activity mContext) {

        // Without a cached account there is no client to subscribe with, so the call returns
        // quietly.
        if(GoogleSignIn.getLastSignedInAccount(mContext)==null){
            return;
        }

        // Subscribes the recording client to this data type across all sources. Success shows a
        // toast naming the type; failures produce no message.
        Fitness.getRecordingClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext))
                // This example shows subscribing to a DataType, across all possible data
                // sources.  Alternatively, a specific DataSource can be used.
                .subscribe(dataType)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mContext, "datatype:"+dataType.getName()+" subscription OK!", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Subscription not successful
                    }
                });
    }


    /**
     * insert activity data
     *
     */
    public static Task<Void> insertDataToFitness(final DataSet dataSet,Activity mContext) {
        // Returns null instead of a Task when nobody is signed in, so any caller that uses the
        // result must check for null.
        if(GoogleSignIn.getLastSignedInAccount(mContext)==null){
            return null;
        }

       // Writes the data set to the history client under the last signed-in account and returns
       // the Task with a completion listener attached.
       return Fitness.getHistoryClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext))
                .insertData(dataSet)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }
}
