/*
 * Loading dialog with an animated image and a text line that the back key does not dismiss.
 * createDialog builds and sizes a new instance on each call and keeps the last one in a static
 * field. setTitle relies on tv, which is looked up only in createDialog.
 */
package com.zallelin.nologin.ppg.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;

public class MyProgressBar extends Dialog {

    private static MyProgressBar mProgressBar;
    private ImageView iv;
    private TextView tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private Context mContext;

    public MyProgressBar(Context context) {
        super(context);
        mContext = context;
    }

    public MyProgressBar(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    public void onBackPressed() {

    }


    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    public static MyProgressBar createDialog(Context context) {
        // A new dialog is built on every call, and the static field is overwritten rather than
        // reused.
        mProgressBar = new MyProgressBar(context,R.style.Theme_RyanSpears_Dialog_NoActionBar_Tranparent);
        mProgressBar.setContentView(R.layout.widget_myprogressbar);
        mProgressBar.getWindow().getAttributes().gravity = Gravity.TOP;
        // With TOP gravity, this margin is a fraction of the container height and pushes the
        // dialog about 40 percent down.
        mProgressBar.getWindow().getAttributes().verticalMargin = 0.4f;

        mProgressBar.tv= (TextView) mProgressBar.findViewById(R.id.myProgressDialog_tv);
        mProgressBar.iv= (ImageView) mProgressBar.findViewById(R.id.myProgressDialog_iv);
        // The layout's image background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable= (AnimationDrawable) mProgressBar.iv.getBackground();
        animationDrawable.start();

        int width=mProgressBar.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height=mProgressBar.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = mProgressBar.getWindow().getAttributes();
        // Width is 60 percent of the display in both cases. Height is 35 percent when the language
        // ends in "en" and 30 percent otherwise: on 1080 by 1920 that gives 648 by 672 or 648 by
        // 576.
        if (context.getResources().getConfiguration().locale
                .getLanguage().endsWith("en")) {
            lp.width=(int) (width*0.6);
            lp.height=(int) (height*0.35);
        }else {
            lp.width=(int) (width*0.6);
            lp.height=(int) (height*0.3);
        }
        return mProgressBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        tv.setText(title);

    }
}
