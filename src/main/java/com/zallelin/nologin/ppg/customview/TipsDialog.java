/*
 * Shows a dimmed dialog with a title, body text and a close icon, sized as a share of the screen.
 * createDialog builds it with a dialog theme, setTipsType picks one of three pairs of texts and
 * heights, and show applies that choice each time the dialog appears. onCreate runs inside the
 * first super.show() and finds the views and measures the screen there, so the switch in show can
 * rely on those fields.
 */
package com.zallelin.nologin.ppg.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    TextView tv_title, tv_content;
    ImageView iv_close;

    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    int screen_width, screen_height;
    public static final int TIPS_HRV = 0;
    public static final int TIPS_FATIGUE = 1;
    public static final int TIPS_VA = 2;
    /**
     * Defaults to TIPS_HRV; a value other than the three constants leaves the size and texts as
     * they already are.
     */
    private int tipsType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        getViews();
        adjustParamsLayouts();
    }

    private void getViews() {
        tv_title = findViewById(R.id.dialog_tips_tv_title);
        tv_content = findViewById(R.id.dialog_tips_tv_content);
        iv_close = findViewById(R.id.dialog_tips_iv_close);
        iv_close.setOnClickListener(this);
    }

    /**
     * Sets the initial size to 80% of the width and 58% of the height, the same as the TIPS_HRV
     * case in show.
     */
    private void adjustParamsLayouts() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.7f);
        // The percentages below are taken of these display sizes in pixels.
        screen_width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screen_height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = (int) (screen_height * 0.58f);
        layoutParams.width = (int) (screen_width * 0.8f);
        getWindow().setAttributes(layoutParams);
    }

    public static TipsDialog createDialog(Context context) {
        TipsDialog tipsDialog = new TipsDialog(context, R.style.Theme_RyanSpears_Dialog_NoActionBar_Tranparent4);
        context.getResources().getConfiguration().locale.getLanguage();
        return tipsDialog;
    }

    /**
     * Takes effect at the next show call, not on a dialog that is already visible.
     */
    public void setTipsType(int type) {
        this.tipsType = type;
    }

    @Override
    public void show() {
        // Must come first, because the views and screen sizes are set only once onCreate has run,
        // which happens during the first show.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        switch (tipsType) {
            case TIPS_HRV:
                layoutParams.height = (int) (screen_height * 0.58f);
                layoutParams.width = (int) (screen_width * 0.8f);
                tv_title.setText(getContext().getResources().getString(R.string.PPG2_tips_str5));
                tv_content.setText(getContext().getResources().getString(R.string.PPG2_tips_str6));
                break;
            case TIPS_FATIGUE:
                // On a 1080 x 1920 px screen this gives 864 x 864; TIPS_HRV gives 864 x 1113 and
                // TIPS_VA gives 864 x 672.
                layoutParams.height = (int) (screen_height * 0.45f);
                layoutParams.width = (int) (screen_width * 0.8f);
                tv_title.setText(getContext().getResources().getString(R.string.PPG2_tips_str3));
                tv_content.setText(getContext().getResources().getString(R.string.PPG2_tips_str4));
                break;
            case TIPS_VA:
                layoutParams.height = (int) (screen_height * 0.35f);
                layoutParams.width = (int) (screen_width * 0.8f);
                tv_title.setText(getContext().getResources().getString(R.string.PPG2_tips_str1));
                tv_content.setText(getContext().getResources().getString(R.string.PPG2_tips_str2));
                break;
        }
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            // hide keeps the dialog instance and its views, so the same dialog can be shown again
            // with another type.
            TipsDialog.this.hide();
        }
    }
}
