/*
 * Hosts the GPS track screen: a title bar whose left button toggles the activity's sliding menu
 * and whose right Bluetooth icon starts a connection, plus a two-tab switch that shows either the
 * start-page child fragment or the track-history child fragment and hides the other. On each start
 * it picks the Bluetooth icon from whether the shared HomeFragment.mDevice exists and binds
 * StepService, and on each stop it unbinds the same connection, so the two calls stay paired with
 * onStart and onStop. Once the service connects, the fragment registers a step callback on it that
 * reads the stored step count. Connection helpers create or reconnect the shared BraceletDevice,
 * show a progress dialog and post a 25-second watchdog that hides it. When its view is created, it
 * also computes and logs the SHA-1 fingerprint of the app's signing certificate.
 */
package com.zallelin.nologin.gpstrack;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.gpstrack.stepcount.StepService;
import com.zallelin.nologin.gpstrack.stepcount.UpdateUiCallBack;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimerTask;

/**
 * The fragment serves as the title-bar left and right listener and as the click listener for both
 * switch tabs, so all those clicks come back to the methods below.
 */
public class GpsTrackFragment extends Fragment implements MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener, View.OnClickListener {

    MyTitleView titleView = null;
    /**
     * Stays null until onServiceConnected takes the service instance from the binder.
     */
    StepService mService = null;

    /**
     * The same object is passed to bindService in bindStepService and to unbindService in onStop,
     * and unbinding only matches a binding made with this exact connection.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because bindStepService binds only to StepService, which hands back
            // its StepBinder.
            StepService.StepBinder binder = (StepService.StepBinder) service;
            mService = binder.getService();
            // Registering step_callback lets the service call updateUi on this fragment.
            mService.registerCallback(step_callback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    UpdateUiCallBack step_callback = new UpdateUiCallBack() {
        @Override
        public void updateUi() {
            // Reads "steps" from the "relevant_data" preferences and falls back to "0". Binding
            // happens in onStart, after onCreateView has set mySharedPreferences, so the field is
            // set by the time the service can call back.
            GpsTrackFragment.this.mySharedPreferences.getString("steps", "0");
        }
    };

    TextView switchView_tv_left, switchView_tv_right;
    LinearLayout ll_bg;
    /**
     * Both are looked up in getViews from the inflated layout's child fragments, and onClick keeps
     * exactly one of them visible.
     */
    Fragment fragment_startPage, fragment_trackHistory;
    /**
     * Built on the first enableBluetooth call and reused by every later call.
     */
    private AlertDialog dialog;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler();
    private ProgressDialog progressDialog;

    // bluetooth adapter
    BluetoothAdapter mBluetoothAdapter;

    // relevant data shared preferences
    private SharedPreferences mySharedPreferences;

    /**
     * Hashes the first signing certificate with SHA-1 and returns uppercase hex bytes joined by
     * colons, e.g. bytes 0x0A and 0xFF give "0A:FF". A 20-byte digest therefore gives 59
     * characters. It returns null if the package or the algorithm is not found.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, even if the package has more than one.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, so byte -1 becomes "FF"
                // rather than "FFFFFFFF".
                String appendString = Integer
                        .toHexString(0xFF & publicKey[i]).toUpperCase(
                                Locale.US);
                // Pads single-digit values so that each byte takes two characters, e.g. 0x0A gives
                // "A" and becomes "0A".
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Removes the colon left after the last byte, e.g. "0A:FF:" becomes "0A:FF".
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two caught exceptions.
        return null;
    }

    /**
     * Wires the title bar, the two switch tabs and the background layout, and finds both child
     * fragments by their layout ids.
     */
    private void getViews(View rootView) {

        titleView = (MyTitleView) rootView.findViewById(R.id.myTitleView_home);
        titleView.setLeftListener(this);
        titleView.setRightListener(this);
        Drawable drawable_left = getResources().getDrawable(R.drawable.title_left);
        titleView.setTitleLeftDrawable(drawable_left);
        Drawable drawable_right = getResources().getDrawable(R.drawable.home_bluetooth);
        titleView.setTitleRightDrawable(drawable_right);
        // Clears the top bar background so the screen background shows through the title.
        titleView.rl_topBar.setBackgroundColor(Color.TRANSPARENT);

        switchView_tv_left = (TextView) rootView.findViewById(R.id.gpsTrack_switchView_tv_left);
        switchView_tv_left.setOnClickListener(this);
        switchView_tv_right = (TextView) rootView.findViewById(R.id.gpsTrack_switchView_tv_right);
        switchView_tv_right.setOnClickListener(this);
        ll_bg = (LinearLayout) rootView.findViewById(R.id.gpsTrack_ll_bg);

        fragment_startPage = getChildFragmentManager().findFragmentById(R.id.gps_frag_startpage);
        fragment_trackHistory = getChildFragmentManager().findFragmentById(R.id.gps_frag_gpsTrackHistory);
        // Hides the history at first so the start page is what appears, matching the left tab's
        // default role.
        hideAll(fragment_trackHistory);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Logs the signing fingerprint from sHA1 every time the view is created.
        Log.e("cccsadsd", sHA1(getContext()));
        View rootView = inflater.inflate(R.layout.fragment_gps_track, container, false);

        // init bluetooth adapter
        BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // initialize relevant data shared preferences
        mySharedPreferences = getActivity().getSharedPreferences("relevant_data", Context.MODE_PRIVATE);

        // progress dialog
        progressDialog = new ProgressDialog(getActivity());

        getViews(rootView);
        return rootView;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it isn't already running. onStop releases the
     * binding.
     */
    private void bindStepService() {
        Intent intent = new Intent(getActivity(), StepService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void leftOnclick() {
        // set up sliding menu
        SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
        // Opens the activity's sliding menu if it is closed and closes it if it is open.
        slidingMenu.toggle();
    }

    @Override
    public void rightOnclick() {
        // Asks the activity to connect only when no shared device exists. If a device object is
        // already present, the click does nothing.
        if (HomeFragment.mDevice == null) {
            ((MainFragmentActivity) getActivity()).outsideConnectBLE();
        }
    }

    /**
     * enable the bluetooth device of mobile phone
     */
    private void enableBluetooth() {
        // The dialog is built once and shown again on later calls.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.turn_bluetooth_title)).setMessage(getString(R.string.turn_bluetooth_txt)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After asking the adapter to turn on, the listener pauses one second before
                    // the connect steps below.
                    mBluetoothAdapter.enable();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    // Without a saved device address there is nothing to connect to, so the
                    // listener stops here.
                    if (HomeFragment.deviceAddress == null)
                        return;
                    // Reconnects an existing device only if it is disconnected. With no device it
                    // creates a new BraceletDevice on the application context. Both paths show the
                    // progress dialog and start the watchdog.
                    if (HomeFragment.mDevice != null) {
                        if (!HomeFragment.mDevice.isConnected()) {
                            progressDialog.show();
                            HomeFragment.mDevice.connected(HomeFragment.deviceAddress);
                            startConntDialog();
                        }
                    } else {
                        progressDialog.show();
                        HomeFragment.mDevice = new BraceletDevice(getActivity().getApplicationContext(), HomeFragment.deviceAddress);
                        startConntDialog();
                    }

                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getActivity(), getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
                }
            }).create();
            // Back presses and outside taps can't dismiss it, so the user must pick OK or Cancel.
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog isn't left showing on a destroyed fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Acts as a toggle: a connected device is disconnected with no dialog. Otherwise it reconnects
     * the existing device, or creates one from HomeFragment.deviceAddress, behind the progress
     * dialog and the watchdog.
     */
    private void enableConnect() {
        if (HomeFragment.mDevice != null) {
            if (HomeFragment.mDevice.isConnected()) {
                HomeFragment.mDevice.disconnectedDevice();
            } else {
                progressDialog.show();
                HomeFragment.mDevice.connected(HomeFragment.deviceAddress);
                startConntDialog();
            }
        } else {
            progressDialog.show();
            HomeFragment.mDevice = new BraceletDevice(getActivity().getApplicationContext(), HomeFragment.deviceAddress);
            startConntDialog();
        }
    }

    /**
     * schedule the watchdog that hides the progress dialog after 25 seconds
     */
    private void startConntDialog() {
        // Hides the progress dialog 25000 ms after the connect attempt. Each call posts one more
        // delayed run.
        handler.postDelayed(watchDog_runnable, 25000);
    }

    /**
     * The TimerTask is only used as a Runnable posted to handler, so run executes on the handler's
     * looper. It calls hide rather than dismiss, so the same dialog can be shown again.
     */
    Runnable watchDog_runnable = new TimerTask() {
        public void run() {
            progressDialog.hide();
        }

    };

    /**
     * hide the given child fragment
     */
    private void hideAll(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        fragmentTransaction.hide(fragment);
        // commit applies the transaction asynchronously, not before this method returns.
        fragmentTransaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        Drawable drawable_right;
        // The icon reflects only whether a device object exists, not whether it is connected.
        if (HomeFragment.mDevice != null) {
            drawable_right = getResources().getDrawable(R.drawable.home_bluetooth_connected);
            titleView.setTitleRightDrawable(drawable_right);
        } else {
            drawable_right = getResources().getDrawable(R.drawable.home_bluetooth);
            titleView.setTitleRightDrawable(drawable_right);
        }
        // A new binding on every start. onStop undoes it.
        bindStepService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the binding made in the matching onStart.
        getActivity().unbindService(mConnection);
    }

    @Override
    public void onClick(View v) {

        // Styles the left tab as selected and the right tab as unselected, then hides the history
        // and shows the start page.
        if (v == switchView_tv_left) {
            switchView_tv_left.setTextColor(Color.parseColor("#211F1F"));
            switchView_tv_left.setBackground(getResources().getDrawable(R.drawable.shape_switchview_selected_left));

            switchView_tv_right.setTextColor(Color.parseColor("#B4BD00"));
            switchView_tv_right.setBackground(getResources().getDrawable(R.drawable.shape_switchview_unselected_right));

            // The hide and the show are committed as two separate transactions.
            hideAll(fragment_trackHistory);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.show(fragment_startPage);
            ft.commit();
        } else if (v == switchView_tv_right) {
            switchView_tv_right.setTextColor(Color.parseColor("#211F1F"));
            switchView_tv_right.setBackground(getResources().getDrawable(R.drawable.shape_switchview_selected_right));

            switchView_tv_left.setTextColor(Color.parseColor("#B4BD00"));
            switchView_tv_left.setBackground(getResources().getDrawable(R.drawable.shape_switchview_unselected_left));


            hideAll(fragment_startPage);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.show(fragment_trackHistory);
            ft.commit();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {

            }
        }

    };
}
