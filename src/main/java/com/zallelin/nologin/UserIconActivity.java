/*
 * Lets the user edit the display name and replace the head picture. Tapping the head opens a
 * dialog whose buttons pick a local image, take a camera photo, or cancel; the picked or taken
 * image is cropped, and when the crop returns, setHead reloads the picture through ImageUtils.
 * Every click first needs write access to external storage. If it is missing, the request is made
 * and the head click is replayed once it is granted. The name is saved on finish.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.PermissionsUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class UserIconActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {
    private ImageView iv_head;
    private TipsDialog headDialog;
    private MyCicleView cicleView;
    private Bitmap bm;
    private Uri caremaUri;
    private SharePrefenceUtils spUtils;
    private EditText ed;
    private String spUserName = "userinfo_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usericon);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        initView();
    }

    private void initView() {
        String spName = spUtils.getSpString(spUserName);
        if (TextUtils.isEmpty(spName)) {
            // An empty stored name falls back to the default name.
            spName = DeviceConstant.DEFUALT_USER_NAME;
        }
        ed = ((EditText) findViewById(R.id.editText_userinfo_name));
        ed.setText(spName);
        iv_head = (ImageView) findViewById(R.id.imageView_userinfo_head);
        iv_head.setOnClickListener(this);
        MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_setusericon);
        titleView.setRightListener(this);
        setHead();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Replays the head click whichever view started the request, so the dialog opens after
            // the grant.
            onClick(iv_head);
        }
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        switch (v.getId()) {
            case R.id.imageView_userinfo_head:
                // Login type 2 cannot change the picture.
                if (spUtils.getSpInteger("login_type") == 2) {
                    return;
                }
                // The camera permission callbacks are empty, so the dialog opens whatever the
                // answer.
                PermissionsUtils.getPermission_CAMERA(this, new PermissionsUtils.PermissionsUtilsListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onfail() {
                    }
                });
                showIconDialog();
                break;
            case R.id.button_dialog_1:
                ImageUtils.openLocalImage(this);
                if (!isDestroyed()) {
                    headDialog.dismiss();
                }
                break;
            case R.id.button_dialog_2:
                // The photo location is kept in caremaUri, since the camera result for code 5001
                // is cropped from it.
                caremaUri = ImageUtils.createImagePathUri(this);
                ImageUtils.openCameraImage(this, caremaUri);
                if (!isDestroyed()) {
                    headDialog.dismiss();
                }
                break;
            case R.id.button_dialog_3:
                if (!isDestroyed()) {
                    headDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void showIconDialog() {
        // The dialog is built once; its three buttons send clicks back to onClick on this
        // activity.
        if (headDialog == null) {
            headDialog = TipsDialog.creatTipsDialog(this, R.layout.dialog_headicon);
            headDialog.findViewById(R.id.button_dialog_1).setOnClickListener(this);
            headDialog.findViewById(R.id.button_dialog_2).setOnClickListener(this);
            headDialog.findViewById(R.id.button_dialog_3).setOnClickListener(this);
        }
        headDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5001:
                // The crop size is twice the shown size of the head view.
                ImageUtils.cropImage(this, iv_head.getWidth() * 2, iv_head.getHeight() * 2, caremaUri, ImageUtils.tempUri);
                break;
            case 5002:
                // For code 5002 the picked image comes from the result intent.
                Uri uri = data.getData();
                ImageUtils.cropImage(this, iv_head.getWidth() * 2, iv_head.getHeight() * 2, uri, ImageUtils.tempUri);
                break;
            case 5003:
                // Code 5003 reloads the head picture once the crop is done.
                setHead();
                break;

            default:
                break;
        }
    }

    private void setHead() {
        bm = ImageUtils.findHeadBitmap(getApplicationContext());
        // When ImageUtils finds no saved head, the bundled default picture is shown.
        if (bm == null) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
        }
        cicleView = new MyCicleView(bm);
        iv_head.setImageDrawable(cicleView);
    }

    @Override
    public void finish() {
        super.finish();
        // An empty name is not saved, so the stored name stays as it was.
        if (TextUtils.isEmpty(ed.getText().toString())) {
            return;
        }
        spUtils.setSpString(spUserName, ed.getText().toString());
    }

    @Override
    public void rightOnclick() {
        finish();
    }
}
