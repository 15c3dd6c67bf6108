/*
 * Main screen of a Bluetooth light controller: it lists devices reported by broadcasts, keeps them
 * in drasanexDevices shown through LightAdapter, and swaps fragments into R.id.main_logo by index.
 * onCreate builds the views, commits the top fragment, shows the logo fragment, checks the
 * Bluetooth adapter, registers mReceiver for four actions, calls startLEScan(true) and binds
 * LightService. Each found device is saved to DatabaseHelper when absent and added to the list,
 * and the one whose address equals the stored "address_value" is connected at once. Connect and
 * disconnect broadcasts update the row, the top bar name and App.reconnect_devices. finishApp
 * disconnects, unregisters, unbinds and ends the process.
 */
package com.bluetooth.light;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.light.adapter.FuncAdapter;
import com.bluetooth.light.adapter.FuncItem;
import com.bluetooth.light.adapter.LightAdapter;
import com.bluetooth.light.dao.DatabaseHelper;
import com.bluetooth.light.utils.CurrentVersion;
import com.drasanex.blue.SDK.DrasanexDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener for the refresh, connect-all and all-off buttons,
 * registered on each in InitViewWindows.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private FragmentManager mFragmentManager = null;
    private MainTopFragment mMainTopViewFragment = null;
    private LightColorFragment mLightColorFragment = null;
    /**
     * Opened in onCreate and committed once by ShowMainTopFragmentView; a committed transaction
     * can't be committed again, so Enter_Fragment opens a fresh one for every swap.
     */
    private FragmentTransaction fragmentTransaction;
    private BidirSlidingLayout mBidirSlidingLayout;
    private ListView mFuncList;
    private LightAdapter mLightAdapter;
    private ListView mLightList;
    private FuncAdapter mFuncListAdapter;
    /**
     * Stays null until onServiceConnected runs, which happens after the asynchronous bind at the
     * end of onCreate.
     */
    private LightService mLightService;
    private TextView btnRefresh,btnConnAll,btnOffAll, txtVersion;
    private DatabaseHelper databaseHelper;
    private App mApp;
    private SharedPreferences mPreferences;
    private static final String DataFile = "device_info";// save connected device mac address
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * ends the app.
     */
    private long mBackKeyTime;
    private ProgressBar pbScanning;
    /**
     * Reflective handle on the dialog's mShowing field, looked up on the first OK press in
     * editDialog; until then it is null and the cancel button skips it.
     */
    private Field dialogField;
    private static final String TAG = "TinTin.MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitViewWindows must run first because it sets mApp, mPreferences and the views, and
        // mMainTopViewFragment must be assigned before ShowMainLogoFragmentView because
        // Enter_Fragment calls into it.
        InitViewWindows();
        mFragmentManager = getSupportFragmentManager();
        fragmentTransaction = mFragmentManager.beginTransaction();
        ShowMainTopFragmentView();
        ShowMainLogoFragmentView();
        initBluetoothLEHardware();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drasanex.DEVICE_FOUND");
        filter.addAction("com.drasanex.SCANLE");
        filter.addAction("com.drasanex.blue.DEVICE_CONNECTED");
        filter.addAction("com.drasanex.blue.DEVICE_DISCONNECTED");
        registerReceiver(mReceiver, filter);
        // The scan is started only after the receiver is registered, so the DEVICE_FOUND and
        // SCANLE broadcasts handled below can be received from the start.
        mApp.getConnectionManager().startLEScan(true);

        Intent intent = new Intent(this, LightService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    // save bluetooth address and name to preferences xml
    private void saveNewBluetoothAddress(String address, String name) {
        // Both keys are written together; mReceiver compares address_value with each found
        // device's address to connect to it automatically. commit() writes synchronously.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("name_value", name);
        editor.putString("address_value", address);
        editor.commit();
    }

    /**
     * Uses the shared transaction from onCreate, so it can run only once per activity instance.
     */
    private void ShowMainTopFragmentView(){
        mMainTopViewFragment = new MainTopFragment();
        fragmentTransaction.replace(R.id.main_top, mMainTopViewFragment);
        fragmentTransaction.commit();
    }

    public void ShowMainLogoFragmentView(){
        // Index 5 in Enter_Fragment is the logo fragment.
        Enter_Fragment(5);
    }

    private void InitViewWindows(){

        // The no-title feature has to be requested before setContentView, otherwise Android
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mApp = (App) getApplication();
        databaseHelper = new DatabaseHelper(this);
        mPreferences = getSharedPreferences(DataFile, MODE_PRIVATE);

        pbScanning = findViewById(R.id.pb_scanning);
        btnRefresh = findViewById(R.id.refresh);
        btnConnAll = findViewById(R.id.all_conn);
        btnOffAll = findViewById(R.id.all_off);
        btnRefresh.setOnClickListener(this);
        btnConnAll.setOnClickListener(this);
        btnOffAll.setOnClickListener(this);


        mBidirSlidingLayout = findViewById(R.id.bidir_sliding_layout);

        mFuncList = findViewById(R.id.funcList);
        // DRAWABLES and STRINGS are parallel arrays of five; entry i of each forms one FuncItem,
        // and their order matches Enter_Fragment's cases 0 to 4, with index 3 being the test
        // entry.
        DRAWABLES  = new Drawable[] { getResources().getDrawable(R.drawable.memory),
                getResources().getDrawable(R.drawable.alarm), getResources().getDrawable(R.drawable.scene_mode), getResources().getDrawable(R.drawable.color), getResources().getDrawable(R.drawable.update)};

        STRINGS = new String[] { getResources().getString(R.string.func_colors),
                getResources().getString(R.string.func_auto_on_off), getResources().getString(R.string.func_scene), getResources().getString(R.string.func_test), getResources().getString(R.string.func_upgrade)};

        // Needs both arrays filled and mFuncList found, so it must stay after the lines above.
        showTest();

        mFuncList.setOnItemClickListener(OnFunctionItemClickListener);
        // The adapter wraps the same drasanexDevices list, so additions and removals made
        // elsewhere show up after notifyDataSetChanged.
        mLightAdapter = new LightAdapter(this, drasanexDevices);
        mLightList = findViewById(R.id.lightList);
        mLightList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLightList.setAdapter(mLightAdapter);
        mLightList.setOnItemClickListener(OnLightListItemClickListener);
        mLightList.setOnItemLongClickListener(OnLightListItemLongClickListener);

        txtVersion = findViewById(R.id.text_version);
        txtVersion.setText(getString(R.string.version, CurrentVersion.getVerName(this)));
        // tapping the version text 8 times within 3 seconds toggles the test function entry
        txtVersion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick runs for every touch event, not only for a release; the listener
                // returns true, so it consumes all events itself.
                v.performClick();
                synchronized (event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Example: releases at 0.0 s to 2.5 s make eight taps inside the
                            // window and flip isshowtest; a release more than 3000 ms after the
                            // first one resets the count, and that release then becomes tap 1 of a
                            // new window.
                            if (firstClick != 0 && System.currentTimeMillis() - firstClick > 3000) {
                                count = 0;
                            }
                            count++;
                            if (count == 1) {
                                firstClick = System.currentTimeMillis();
                            } else if (count == 8) {
                                lastClick = System.currentTimeMillis();
                                if (lastClick - firstClick < 3000) {
                                    if (mPreferences.getBoolean("isshowtest", false)) {
                                        mPreferences.edit().putBoolean("isshowtest", false).commit();
                                    } else {
                                        mPreferences.edit().putBoolean("isshowtest", true).commit();
                                    }
                                    showTest();
                                }
                                // The counters reset after the eighth tap whether or not it
                                // toggled, so a slow series must start over.
                                count = 0;
                                firstClick = 0;
                                lastClick = 0;
                            }
                            break;
                    }
                    return true;
                }
            }
        });
    }

    /**
     * Assigned in InitViewWindows before showTest reads them.
     */
    private static Drawable[] DRAWABLES = null;
    private static String[] STRINGS = null;

    /**
     * Backing list of LightAdapter: DEVICE_FOUND adds to it, refresh prunes it and editDialog
     * renames its entries.
     */
    private List<DrasanexDevice> drasanexDevices = new ArrayList<>();
    /**
     * Tap counter and timestamps for the version-text gesture; zero means no series is running.
     */
    private int count = 0;
    private long firstClick = 0;
    private long lastClick = 0;

    /**
     * Rebuilds the function menu from preferences: with isshowtest false, index 3 is skipped and
     * the list has four entries, so the upgrade entry moves to visible position 3. A new adapter
     * is created on every call.
     */
    private void showTest() {
        boolean isShowTest = mPreferences.getBoolean("isshowtest", false);
        List<FuncItem> initList = new ArrayList<FuncItem>();
        for (int i = 0; i < 5; i++) {
            FuncItem funcItem = new FuncItem(DRAWABLES[i],
                    STRINGS[i]);
            if (i == 3) {
                if (isShowTest) {
                    initList.add(funcItem);
                }
            } else {
                initList.add(funcItem);
            }
        }
        mFuncListAdapter = new FuncAdapter(MainActivity.this, initList);
        mFuncList.setAdapter(mFuncListAdapter);
        mFuncListAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener OnLightListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            // The tapped device is stored as the auto-connect target and named in the top bar
            // before the branch, so both branches keep it.
            DrasanexDevice drasanexDevice = mLightAdapter.getItem(position);

            String address = drasanexDevice.getAddress();

                MainActivity.this.MainUiTopSetName(drasanexDevice.getName());
            saveNewBluetoothAddress(address, drasanexDevice.getName());

                CheckBox cbSelected = view.findViewById(R.id.selCb);

                // A checked box marks the row as selected: the row is set disconnected, its
                // address becomes the ignore address, the top bar shows the virtual bulbs name,
                // the left menu is toggled and the logo fragment returns. Otherwise the row is
                // shown as connecting and the ignore address is cleared.
                if (cbSelected.isChecked()) {

                    mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_DISCONNECTIONED);
                    // DEVICE_CONNECTED clears this again when the same address connects.
                    mApp.setIgnoreAddress(address);
                    MainActivity.this.MainUiTopSetName(getString(R.string.virtual_bulbs));
                    ProcessLightEvent();
                    ShowMainLogoFragmentView();
                } else {
                    mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_CONNECTING);
                    mApp.setIgnoreAddress("");
                }
        }
    };

    AdapterView.OnItemLongClickListener OnLightListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            DrasanexDevice device = mLightAdapter.getItem(position);

            // The stored database record, not the scan object, is edited, so a saved name shows in
            // the dialog. Returning true keeps the tap from also firing the click listener.
            DrasanexDevice drasanexDevice = databaseHelper.findByAddress(device);
            MainActivity.this.editDialog(drasanexDevice);
            return true;
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Relies on the bound service returning a LightService.MyBinder; mLightService is set
            // only from here.
            LightService.MyBinder binder = (LightService.MyBinder) service;
            mLightService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @SuppressLint("InflateParams")
    private void editDialog(final DrasanexDevice drasanexDevice){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.editor);
        // Only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        final EditText edtName = view.findViewById(R.id.edit_name);
        final EditText edtAddress = view.findViewById(R.id.edit_address);
        edtName.setText(drasanexDevice.getName());
        edtAddress.setText(drasanexDevice.getAddress());
        dialog.setView(view);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After an empty-name OK has set mShowing to false, cancel sets it back to
                        // true so the dismiss below closes the dialog.
                        if (dialogField != null) {
                            try {
                                dialogField.set(dialog, true);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String deviceName = String.valueOf(edtName.getText());
                        try{
                            // toggling the dialog's "mShowing" flag keeps it open when the name is empty
                            dialogField = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            dialogField.setAccessible(true);
                            if (!("".equals(deviceName)) && deviceName != null) {
                                drasanexDevice.setName(deviceName);
                                MainActivity.this.MainUiTopSetName(deviceName);
                                databaseHelper.update(drasanexDevice);
                                // Setting mShowing to true lets the dismiss at the end of this
                                // block close the dialog.
                                dialogField.set(dialog, true);
                                // update list data
                                String address = drasanexDevice.getAddress();
                                for(DrasanexDevice tempDevice: drasanexDevices){
                                    String tempAddress = tempDevice.getAddress();
                                    if(tempAddress.equals(address)){
                                        tempDevice.setName(deviceName);
                                    }
                                }
                                // The row is found by address; rowView gives null while that row
                                // is scrolled off screen.
                                int position = mLightAdapter.itemPosition(address);
                                View view = rowView(position);
                                // A connected device has its row marked connected again before the
                                // list is redrawn.
                                if (drasanexDevice.isConnected()) {
                                    mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_CONNECTIONED);
                                }
                                mLightAdapter.notifyDataSetChanged();
                                Toast.makeText(MainActivity.this, getString(R.string.edit_succ), Toast.LENGTH_SHORT).show();
                            } else {
                                edtName.setError(getString(R.string.name_hint));
                                // With mShowing false, the dismiss below leaves the dialog on
                                // screen, so the user can correct the name.
                                dialogField.set(dialog, false);
                            }
                            // Runs in both branches; whether it closes the dialog depends on the
                            // flag set just before.
                            dialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        dialog.show();

    }

    AdapterView.OnItemClickListener OnFunctionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Maps the visible position to an Enter_Fragment index. Example: with the test entry
            // hidden, the list is colors, auto on/off, scene, upgrade, and tapping position 3
            // opens index 4 (upgrade); positions 0 to 2 map straight through. With it shown, all
            // five map one to one. The right menu then slides back to the content.
            boolean isShowTest = mPreferences.getBoolean("isshowtest", false);
            if (isShowTest == false) {
                if (position == 3) {
                    Enter_Fragment(position + 1);

                } else {
                    Enter_Fragment(position);
                }
            } else {
                Enter_Fragment(position);
            }
            mBidirSlidingLayout.scrollToContentFromRightMenu();
        }
    };

    public void Enter_Fragment(int position){
        Fragment newFragment = null;
        // The top light indicator is hidden by default and shown again only for the color
        // fragment; an unknown index hides it and swaps nothing.
        mMainTopViewFragment.UpDataMainTopLightVisible(false);
        switch(position){
            case 0:
                newFragment = new LightColorFragment();
                // Kept so MainUiTopLightState can reach the color fragment later.
                mLightColorFragment = (LightColorFragment) newFragment;
                mMainTopViewFragment.UpDataMainTopLightVisible(true);
                break;
            case 1:
                newFragment = new TimeControlFragment();
                break;
            case 2:
                newFragment = new SceneModeFragment();
                break;
            case 3:
                newFragment = new LightTestFragment();
                break;
            case 4:
                newFragment = new UpdataAppFragment();
                break;
            case 5:
                newFragment = new MainLogoFragment();
                break;
            default:
                break;
        }
        if(null != newFragment){
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.replace(R.id.main_logo, newFragment);
            // commitAllowingStateLoss does not throw when state has already been saved, which
            // matters because the receiver can call this at any time.
            ft.commitAllowingStateLoss();
        }
    }

    public void MainUiTopSetColor(int mColor){
        mMainTopViewFragment.UpDataMainTopColor(mColor);
    }

    /*Main Activity Top View Display Set Name*/
    public void MainUiTopSetName(String s_name){
        mMainTopViewFragment.UpDataMainTopDeviceName(s_name);
    }

    public void MainUiTopLightState(){
        // Does nothing until the color fragment has been shown at least once.
        if (null != mLightColorFragment) {
            mLightColorFragment.lightStatus();
        }
    }

    /*Main Activity Top View Display Set Bg*/
    public void UpDataMainTopLightBgState(){
        mMainTopViewFragment.UpDataMainTopLightBgState();
    }

    public String MainUiTopGetName(){
        return mMainTopViewFragment.GetDataMainTopDeviceName();
    }


    public void ProcessLightEvent(){
        // Toggles the left menu: if it is visible, the content scrolls back; otherwise the left
        // state is prepared and the menu opens.
        if(mBidirSlidingLayout.isLeftLayoutVisible()) {
            mBidirSlidingLayout.scrollToContentFromLeftMenu();
        }else {
            mBidirSlidingLayout.initShowLeftState();
            mBidirSlidingLayout.scrollToLeftMenu();
        }
    }
	
    public void ProcessFunctionEvent(){
        // Same toggle as ProcessLightEvent, for the right menu.
        if(mBidirSlidingLayout.isRightLayoutVisible()) {
            mBidirSlidingLayout.scrollToContentFromRightMenu();
        }else {
            mBidirSlidingLayout.initShowRightState();
            mBidirSlidingLayout.scrollToRightMenu();
        }		
	}

    protected void EnterLightColorFragment() {
        // Called on DEVICE_CONNECTED: shows the color fragment and slides the content back from
        // the left menu.
        Enter_Fragment(0);
        mBidirSlidingLayout.scrollToContentFromLeftMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishApp();
    }

    private void finishApp() {
        // Reached both from onDestroy and from a second back press; devices are disconnected and
        // the receiver and service released before the process is killed.
        mApp.getConnectionManager().disconnectAll();
        unregisterReceiver(mReceiver);
        unbindService(mServiceConnection);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10.0 s shows the toast; a press at 11.5 s (1500 ms later) exits;
            // a press at 12.5 s (2500 ms later) shows the toast again and restarts the window.
            // Returning true stops the default back handling from closing the activity.
            if (System.currentTimeMillis() - mBackKeyTime > 2 * 1000) {
                mBackKeyTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, getString(R.string.exit),
                        Toast.LENGTH_LONG).show();
            } else {
                finishApp();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.all_conn: {
                // Clears the ignore-all flag, then walks every adapter item, not just the visible
                // rows, and starts a connection for each one that is not connected; rows off
                // screen get a null view from rowView.
                mApp.setIgnoreAllAddress(false);
                int childCountConn = mLightList.getCount();
                for(int i = 0; i < childCountConn; i++) {
                    DrasanexDevice drasanexDevice = (DrasanexDevice) mLightList.getItemAtPosition(i);
                    View view = rowView(i);
                    if (!drasanexDevice.isConnected()) {
                        mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_CONNECTING);
                        drasanexDevice.connect(adapter);
                    }
                }
                break;
            }
            case R.id.all_off:
                // Clears the status map, stops scanning, cancels the connect timeout, sets
                // ignore-all and clears the reconnect map before each connected item is
                // disconnected. The top bar then shows the virtual bulbs name, the left menu is
                // toggled and the logo returns.
                DrasanexDevice.device_status.clear();
                mApp.getConnectionManager().startLEScan(false);
                mLightAdapter.cancelConnectTimeout();
                mApp.setIgnoreAllAddress(true);
                App.reconnect_devices.clear();
                int childCountOff = mLightList.getCount();
                for(int i = 0; i < childCountOff; i++){
                    DrasanexDevice drasanexDevice = (DrasanexDevice) mLightList.getItemAtPosition(i);
                    if (drasanexDevice != null && drasanexDevice.isConnected()) {
                        drasanexDevice.disconnect();
                        View view = rowView(i);
                        mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_DISCONNECTIONED);
                    }
                }
                MainActivity.this.MainUiTopSetName(getString(R.string.virtual_bulbs));
                ProcessLightEvent();
                ShowMainLogoFragmentView();
                break;
            case R.id.refresh:
                // Removal runs over a separate list because removing from drasanexDevices while
                // iterating it would throw ConcurrentModificationException. Example: A connected,
                // B and C not connected leaves only A, whose row is marked connected; the new scan
                // lets B and C come back through DEVICE_FOUND.
                mLightService.cancelReconnectTaskTimer();
                // drop the devices that are not connected, keep the connected ones
                List<DrasanexDevice> tempLeDevices = new ArrayList<>();
                for (DrasanexDevice leDevice : drasanexDevices) {
                    if (!leDevice.isConnected()) {
                        tempLeDevices.add(leDevice);
                    }
                }
                drasanexDevices.removeAll(tempLeDevices);
                mLightAdapter.notifyDataSetChanged();
                // Only connected devices remain after the removal, so each row left is marked
                // connected.
                int childCountRefresh = mLightList.getCount();
                for(int i = 0; i< childCountRefresh; i++){
                    DrasanexDevice drasanexDevice = (DrasanexDevice) mLightList.getItemAtPosition(i);
                    int position = mLightAdapter.itemPosition(drasanexDevice.getAddress());
                    View view = rowView(position);
                    mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_CONNECTIONED);
                }
                mApp.getConnectionManager().startLEScan(true);
                break;
            default:
                break;
        }
    }

    /** The row shown for an adapter position, or null while it is off screen. */
    private View rowView(int position) {
        // Example: first visible position 4 and adapter position 6 give child index 2; position 2
        // gives -2, for which getChildAt returns null.
        return mLightList.getChildAt(position - mLightList.getFirstVisiblePosition());
    }

    private void initBluetoothLEHardware(){
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Stored for later connect calls; if it is null or disabled, the system enable request is
        // launched with request code 1.
        adapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported and enabled on the device.
        if (adapter == null || !adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }else{
            Log.d(TAG,"############InitBluetoothLEHardware!############");
        }
    }

    /**
     * Passed to DrasanexDevice.connect by connect-all and by the auto-connect in DEVICE_FOUND.
     */
    private BluetoothAdapter adapter;

    private static final int REQUEST_ENABLE_BT = 1;

    private BroadcastReceiver mReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if(action.equals("com.drasanex.DEVICE_FOUND")){
                // The device arrives as a parcelable "device" extra; the connection manager's
                // wrapper for its address is saved to the database only when no record exists and
                // added to the list only when the list does not already contain it.
                String usedDeviceAddress = mPreferences.getString("address_value","");
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("device");
                String deviceAddress = device.getAddress();

                DrasanexDevice drasanexDevice = mApp.getConnectionManager().getDevice(deviceAddress);
                DrasanexDevice tempLEDevice = databaseHelper.findByAddress(drasanexDevice);
                if (tempLEDevice == null) {
                    databaseHelper.save(drasanexDevice);
                }
                if (!drasanexDevices.contains(drasanexDevice)) {
                    drasanexDevices.add(drasanexDevice);
                    mLightAdapter.notifyDataSetChanged();
                }
                // Only the address saved by the last row tap gets an automatic connection, and its
                // row is marked by address instead of by view.
                if (deviceAddress.equals(usedDeviceAddress)) {
                    if (drasanexDevice != null) {
                        drasanexDevice.connect(adapter);
                        mLightAdapter.itemConnectStatus(usedDeviceAddress, DrasanexDevice.STATUS_CONNECTING);
                    }
                }

            }else if(action.equals("com.drasanex.SCANLE")){
                // A missing extra counts as false and hides the progress bar.
                boolean isScanning = intent.getBooleanExtra("isscanning", false);
                if (isScanning) {
                    pbScanning.setVisibility(View.VISIBLE);
                } else {
                    pbScanning.setVisibility(View.GONE);
                }
            }else if(action.equals("com.drasanex.blue.DEVICE_CONNECTED")){
                String address = intent.getStringExtra("address");
                // The connect timeout is cancelled and a matching ignore address cleared; the
                // database record becomes the current device, its reconnect flag is set to false
                // and its name goes to the top bar, then the row is marked connected and the color
                // fragment opens.
                mLightAdapter.cancelConnectTimeout();
                if (mApp.getIgnoreAddress().equals(address)) {
                    mApp.setIgnoreAddress("");
                }
                DrasanexDevice device = databaseHelper.findByAddress(mApp.getConnectionManager().getDevice(address));
                if(device != null) {
                    mApp.setCurrentConnectDrasanexDevice(device);
                    App.reconnect_devices.put(address, false);
                    MainActivity.this.MainUiTopSetName(device.getName());
                }
                int position = mLightAdapter.itemPosition(address);
                View view = rowView(position);
                mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_CONNECTIONED);
                EnterLightColorFragment();
            }else if(action.equals("com.drasanex.blue.DEVICE_DISCONNECTED")){
                String address = intent.getStringExtra("address");
                // The reconnect flag is set to true for this address, the row is marked
                // disconnected, and the top bar and main area return to the virtual bulbs name and
                // the logo.
                App.reconnect_devices.put(address, true);
                int position = mLightAdapter.itemPosition(address);
                View view = rowView(position);
                mLightAdapter.itemConnectStatus(view, DrasanexDevice.STATUS_DISCONNECTIONED);
                MainActivity.this.MainUiTopSetName(getString(R.string.virtual_bulbs));
                ShowMainLogoFragmentView();
            }
        }
    };

}
