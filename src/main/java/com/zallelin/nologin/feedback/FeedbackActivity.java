/*
 * Collects a feedback form (name, email, message and chosen topics) and posts it to a server
 * without blocking the UI thread. onCreate binds the views and starts network_thread, whose looper
 * callback creates network_handler. onClick validates the form and sends that handler a message
 * carrying Common.topicList. handleMessage builds the form pairs, joins the topic texts, does a
 * synchronous POST and hands the reply back to the UI thread through return_feedback.
 * onActivityResult reads Common.topicList when the topic picker returns and closes the screen
 * after the success screen returns.
 */
package com.zallelin.nologin.feedback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.TopicListActivity;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.javabeans.OtaHttpReturn;
import com.zallelin.nologin.javabeans.TopicItem;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
        ShSwitchView.OnSwitchStateChangeListener {

    /**
     * Request codes that onActivityResult uses to tell the success screen's result from the topic
     * picker's.
     */
    private static int REQ_SUCCESS=2;
    private static int REQ_TOPIC=3;
    private final static String APPNAME = "com.zallelin.heartbeatexpert_everlast";
    private final static String DEFAULT_LANGUAGE="zh";
    private final static String DEFAULT_COUNTRY="CN";

    EditText et_text;
    EditText et_email;
    EditText et_name;

    Button btn_post;
    RelativeLayout rl_topic;

    TextView tv_topic;

    Handler network_handler;

    ShSwitchView switchView;

    ArrayAdapter adapter = null;

    /**
     * Runs the blocking POST on its own looper; network_handler is assigned only once this
     * thread's looper is ready, after start() in onCreate.
     */
    HandlerThread network_thread = new HandlerThread("network")
    {
        @Override
        protected void onLooperPrepared()
        {
            // The no-argument Handler binds to the current thread's looper, here the network
            // thread, so handleMessage runs off the UI thread.
            network_handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("appName", "活動量計"));//app类型
                    params.add(new BasicNameValuePair("osType", "Android"));//手机的系统类型
                    params.add(new BasicNameValuePair("name", et_name.getText().toString()));
                    params.add(new BasicNameValuePair("email", et_email.getText().toString()));
                    // Sets the zh-CN locale on the resources of the package named by APPNAME; if
                    // that package is not installed, getApplicationResource ignores the lookup
                    // failure.
                    getApplicationResource(getApplicationContext().getPackageManager(),
                            APPNAME, new Locale(DEFAULT_LANGUAGE,DEFAULT_COUNTRY));
                    String topicText="";
                    @SuppressWarnings("unchecked")
                    List<TopicItem> topics = (List<TopicItem>) msg.obj;
                    if(topics!=null)
                    {
                        for(TopicItem item:topics)
                        {
                            // A comma goes in only once text has built up, so items "A" and "B"
                            // give "A,B".
                            if(!TextUtils.isEmpty(topicText))
                            {
                                topicText += ",";
                            }
                            topicText += item.text;
                        }
                    }
                    params.add(new BasicNameValuePair("topic",topicText));
                    params.add(new BasicNameValuePair("content", et_text.getText().toString()));
                    params.add(new BasicNameValuePair("deviceType", Common.userInfo.getDeviceType()));
                    String url = "https://api.feedback-server.example/jcloud/usercenter/opinion/save";
                    // Blocks this network thread until the server replies; a null result is
                    // handled in return_feedback.
                    final OtaHttpReturn mReturn  = HttpJsonUtils2.doPostFormEncoded_Sync(url, params,
                            OtaHttpReturn.class);

                    //回显结果
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            return_feedback(mReturn);

                        }
                    });
                }
            };

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        AppManager.getInstance().addActivity(this);
        getViews();
        network_thread.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Empties the shared selection so the next feedback screen starts with no topics; after a
        // send it is already null.
        if(Common.topicList!=null)
        {
            Common.topicList.clear();
        }

        // Stops the network looper; any message still queued is dropped.
        network_thread.quit();
    }

    /**
     * Replaces the locale in the resources' configuration and applies it in place.
     */
    private static void updateResource(
            Resources res, Locale locale) {
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, null);
    }

    /**
     * Returns null when the package is not found, because NameNotFoundException is caught and
     * ignored.
     */
    private static Resources getApplicationResource(
            PackageManager pm, String packageName,
            Locale locale)
    {
        Resources res = null;
        try
        {
            res = pm.getResourcesForApplication(packageName);
            updateResource(res, locale);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
        }
        return res;
    }
    /**
     * 返回提交结果
     *
     * @param res 服务器返回结果
     */
    private void return_feedback(OtaHttpReturn res) {
        // Only msgCode 1 opens the success screen; any other code leaves the form as it is.
        if (res == null) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else {
            if (res.getMsgCode() == 1) {
                Intent it_success = new Intent(this,FeedbackSuccessActivity.class);
                startActivityForResult(it_success, REQ_SUCCESS);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Back from the success screen, the form is cleared and this screen is closed.
        if(requestCode==REQ_SUCCESS)
        {
            et_name.setText("");
            et_email.setText("");
            et_text.setText("");

            finish();
        }
        else if(requestCode == REQ_TOPIC)
        {
            // With no topics chosen, the placeholder new_string15 goes back in, and onClick uses
            // that text to block a send.
            if(Common.topicList.size()==0)
            {
                tv_topic.setText(getResources().getString(R.string.new_string15));
            }
            else
            {
                String  topic = "";
                int appTopic = 0;
                int FwTopic = 0;
                int otherTopic = 0;
                // Ids 1 to 99 count toward appTopic, 100 to 199 toward FwTopic and exactly 300
                // toward otherTopic; any other id is not counted. For ids 5, 7, 120 and 300 the
                // label becomes title1(2),title2(1),title3, with no count shown for the third
                // group.
                for(int i=0;i<Common.topicList.size();i++)
                {
                    if(Common.topicList.get(i).id>=1 && Common.topicList.get(i).id<=99)
                    {
                        appTopic++;
                    }
                    else if(Common.topicList.get(i).id>=100 && Common.topicList.get(i).id<=199)
                    {
                        FwTopic ++;
                    }
                    else if(Common.topicList.get(i).id==300)
                    {
                        otherTopic++;
                    }
                }
                if(appTopic!=0)
                {
                    topic=getResources().getString(R.string.feedback_title1)+"("+appTopic+")";
                }
                if(FwTopic!=0)
                {
                    if(!TextUtils.isEmpty(topic))
                    {
                        topic+=",";
                    }
                    topic+=getResources().getString(R.string.feedback_title2)+"("+FwTopic+")";
                }
                if(otherTopic!=0)
                {
                    if(!TextUtils.isEmpty(topic))
                    {
                        topic+=",";
                    }
                    topic+=getResources().getString(R.string.feedback_title3);
                }

                tv_topic.setText(topic);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取当前界面中的显示控件的相应引用
     */
    private void getViews() {

        // The switch shows the stored collect-log setting before its change listener is attached.
        btn_post = (Button) findViewById(R.id.bt_advice);
        btn_post.setOnClickListener(this);
        switchView = (ShSwitchView)findViewById(R.id.feedback_switchView);

        switchView.setOn(Common.userInfo.getCollectLog());

        switchView.setOnSwitchStateChangeListener(this);

        et_name = (EditText) findViewById(R.id.et_advice_name);
        et_email = (EditText) findViewById(R.id.et_advice_email);
        et_text = (EditText) findViewById(R.id.et_advice_text);

        tv_topic = (TextView)findViewById(R.id.feedback_et_topic);
        rl_topic = (RelativeLayout)findViewById(R.id.feedback_rl_topic);
        rl_topic.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The checks run in order (message, email, name, topic, then "@" in the email), and the
        // first one that fails shows its toast and stops the send.
        if (v == btn_post) {

            if (et_text.length() == 0) {
                ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str1);

            } else if (et_email.length() == 0) {
                ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str2);
            } else if (et_name.length() == 0) {
                ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str13);
            }else if(tv_topic.getText().toString().equals(getResources().getString(R.string.new_string15)))
            {
                ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str14);
            }else if (!et_email.getText().toString().contains("@")) {
                ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_str3);
            } else {
                // The topic list travels with the message, so handleMessage still builds the
                // topic field from it after Common.topicList is cleared here.
                network_handler.sendMessage(network_handler.obtainMessage(0, Common.topicList));
                Common.topicList = null;
            }
        }else if(rl_topic==v)
        {
            // The picker's result comes back as REQ_TOPIC and is summarized in onActivityResult.
            Intent it_topic = new Intent(getApplicationContext(),TopicListActivity.class);
            startActivityForResult(it_topic, REQ_TOPIC);
        }

    }

    /**
     * Each toggle is saved to local storage right away, not when the form is sent.
     */
    @Override
    public void onSwitchStateChange(boolean isOn) {
        Common.userInfo.setCollectLog(isOn);
        Common.userInfo.syncToLocal(getApplicationContext());
    }
}
