/*
 * Static fields shared across the app: a number typeface, the current UserInfo, a topic list and
 * two flags.
 */
package com.zallelin.nologin.common;

import android.graphics.Typeface;

import com.zallelin.nologin.javabeans.TopicItem;

import java.util.List;

public class Common {

	public static boolean isGoogle;

	public static Typeface typeface_number;

	public static UserInfo userInfo;

	public static boolean isFirstTimeConnect=false;

	public static List<TopicItem> topicList;


}
