/*
 * Turns heart-rate-variability figures into localized report text by placing each value in fixed
 * bands and looking up the string resource for that band. Four lookups each read one number: the
 * sympathetic float, or slot 0, 1 or 3 of an int array. The advice lookup combines the float with
 * those slots in a first-match rule chain. getHrvReportTips joins all of them, so the array needs
 * at least four elements.
 */
package com.zallelin.nologin.utils;

import android.content.Context;

import com.zallelin.nologin.R;

public class ReportDetail {

    /**
     * Five bands: up to 0.4, below 0.8, 0.8 to 1.5, up to 3.9, above 3.9; e.g. 1.2 gives
     * Sympathetic3. The float is widened to double before each comparison, so 0.4f (just above the
     * double 0.4) lands in the second band. Only NaN fails every test and yields an empty string.
     */
    public static String getSympathetic(float sympathetic,Context mContext) {
        //交感
        String str;
        if (sympathetic <= 0.4) {
            str = mContext.getString(R.string.Sympathetic1);
        } else if (sympathetic > 0.4 & sympathetic < 0.8) {

            str = mContext.getString(R.string.Sympathetic2);
        } else if (sympathetic >= 0.8 && sympathetic <= 1.5) {
            str = mContext.getString(R.string.Sympathetic3);
        } else if (sympathetic > 1.5 & sympathetic <= 3.9) {
            str = mContext.getString(R.string.Sympathetic4);
        } else if (sympathetic > 3.9) {
            str = mContext.getString(R.string.Sympathetic5);
        }else {
            str = "";
        }
        return str;
    }

    /**
     * Bands on slot 3 in steps of 20; e.g. 45 first passes the up-to-60 test and returns
     * Compression3.
     */
    public static String getCompression(int[] compression,Context mcontext) {
        String str;
        if (compression[3] <= 20) {
            str = mcontext.getString(R.string.Compression1);
        } else if (compression[3] <= 40 & compression[3] > 20) {
            str = mcontext.getString(R.string.Compression2);
        } else if (compression[3] <= 60 & compression[3] > 40) {
            str = mcontext.getString(R.string.Compression3);
        } else if (compression[3] <= 80 & compression[3] > 60) {
            str = mcontext.getString(R.string.Compression4);
        } else if (compression[3] > 80) {
            str = mcontext.getString(R.string.Compression5);
        }else {
            str = "";
        }
        return str;
    }

    /**
     * Quarter bands on slot 1 with edges at 25, 50 and 75; e.g. 60 gives body_pressure3.
     */
    public static String getBody_pressure(int[] body_pressure,Context mcontext) {
        String str;
        if (body_pressure[1] <= 25) {
            str =  mcontext.getString(R.string.body_pressure1);
        } else if (body_pressure[1] <= 50 & body_pressure[1] > 25) {
            str =  mcontext.getString(R.string.body_pressure2);
        } else if (body_pressure[1] <= 75 & body_pressure[1] > 50) {
            str =  mcontext.getString(R.string.body_pressure3);
        } else if (body_pressure[1] > 75) {
            str =  mcontext.getString(R.string.body_pressure4);
        }else {
            str =  "";
        }
        return str;
    }

    /**
     * Uneven bands on slot 0 with edges at 13, 51 and 75; e.g. 40 gives mental_pressure2.
     */
    public static String getMental_pressure(int[] mental_pressure,Context mcontext) {
        String str;
        if (mental_pressure[0] <= 13) {
            str =  mcontext.getString(R.string.mental_pressure1);
        } else if (mental_pressure[0] <= 51 & mental_pressure[0] > 13) {
            str =  mcontext.getString(R.string.mental_pressure2);
        } else if (mental_pressure[0] <= 75 & mental_pressure[0] > 51) {
            str =  mcontext.getString(R.string.mental_pressure3);
        } else if (mental_pressure[0] > 75) {
            str =  mcontext.getString(R.string.mental_pressure4);
        }else {
            str =  "";
        }
        return str;
    }

    /**
     * The first matching rule wins, so an extreme sympathetic value outranks a low slot 0, which
     * outranks a slot 1 above 50. Each of these cases then splits on slot 3 at 60. For example,
     * sympathetic 0.3 with slot 0 at 10 and slot 3 at 70 gives Evaluation2, not Evaluation4.
     * Anything not caught falls through to Evaluation11, such as sympathetic 0.6 with slot 0 at 30
     * and slot 1 at 20.
     */
    public static String getHrvAdvice(float sympathetic, int[] mental_pressure, Context mContext) {

        String str;
        if ( (sympathetic <= 0.4) & (mental_pressure[3] <= 60)) {
            str = mContext.getString(R.string.Evaluation1);
        } else if ((sympathetic <= 0.4) & (mental_pressure[3] > 60)) {
            str = mContext.getString(R.string.Evaluation2);
        } else if ((mental_pressure[0] <= 13) & (mental_pressure[3] <= 60)) {

            str = mContext.getString(R.string.Evaluation3);
        } else if ((mental_pressure[0] <= 13) & (mental_pressure[3] > 60)) {
            str = mContext.getString(R.string.Evaluation4);
        } else if ((sympathetic > 3.9) & (mental_pressure[3] <= 60)) {
            str = mContext.getString(R.string.Evaluation5);
        } else if ((sympathetic > 3.9) & (mental_pressure[3] > 60)) {
            str = mContext.getString(R.string.Evaluation6);
        } else if ((mental_pressure[1] > 50) & (mental_pressure[3] <= 60)) {
            str = mContext.getString(R.string.Evaluation7);
        } else if ((mental_pressure[1] > 50) & (mental_pressure[3] > 60)) {
            str = mContext.getString(R.string.Evaluation8);
        } else if ((sympathetic <= 3.9) & (sympathetic >= 0.8) & (mental_pressure[0] > 13) & (mental_pressure[0] <= 51) & (mental_pressure[1] <= 50) & (mental_pressure[3] > 40) & (mental_pressure[3] <= 80)) {
            str = mContext.getString(R.string.Evaluation9);
        } else if ((sympathetic >= 0.8) & (sympathetic <= 3.9) & (mental_pressure[0] > 13) & (mental_pressure[0] <= 51) & (mental_pressure[1] <= 50) & (mental_pressure[3] > 80)) {
            str = mContext.getString(R.string.Evaluation10);
        } else {
            str = mContext.getString(R.string.Evaluation11);
        }
        return str;
    }
    /**
     * Commas separate the four band texts and a semicolon precedes the advice; the same array
     * feeds the mental, body and compression lookups.
     */
    public static String getHrvReportTips(float sympathetic, int[] mental_pressure, Context mContext){
        StringBuilder builder=new StringBuilder();
        builder.append(getSympathetic(sympathetic,mContext))
                .append(",")
                .append(getMental_pressure(mental_pressure,mContext))
                .append(",")
                .append(getBody_pressure(mental_pressure,mContext))
                .append(",")
                .append(getCompression(mental_pressure,mContext))
                .append(";")
                .append(getHrvAdvice(sympathetic, mental_pressure, mContext));

        return builder.toString();
    }
}
