/*
 * Shows a heart-rate-variability report for an ECG file whose path arrives in the "filepath"
 * extra. A static block loads the native "ecgalgo" library. initData runs the native analysis,
 * which fills two int arrays and returns an hrv value, and then builds advice text. initView then
 * fills the list, the advice text, the bpm label and six buttons from those arrays, so initData
 * must run first. Tapping a button shows a lazily built dialog with the matching entry from the
 * ecgproblem string array.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.adapter.ReportAdapter;
import com.zallelin.nologin.customview.MyListView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.ReportDetail;

import java.io.File;

public class ReportActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {

    private float hrv;
    /**
     * Six values filled by the native call; index 5 is shown as bpm, and any zero is treated as a
     * failed analysis.
     */
    private int[] HRV_des = new int[6];
    private String[] Analyzes;
    /**
     * Flags filled by the native call; only indices 0 to 4 and 7 are read to mark the six buttons.
     */
    private int[] analyze = new int[12];
    private String adviceTips;
    private Button bt_ecg1;
    private Button bt_ecg2;
    private Button bt_ecg3;
    private Button bt_ecg4;
    private Button bt_ecg5;
    private Button bt_ecg6;
    private Button bt_ecg_title;
    private TextView tv_ecg_bpm;
    private int ecgErrorType;
    private TipsDialog ecgProblemDialog;
    private TextView tv_detail;

    static {
        // A load failure is only logged, not rethrown. Catching Throwable also covers errors such
        // as UnsatisfiedLinkError, which the Exception clause does not catch.
        try {
            System.loadLibrary("ecgalgo");
        } catch (Exception e) {
            Log.e("test", "error");
        } catch (Throwable er) {
            Log.e("test", "err");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // initView reads hrv, HRV_des, analyze and adviceTips, which initData sets.
        initData();
        initView();
    }

    private void initData() {
        EcgNative.EcgIni(50);
        Analyzes = getResources().getStringArray(R.array.ecgproblem);
        String path = getIntent().getStringExtra("filepath");
        // With a missing path the method returns early: the arrays stay all zero, hrv stays 0 and
        // adviceTips stays null, yet initView still builds the screen from them.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(this, getString(R.string.HRV_Report_fileisnotexist), Toast.LENGTH_SHORT).show();
            return;
        }
        hrv = EcgNative.HRV_des(path, HRV_des, analyze);

        // Any zero value stops here with an error toast, and adviceTips is left null.
        for (int i = 0; i < HRV_des.length; i++) {
            if (HRV_des[i] == 0) {
                showToast(getString(R.string.HRV_Report_error));
                return;
            }
        }
        adviceTips = ReportDetail.getHrvReportTips(hrv, HRV_des, this);
    }

    private void initView() {
        MyListView listView = (MyListView) findViewById(R.id.lv_report);
        MyTitleView myTitleView = (MyTitleView) findViewById(R.id.myTitleView_report);
        myTitleView.setRightListener(this);
        listView.setAdapter(new ReportAdapter(this, HRV_des, hrv));
        ((TextView) findViewById(R.id.tv_report_advice)).setText(adviceTips);
        bt_ecg1 = (Button) findViewById(R.id.bt_report_ecg1);
        bt_ecg1.setOnClickListener(this);
        bt_ecg2 = (Button) findViewById(R.id.bt_report_ecg2);
        bt_ecg2.setOnClickListener(this);
        bt_ecg3 = (Button) findViewById(R.id.bt_report_ecg3);
        bt_ecg3.setOnClickListener(this);
        bt_ecg4 = (Button) findViewById(R.id.bt_report_ecg4);
        bt_ecg4.setOnClickListener(this);
        bt_ecg5 = (Button) findViewById(R.id.bt_report_ecg5);
        bt_ecg5.setOnClickListener(this);
        bt_ecg6 = (Button) findViewById(R.id.bt_report_ecg6);
        bt_ecg6.setOnClickListener(this);
        tv_ecg_bpm = (TextView) findViewById(R.id.bt_report_ecg_bpm);
        // Index 5 of the native results is shown as the bpm number; concatenating "" turns the int
        // into text.
        tv_ecg_bpm.setText(HRV_des[5] + "");

        bt_ecg1.setSelected(analyze[0] != 0);
        bt_ecg2.setSelected(analyze[1] != 0);
        bt_ecg3.setSelected(analyze[2] != 0);
        bt_ecg4.setSelected(analyze[3] != 0);
        bt_ecg5.setSelected(analyze[4] != 0);
        // The sixth button is driven by analyze[7], not analyze[5].
        bt_ecg6.setSelected(analyze[7] != 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_report_ecg1:
                // ecgErrorType is the index into Analyzes; button n selects entry n minus 1.
                ecgErrorType = 0;
                showEcgProblemData();
                break;
            case R.id.bt_report_ecg2:
                ecgErrorType = 1;
                showEcgProblemData();
                break;
            case R.id.bt_report_ecg3:
                ecgErrorType = 2;
                showEcgProblemData();
                break;
            case R.id.bt_report_ecg4:
                ecgErrorType = 3;
                showEcgProblemData();
                break;
            case R.id.bt_report_ecg5:
                ecgErrorType = 4;
                showEcgProblemData();
                break;
            case R.id.bt_report_ecg6:
                ecgErrorType = 5;
                showEcgProblemData();
                break;
            case R.id.button_more_cancel:
                // Avoids dismissing the dialog once the activity has been destroyed.
                if (!isDestroyed()) {
                    ecgProblemDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog and its views are created once and reused. Each Analyzes entry must contain ":":
     * for example "Title:Detail" puts "Title" on the button and "Detail" in the text. An entry
     * without a colon makes strs[1] throw.
     */
    private void showEcgProblemData() {
        if (ecgProblemDialog == null) {
            ecgProblemDialog = (TipsDialog) TipsDialog.creatTipsDialog(this, R.layout.dialog_ecg_error);
            bt_ecg_title = (Button) ecgProblemDialog.findViewById(R.id.button_ecg_errroe_title);
            tv_detail = (TextView) ecgProblemDialog.findViewById(R.id.tv_ecg_error_detail);
            ecgProblemDialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
        }
        String STR = Analyzes[ecgErrorType];
        String[] strs = STR.split(":");
        bt_ecg_title.setText(strs[0]);
        tv_detail.setText(strs[1]);
        ecgProblemDialog.show();
    }

    /**
     * The title bar's right action opens EcgActivityWatch and closes this report.
     */
    @Override
    public void rightOnclick() {
        startActivity(new Intent(this, EcgActivityWatch.class));
        finish();
    }
}
