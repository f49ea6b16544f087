/*
 * Builds a title bar by inflating the titleview layout into this LinearLayout and configuring it
 * from XML attributes. Those attributes control the status-bar spacer, the logo, the left and
 * right buttons, the title text and colour, and the background. Clicks are routed through onClick.
 * The left button runs a registered left listener or finishes the host Activity. The right button
 * runs a right listener if one is set. The head image and the head-icon area open
 * UserIconActivity. The public setters act on views looked up in init, which only the attribute
 * constructor calls.
 */
package com.zallelin.nologin.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.UserIconActivity;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class MyTitleView extends LinearLayout implements View.OnClickListener{
    private Button bt_left, bt_right;
    private Button bt_logout;
    private TextView tvtitle, tv_name;
    public TextView tv_username;
    private RelativeLayout layout;
    private Drawable drawable, mdrawable;

    private Context context;
    private String sLeft, sRight, sTitle;
    private int righttextColor,textColor, backgroundColor;
    private float textSize;
    private boolean isShow, showLogo;
    public ImageView iv_head, iv_logo;
    private RelativeLayout rl_head;
    private LinearLayout ll_toHeadIcon, ll_signandlogin;
    public RelativeLayout rl_topBar;

    private TitleLeftOnclikListener leftOnclikListener;
    private TitleRightOnclikListener rightOnclikListener;


    private String loginType = "login_type";
    //存储本地登陆的名字Key
    private String spUserName = "userinfo_name";
    /**
     * Preferences store created in init and read by showLoginStatus.
     */
    private SharePrefenceUtils spUtils;

    public MyTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTitleView);
        // A -1 default is opaque white as a colour int.
        textColor = array.getColor(7, -1);
        // -1 also marks the right colour as unset: init then uses textColor, so an explicit white
        // right colour also falls back.
        righttextColor = array.getColor(5, -1);
        backgroundColor = array.getColor(0, Color.TRANSPARENT);
        mdrawable = array.getDrawable(3);
        sLeft = array.getString(2);
        sRight = array.getString(4);
        sTitle = array.getString(9);
        isShow = array.getBoolean(1, false);
        showLogo = array.getBoolean(6, false);
        // 0 when the attribute is absent; init only uses this as an on/off switch.
        textSize = array.getDimensionPixelSize(8, 0);
        array.recycle();
        // Must run after the attributes are read, since every branch in init depends on them.
        init(context);
    }

    /**
     * true hides the right button with GONE, so it takes no space; false shows it.
     */
    public void highRight(boolean hight){
        if(hight){
            bt_right.setVisibility(View.GONE);
        }else{
            bt_right.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Does not inflate the layout or call init, so the view fields stay null for a view built this
     * way.
     */
    public MyTitleView(Context context) {
        super(context);
        this.context = context;
    }


    private void init(Context context) {
        spUtils = new SharePrefenceUtils(context, SharePrefenceUtils.SP_NAME);
        LayoutInflater.from(context).inflate(R.layout.titleview, this);
        // On KitKat and later, the spacer is sized to the status bar height. INVISIBLE still keeps
        // that height; only VISIBLE shows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtils.getStatusHeight(context);
            TextView status_view = (TextView) findViewById(R.id.status_view);
            status_view.setHeight(statusBarHeight);
            if (isShow) {
                status_view.setVisibility(View.VISIBLE);
            } else {
                status_view.setVisibility(View.INVISIBLE);
            }
        }
        rl_topBar = (RelativeLayout) findViewById(R.id.linearLayout1);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        // INVISIBLE keeps the logo's space in the layout even when it is hidden.
        iv_logo.setVisibility(showLogo ? View.VISIBLE : View.INVISIBLE);
        tv_username = (TextView) findViewById(R.id.tv_username);

        iv_head = (ImageView) findViewById(R.id.imageView_titleView);
        iv_head.setOnClickListener(this);
        //左按钮样式
        bt_left = (Button) findViewById(R.id.bt_titleview_left);
        // Left text, when given, replaces any compound drawable the layout put on the button.
        if (sLeft != null) {
            bt_left.setCompoundDrawables(null, null, null, null);
            bt_left.setText(sLeft);
        }
        bt_left.setOnClickListener(this);
        //右按钮样式
        bt_right = (Button) findViewById(R.id.bt_titleview_right);
        // With no right text the button is hidden but keeps its space. Its click listener is still
        // attached below.
        if (sRight == null) {
            bt_right.setVisibility(View.INVISIBLE);
        } else {
            bt_right.setVisibility(View.VISIBLE);
            bt_right.setText(sRight);
            // A nonzero size attribute only acts as a switch here: the right button is set to
            // 13sp.
            if(textSize != 0){
                bt_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            bt_right.setTextColor(righttextColor == -1 ? textColor : righttextColor);
        }
        bt_right.setOnClickListener(this);
        //标题样式
        tvtitle = (TextView) findViewById(R.id.tv_titleview);
        tvtitle.setTypeface(MyApplication.typeface_tradeBold);
        tvtitle.setText(sTitle);
        layout = (RelativeLayout) findViewById(R.id.ll_titleview);
        // A background drawable takes precedence; otherwise the colour attribute is used, which
        // defaults to transparent.
        if(mdrawable != null){
            layout.setBackground(mdrawable);
        }else{
            layout.setBackgroundColor(backgroundColor);
        }
        tvtitle.setTextColor(textColor);
        //按语言调整标题字号
        int language = MyApplication.mLanguageUtils.getLanguage();
        if (language == 7) {
            tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }else if (language == 3) {
            tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        rl_head = (RelativeLayout) findViewById(R.id.ll_headView);
        ll_toHeadIcon = (LinearLayout) findViewById(R.id.ll_title_toheadicon);
        ll_toHeadIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_titleview_left:
                // With no left listener, the stored context is cast to Activity and finished, so
                // it must be an Activity.
                if(leftOnclikListener == null){
                    ((Activity)context).finish();
                }else{
                    leftOnclikListener.leftOnclick();
                }
                break;
            case R.id.bt_titleview_right:
                if(rightOnclikListener == null){
                    // With no right listener, the click is ignored.
                    return;
                }
                rightOnclikListener.rightOnclick();
                break;
            // The head image and the head-icon area both lead to the same screen.
            case R.id.imageView_titleView:
                logout();
                break;
            case R.id.ll_title_toheadicon:
                logout();
                break;

        }
    }

    /**
     * Only starts UserIconActivity from the stored context; nothing else is changed here.
     */
    private void logout() {
        Intent intent = new Intent(context, UserIconActivity.class);
        context.startActivity(intent);
    }

    public interface TitleLeftOnclikListener {
        void leftOnclick();
    }

    public interface TitleRightOnclikListener {
        void rightOnclick();
    }

    public void setLeftListener(TitleLeftOnclikListener leftOnclikListener) {
        this.leftOnclikListener = leftOnclikListener;
    }

    public void setRightListener(TitleRightOnclikListener rightOnclikListener) {
        this.rightOnclikListener = rightOnclikListener;
    }

    //set RightText
    public void setRightText(String s){
        bt_right.setText(s);
    }

    public void setbackground(int res){
        // Replaces whatever background init applied, whether drawable or colour.
        layout.setBackgroundResource(res);
    }

    public void setHeadView(MyCicleView icon){
        iv_head.setImageDrawable(icon);
    }

    public void setHeadViewVisable(){
        rl_head.setVisibility(View.VISIBLE);
    }

    public void setTitleLeftDrawable(Drawable drawable){
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
        // icon is drawn with whatever bounds it already has.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
        bt_left.setCompoundDrawables(drawable, null, null, null);
    }

    public void setTitleRightDrawable(Drawable drawable){
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
        bt_right.setCompoundDrawables(null, null, drawable, null);
        // Clears the text so only the icon shows on the right button.
        bt_right.setText("");
    }

    public void showLoginStatus(int status) {
        String userName = spUtils.getSpString(spUserName);
        // An empty or missing stored name falls back to DeviceConstant.DEFUALT_USER_NAME.
        if (TextUtils.isEmpty(userName)) {
            userName = DeviceConstant.DEFUALT_USER_NAME;
        }

        ll_toHeadIcon.setOnClickListener(this);
        ll_toHeadIcon.setBackgroundResource(R.drawable.title_right_tag);
    }

    /**
     * Takes one of the View visibility constants: VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftVisible(int visibility){
        bt_left.setVisibility(visibility);
    }

    public void setRightVisible(int visibility){
        bt_right.setVisibility(visibility);
    }
}
