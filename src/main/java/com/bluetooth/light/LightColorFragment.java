/*
 * LightColorFragment shows a colour ring with a pointer, a brightness slider and a signal readout,
 * and sends colours to the light through App.setLightRgb. A touch on the root view becomes an
 * angle around the ring centre, which is blended from COLORS into a hue, scaled by the slider
 * brightness and sent. The screen background uses the same hue with brightness clamped to 0.2–0.6.
 * The slider, the brightness label and lightStatus switch between on/off and colour/white through
 * App's shared flags. A Timer polls the current device's RSSI every 500 ms, and a broadcast
 * receiver turns the results into a percentage and an icon.
 */
package com.bluetooth.light;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.light.utils.DisplayUtil;
import com.bluetooth.light.widget.SeekBar;
import com.drasanex.blue.SDK.DrasanexDevice;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * RGB光片段
 */
public class LightColorFragment extends Fragment implements View.OnTouchListener {

	private MainActivity mMainActivity;
	private App mApp;
	private View mRootView = null;
	/**
	 * Seven stops that start and end on red give six blend segments, so the ring has no seam at
	 * 0/360 degrees.
	 */
	private static final int[] COLORS = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
			0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
	private ImageView mCircleBg;
	private ImageView mCirclePicker;
	/**
	 * Hue and saturation of the last picked colour; slot 2 is overwritten with the slider value
	 * before sending and with the clamped value for display.
	 */
	private float[] mHSVColor = new float[3];
	private SeekBar mBrightSlider = null;
	private int mColor, mCircleColor_width, mCircleColor_height;
	/**
	 * Ring centre in root-view pixels, plus the pointer and margin corrections that
	 * InitViewColorFragment derives from resource integers.
	 */
	private  int intScreenCenterX, intScreenCenterY, intCircleOffset, intRadiusOffset;
	private int mCircleWidth;
	private float mAngle;
	private Timer mLightRssiTimer;
	/**
	 * Slider value saved when the light is switched off or the slider is released, and restored
	 * when it is switched back on.
	 */
	private int currentLightProgress;
	/**
	 * With the 40 in the receiver this maps RSSI linearly: -110 gives 0%, -75 gives 50% and -40 or
	 * above gives 100%.
	 */
	private static final int RSSI_UP = 110;
	//显示灯的亮度的
	private TextView lightness;
	 //显示信号的语句
	private TextView signal;
	//显示信号的图片
	private ImageView imgSignal;
	// 重写
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 当Fragment被添加到Activity 是强制转换一下
		try {
			mMainActivity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DeviceController callback interface.");
		}
	}

	// 重写
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainActivity.MainUiTopSetColor(0xFF990000);
		
		// The inflated view is kept in a field, so later onCreateView calls reuse it and its
		// layout instead of building it again.
		if (mRootView == null) {
			 mApp = (App)getActivity().getApplication();
			mRootView = inflater.inflate(R.layout.light_color_fragment, container,
					false);
			mRootView.setOnTouchListener(this);
			InitViewColorFragment();
		}
		// 注册接口
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drasanex.blue.REMOTERSSI");
		filter.addAction("com.drasanex.blue.DEVICE_CONNECTED");
		getActivity().registerReceiver(receiver, filter);
		
		// Polling starts here only if a device is already current; otherwise the DEVICE_CONNECTED
		// broadcast starts it.
		DrasanexDevice drasanexDevice = mApp.getCurrentConnectDrasanexDevice();
		if (drasanexDevice != null) {
			setLightRssiTimerTask(drasanexDevice);
		}
		return mRootView;
	}

	// 重写
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销接口
		getActivity().unregisterReceiver(receiver);
		//切断个灯读rssi
		cancelLightRssiTimerTask();
	}
	
	/**
	 * Needs mRootView already inflated. It computes the ring geometry from screen metrics and
	 * resource integers, then places the slider, ring and pointer.
	 */
	public void InitViewColorFragment() {
		//signal
		signal = mRootView.findViewById(R.id.signal_text);
		signal.setText(String.format(getString(R.string.signal), "0"));
		signal.setOnClickListener(null);	
		//imgSignal
        imgSignal = mRootView.findViewById(R.id.image_signal);
		//lightNess
        lightness = mRootView.findViewById(R.id.lightness_text);
        lightness.setText(String.format(getString(R.string.brightness), "100%"));
        lightness.setOnClickListener(OnBrightnessIconListener);
        //读取color_circle宽度、高度
		Resources resources = getResources();
		mCircleColor_width = resources.getInteger(R.integer.circlepicker_width);
		mCircleColor_height = resources.getInteger(R.integer.circlepicker_height);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int g_ScreenWidth = dm.widthPixels; // 屏幕宽度改为像素
		int g_ScreenHeight = dm.heightPixels ; // 屏幕高度改为像素
		int intMargin = resources.getInteger(R.integer.circle_margin);
		int intStatusHeight = getStatusHeight();           									//获取状态栏高度
		int intTopHeight = DisplayUtil.dip2px(getActivity(), 110.0f);    			//获取顶部高度
        // Top margin that centres a square as wide as the screen below the status bar and the
        // 110dp top area; 1080x1920 with a 72 px bar and 330 px top gives 960-540-72-330 = 18.
        int intMarginTop = g_ScreenHeight/2 - g_ScreenWidth/2-intStatusHeight-intTopHeight ;
		int offset = resources.getInteger(R.integer.circle_offset);			//色环修正值
		intScreenCenterX = g_ScreenWidth/2;
		// The ring centre sits half a screen width below the top margin, so the ring is treated as
		// a square as wide as the screen.
		intScreenCenterY = intScreenCenterX+intMarginTop;
		intCircleOffset = mCircleColor_width/2-offset;
		intRadiusOffset = intMargin/2-offset;
		//SeekBar bright
		mBrightSlider = mRootView.findViewById(R.id.lightseekBar);
		int WidthOffSet = intScreenCenterX -DisplayUtil.dip2px(getActivity(), 15.0f);
		mBrightSlider.setX(WidthOffSet);		                                                                //左右边距
        mBrightSlider.setProgress(255);
		mBrightSlider.setOnSeekBarChangeListener(OnSeekBrightSliderListener);	                           //亮度条
	    mBrightSlider.setY(intRadiusOffset+resources.getInteger(R.integer.brightslider_margin));
		//Circle view
		mCircleWidth = g_ScreenWidth-intMargin;
		mCircleBg = mRootView.findViewById(R.id.circle_bg);
		mCirclePicker = mRootView.findViewById(R.id.iv_circle_picker);	
		mCircleBg.setLayoutParams(new AbsoluteLayout.LayoutParams(mCircleWidth,mCircleWidth,intRadiusOffset,
								         intRadiusOffset + intMarginTop));
		mCirclePicker.setLayoutParams(new AbsoluteLayout.LayoutParams(mCircleColor_width,mCircleColor_height,
                         intScreenCenterX,intRadiusOffset+intMarginTop));
		
	}
	
	/**
	 * 通过反射读取系统的状态栏高度
	 * @return 状态栏高度的像素值，失败时为0
	 */
	private final int getStatusHeight() {
	    
		int sbar = 0;
	    try {                                                              
	      Class<?> c = Class.forName("com.android.internal.R$dimen");
	      Object obj = c.newInstance();
	      Field field = c.getField("status_bar_height");
 	      // The field holds a resource id, which is read through toString and parseInt and then
 	      // resolved to pixels.
 	      int x = Integer.parseInt(field.get(obj).toString());           
	      sbar = getResources().getDimensionPixelSize(x);        
	      }catch(Exception e1) {
	    	 e1.printStackTrace();
	      }
	    return sbar;
	}
	
	// 重写
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the page leaves white mode, so later slider moves send RGB again.
		v.performClick();
		mApp.setWhite(false);
		switch (MotionEventCompat.getActionMasked(event)) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Degrees in (-180, 180]; screen y grows downward, so positive angles run clockwise
			// from the right.
			double angle = Math.atan2(y - intScreenCenterY, x - intScreenCenterX) / (2 * Math.PI);
			angle = angle * 360;

			mAngle = (float) angle;
			// положение
			float[] pointer = circlePosition(mAngle);
			
			// The same angle in radians; calculateColor folds negative values by one full turn.
			float angl = (float) Math.atan2(y - intScreenCenterY, x - intScreenCenterX);
			mColor = calculateColor(angl); 
			//get HSV colors
			Color.colorToHSV(mColor, mHSVColor);
            //set pointer position
			picMove(pointer[0], pointer[1]);
			
			// The light gets the full slider value, for example 255 gives V = 1.0, while the
			// screen shows the clamped value, 0.6 in that case.
			float brightness = mBrightSlider.getProgress() / 255.0f;
			mHSVColor[2] = brightness;
			mColor = Color.HSVToColor(mHSVColor);
			//发命令
			mApp.setLightRgb(Color.red(mColor), Color.green(mColor), Color
					.blue(mColor), 0);
			//过滤数据
			mHSVColor[2] = Bright_FilterData(brightness);
			mColor = Color.HSVToColor(mHSVColor);
			mRootView.setBackgroundColor(mColor);
			mMainActivity.MainUiTopSetColor(mColor);

			return true;
		case MotionEvent.ACTION_UP:
			sendActionUpColor();
			return true;
		}
		// Other actions, such as cancel, are left unconsumed.
		return false;
	}

	/**
	 * setLightRgb may drop alternate calls while the light is on, so the last colour is sent once
	 * more 50 ms after release, at the slider's brightness (mColor holds the clamped on-screen
	 * colour). Nothing is resent when the slider is at 0. Each release starts a new Timer thread,
	 * which ends once it has sent.
	 */
	private void sendActionUpColor() {
		if(mBrightSlider.getProgress()!=0){
			final int lightColor = colorAt(mBrightSlider.getProgress());
			Timer timer = new Timer();
		    timer.schedule(new TimerTask() {
		      @Override

		      public void run() {
		    	  mApp.setLightRgb(Color.red(lightColor), Color.green(lightColor), Color
							.blue(lightColor), 0);
		    	  timer.cancel();
		      }
		    }, 50);
		}
	}
	
	// the picked hue and saturation at a slider brightness of 0..255
	private int colorAt(int progress) {
		return Color.HSVToColor(new float[] { mHSVColor[0], mHSVColor[1], progress / 255.0f });
	}

	// convert color to the angle in degrees that circlePosition takes
    private float colorToAngle(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The ring's hues fall as the angle grows, so the angle is the negated hue: blue (240)
        // gives -240, the same point as 120 degrees, where calculateColor returns COLORS[2].
        return -hsv[0];
    }
	
    // public method for set color
    public void setColor(int color) {

    	mAngle = colorToAngle(color);
        //get circle position
        float[] pointerPosition = circlePosition(mAngle);
 
        picMove(pointerPosition[0], pointerPosition[1]);
        mRootView.setBackgroundColor(color);
        mMainActivity.MainUiTopSetColor(color);
    }
    
	// передвигаем указатель
	private void picMove(float x, float y) {
		// мы просто подгоняем маркер под наш с учетом ширины/высоты
		mCirclePicker.layout((int) x - intCircleOffset, (int) y - intCircleOffset, mCircleColor_width
				+ (int) x - intCircleOffset, mCircleColor_height + (int) y - intCircleOffset);

	}
	 
	/**
	 * BrightnessIcon泡泡点击回调
	 */
	View.OnClickListener OnBrightnessIconListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			// toggle on/offBrightnessIcon
			if (mApp.isOff()) {
				// In white mode only the white channel is resent. A saved progress of 0 sends all
				// channels as zero; else the colour goes at the saved brightness (mColor is the
				// clamped on-screen colour).
				mApp.setOff(false); 
				mBrightSlider.setProgress(currentLightProgress);
					if(mApp.isWhite()){
						whiteLight(currentLightProgress);
					}else{
					if (currentLightProgress == 0) 
						mApp.setLightRgb(0, 0, 0, 0);
					else {
						int lightColor = colorAt(currentLightProgress);
						mApp.setLightRgb(Color.red(lightColor), Color
								.green(lightColor), Color.blue(lightColor), 0);
						}
					}
					// Integer division runs before Math.round, so 128 shows as 12800/255 = 50%.
					lightness.setText(String.format(getString(R.string.brightness),
							Math.round(currentLightProgress * 100 / 255) + "%"));
			} else {
				mApp.setOff(true);
				currentLightProgress = mBrightSlider.getProgress();
				mBrightSlider.setProgress(0);
				// isOff is already true here, so setLightRgb writes this frame without throttling.
				mApp.setLightRgb(0, 0, 0, 0); 
				lightness.setText(String.format(getString(R.string.brightness),
						getString(R.string.set_time_off)));
			}
			  mMainActivity.UpDataMainTopLightBgState();
		}
	};
	

	protected SeekBar.OnSeekBarChangeListener OnSeekBrightSliderListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing the slider at 0 counts as switching off, and any other value counts as on.
			currentLightProgress=seekBar.getProgress();
			if(currentLightProgress != 0){
				mApp.setOff(false);
			}else{
				mApp.setOff(true);
			}
			 mMainActivity.UpDataMainTopLightBgState();
			if (mApp.isWhite()) {
				whiteLight(seekBar.getProgress());
			}else{
				// Sends the final position once more, because setLightRgb may have skipped calls
				// made during the drag.
				float brightness2 = seekBar.getProgress() / 255.0f;
				mHSVColor[2] = brightness2;
				mColor = Color.HSVToColor(mHSVColor);
				mApp.setLightRgb(Color.red(mColor), Color.green(mColor),
						Color.blue(mColor), 0);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// In white mode mColor is not recomputed, so the page keeps its previous colour while
			// the label updates.
			if (mApp.isWhite()) {
				whiteLight(seekBar.getProgress());
			}else{
			float brightness = progress / 255.0f;
				mHSVColor[2] = brightness;
	            mColor = Color.HSVToColor(mHSVColor);
	            mApp.setLightRgb(Color.red(mColor), Color.green(mColor),
						Color.blue(mColor), 0);
	            mHSVColor[2] = Bright_FilterData(brightness);	
	            mColor = Color.HSVToColor(mHSVColor);
			}
			mRootView.setBackgroundColor(mColor);
			mMainActivity.MainUiTopSetColor(mColor);
			 lightness.setText(String.format(getString(R.string.brightness),
			 Math.round(progress * 100 / 255) + "%"));
		}
	};
	//打开或者关闭灯
	public void lightStatus() {
		// Does nothing until the fragment is added. Switching on always forces white mode at 255
		// rather than restoring the saved progress.
		if (isAdded()) {
			if (mApp.isOff()) {
				mApp.setOff(false);
				mApp.setWhite(true);
				mBrightSlider.setProgress(255);
				whiteLight(255);	
				  lightness.setText(String.format(getString(R.string.brightness),
							100 + "%"));
			} else {
				mApp.setOff(true);
				currentLightProgress = mBrightSlider.getProgress();
				mBrightSlider.setProgress(0);
				whiteLight(0);
				lightness.setText(String.format(getString(R.string.brightness),
						getString(R.string.set_time_off)));
			}
			mMainActivity.UpDataMainTopLightBgState();
		}
	}

	private void whiteLight(int value) {

		// White mode sends all RGB channels as zero and only the w channel as value.
		mApp.setLightRgb(0, 0, 0, value);
	}

	// calculate color based on angle
	private int calculateColor(float angl) {
		// Fraction of a full turn, moved into [0, 1); for example -π/2 gives 0.75, so p = 4.5
		// blends green and yellow halfway into 0xFF80FF00.
		float unit = (float) (angl / (2 * Math.PI));
		if (unit < 0) {
			unit += 1;
		}

		// These bounds keep i + 1 within COLORS for the blend below.
		if (unit <= 0) {
			mColor = COLORS[0];
			return COLORS[0];
		}
		if (unit >= 1) {
			mColor = COLORS[COLORS.length - 1];
			return COLORS[COLORS.length - 1];
		}

		float p = unit * (COLORS.length - 1);
		int i = (int) p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = COLORS[i];
		int c1 = COLORS[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		mColor = Color.argb(a, r, g, b);
		return Color.argb(a, r, g, b);
	}

	private int ave(int s, int d, float p) {
		// Linear blend of one channel, rounded; p = 0.5 from 0 to 255 gives 128.
		return s + Math.round(p * (d - s));
	}

	// get circle position for angle
	private float[] circlePosition(double angl) { 
		// The radius is the centre X minus both corrections, and degrees are converted to radians
		// for cos and sin.
		float x = (float) (intScreenCenterX+ (intScreenCenterX-intRadiusOffset-intCircleOffset)* Math.cos((angl * Math.PI) / 180)); 
		float y = (float) (intScreenCenterY+ (intScreenCenterX-intRadiusOffset-intCircleOffset)* Math.sin((angl * Math.PI) / 180)); 
		return new float[] { x, y };
	}

	private void cancelLightRssiTimerTask() {
		if (mLightRssiTimer != null) {
			// A cancelled Timer cannot be scheduled again, so setLightRssiTimerTask always creates
			// a new one.
			mLightRssiTimer.purge();
			mLightRssiTimer.cancel();
		}
	}
 
	private void setLightRssiTimerTask(final DrasanexDevice drasanexDevice) {
		// Cancels first so that only one polling timer runs per fragment.
		cancelLightRssiTimerTask();
		mLightRssiTimer = new Timer();
		// The first read runs after 200 ms and then every 500 ms on the Timer thread; the results
		// come back through the REMOTERSSI broadcast.
		mLightRssiTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				drasanexDevice.readRemoteRSSI();
			}
		}, 200, 500);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drasanex.blue.REMOTERSSI")) {
				String address = intent.getStringExtra("address");
				DrasanexDevice drasanexDevice = mApp.getCurrentConnectDrasanexDevice();
				// A missing result reads as 0, which clamps to 100%; -75 gives 35/70 = 0.5, so 50%
				// and the signal_logo30 icon.
				int rssi = intent.getIntExtra("result", 0);
				if (drasanexDevice != null
						&& address.equals(drasanexDevice.getAddress())) {
			// rssi换算成百分比
			float value = ((float) (rssi + RSSI_UP))
							/ ((float) (RSSI_UP - 40));
					if (value >= 1) {
						value = 1;
					}
					int tempRssi = (int) (100 * value);
					
			     	 if(tempRssi>=80){
							imgSignal.setBackgroundResource(R.drawable.signal_logo80);
			     	 }else if((tempRssi<80)&&(tempRssi>=60)){
							imgSignal.setBackgroundResource(R.drawable.signal_logo60);
			     	 }else if((tempRssi<60)&&(tempRssi>=30)){
							imgSignal.setBackgroundResource(R.drawable.signal_logo30);
			     	 }else if(tempRssi<30){
							imgSignal.setBackgroundResource(R.drawable.signal_logo0);
			     	 }	
					
					signal.setText(String.format(getString(R.string.signal), String.valueOf(tempRssi) + "%"));
				}
			} else if (intent.getAction().equals("com.drasanex.blue.DEVICE_CONNECTED")) {
				// a light connected while this page is open: its RSSI is polled from now on
				DrasanexDevice drasanexDevice = mApp.getConnectionManager().getDevice(intent.getStringExtra("address"));
				if (drasanexDevice != null) {
					setLightRssiTimerTask(drasanexDevice);
				}
			}
		}
	};
	//过滤数据
	private float Bright_FilterData(float m_data) {
		// Clamps brightness to [0.2, 0.6] for the on-screen colour only; 0.1 becomes 0.2 and 1.0
		// becomes 0.6.
		float v_bright = m_data;
        if(m_data<0.2)
        {
        	v_bright = 0.2f;
        }
        if(m_data>0.6)
        {
        	v_bright = 0.6f;
        }		
		return v_bright;
	}

}
