/*
 * Banner image loader whose path must be an Integer drawable resource id; any other object fails
 * the cast.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class MyImageLoad extends ImageLoader{

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		int id = (Integer) path;
		Drawable drawable = context.getResources().getDrawable(id);
		imageView.setImageDrawable(drawable);
	}

}
