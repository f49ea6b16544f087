/*
 * Sets this text view's typeface from a string attribute read from XML, choosing between two
 * shared typefaces stored as static fields on MyApplication. The attribute is read once in the
 * attribute constructors. The matching typeface is applied at the start of every measure pass, so
 * it is in place before the text is sized.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;

public class FontTextView extends android.support.v7.widget.AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
    }

    // trade,tradeBold
    String typeface;
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // Index 0 of the FontTextView styleable; getString returns null when the attribute is
        // absent.
        typeface = typedArray.getString(0);
        typedArray.recycle();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        typeface = typedArray.getString(0);
        typedArray.recycle();
    }

    public static final String FONT1 = "trade";
    public static final String FONT2= "tradeBold";
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null or empty value skips the typeface step and measures with whatever typeface is
        // already set.
        if (TextUtils.isEmpty(typeface)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the exact strings FONT1 and FONT2 match; any other value falls through and measures
        // with the current typeface unchanged.
        if (typeface.equals(FONT1)) {
            this.setTypeface(MyApplication.typeface_trade);
        }else if (typeface.equals(FONT2)){
            this.setTypeface(MyApplication.typeface_tradeBold);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
