/*
 * Draws a header row of seven columns, each showing a date string above a weekday label, and
 * highlights one column in a colour that depends on the chart mode. setText supplies the seven
 * date strings and picks the highlighted column by matching a given date. changeType switches
 * between ACTIVITY and SLEEP colouring, and changeDate moves the highlight by index. Each of these
 * calls postInvalidate, so onDraw repaints with the new shared fields.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;

import lecho.lib.hellocharts.util.Utils;

public class HistoryTopText extends View {
    private TextPaint txtPaint;

    private String[] weekString;

    private int showType;

    public static final int ACTIVITY = 0;
    public static final int SLEEP    = 1;

    private String[] text;
    private int textSize;
    private int dividerWidth;

    private int width;
    private int height;

    private int currentDay;

    public HistoryTopText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        width = ScreenUtils.getScreenWidth(context);
        initPaint();
    }

    public HistoryTopText(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = ScreenUtils.getScreenWidth(context);
        text = context.getResources().getStringArray(R.array.weekarray_history);
        // Eight null slots, so onDraw skips every column until setText supplies real strings.
        weekString = new String[8];
        textSize = Utils.sp2px(context.getResources().getDisplayMetrics().scaledDensity,12);
        dividerWidth = ScreenUtils.dip2px( context,5);
        height = ScreenUtils.dip2px( context,25);
        initPaint();
    }

    public HistoryTopText(Context context) {
        super(context);
        width = ScreenUtils.getScreenWidth(context);
        initPaint();
    }

    private void initPaint(){
        txtPaint = new TextPaint();
        txtPaint.setTextSize(textSize);
        txtPaint.setAntiAlias(true);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        // This colour is only the starting value; onDraw sets the colour again for each column
        // before drawing.
        txtPaint.setColor(getResources().getColor(R.color.Home_charttext_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.weekString == null) {
            return;
        }
        // Column i is centred at (i + 1) * (width / 8), using integer division. With a width of
        // 1080 that gives 135, 270, … 945, leaving half a slot of margin at each side.
        for (int i = 0 , size = 7; i < size; i++) {
            if (i != currentDay) {
                txtPaint.setColor(getResources().getColor(R.color.black));
            }else {
                if (showType == ACTIVITY ) {
                    txtPaint.setColor(getResources().getColor(R.color.history_activity_chart_checked));
                }else {
                    txtPaint.setColor(getResources().getColor(R.color.history_sleep_chart_checked));
                }
            }
            String weekString = this.weekString[i];
            if (weekString == null) {
                continue;
            }
            // Dashes become dots and the first three characters are dropped. The weekday label
            // goes one textSize plus the 5dp divider below this baseline, using text[i + 1], so
            // the label array needs at least eight entries.
            canvas.drawText(weekString.replace("-", ".").substring(3),(i + 1) * (width / 8), height,txtPaint);
            canvas.drawText(text[i + 1] ,(i + 1) * (width / 8),height + dividerWidth + textSize ,txtPaint);
        }

    }

    /**
     * @param weekString 接收一个七天数据
     * @param currentDay 第一次显示的天
     * @param type  作用为第一次 显示的类型
     */
    public void setText(String[] weekString, String currentDay, int type){
        this.weekString = weekString;
        // Calls equals on every entry, so no entry may be null. If several entries match, the last
        // one wins. If none matches, the previous highlight index is kept.
        for (int i = 0; i < weekString.length; i++) {
            if (weekString[i].equals(currentDay)) {
                this.currentDay = i;
            }
        }
        showType = type;
        // postInvalidate rather than invalidate, so these setters can be called from a non-UI
        // thread.
        postInvalidate();
    }

    public void changeType(int type){
        showType = type;
        postInvalidate();
    }

    /**
     * Expects an index from 0 to 6; any other value matches no column, so nothing is highlighted.
     */
    public void changeDate(int currentDay){
        this.currentDay = currentDay;
        postInvalidate();
    }
}
