/*
 * Sets up app-wide services once per process start: default config, foreground and background
 * tracking, image loading, Flurry, AppLovin, fonts, Branch, Tapjoy and usage counters stored
 * through SharedPreference. Order in onCreate matters. increaseAppUsageCounter reads the previous
 * launch time before the following put overwrites it with the current time. mInstance is assigned
 * last, so getApplication returns null until onCreate has finished.
 */
package com.teldavia.android.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.applovin.sdk.AppLovinSdk;
import com.flurry.android.FlurryAgent;
import com.innovattic.font.TypefaceManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.teldavia.android.R;
import com.teldavia.android.utils.Foreground;
import com.teldavia.android.utils.SecureImageDownloader;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import io.branch.referral.Branch;

public class Playerline extends Application implements TJConnectListener
{
	private static final String TAG = "Playerline";
	private static Playerline mInstance;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes for the image disk cache; the memory cache below is half
	 * that, 5,242,880 bytes.
	 */
	private static final int SIZE_DISC_CACHE = 10 * 1024 * 1024;
	private static final int SIZE_MEM_CACHE = 5 * 1024 * 1024;
	/**
	 * Timeouts are in milliseconds, so image connects and reads each give up after 2000 ms.
	 */
	private static final int IMAGE_LOADER_CONNECTION_TIMEOUT = 2 * 1000;
	private static final int IMAGE_LOADER_READ_TIMEOUT = 2 * 1000;

	/**
	 * Runs when the class loads, before onCreate, so AppCompat can inflate vector drawables from
	 * resources for every screen.
	 */
	static
	{
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		ConfigManager.getInstance().initWithDefaultData();
		Foreground.get(this).addListener(ForegroundListener);
		initImageLoaderConfig();
		initFlurry();
		initApplovin();
		TypefaceManager.initialize(this, R.xml.fonts);

		Branch.getAutoInstance(this);
		initTapJoy();
		storeDaysAfterLastInstallOrUpdate();
		increaseAppUsageCounter();
		// Written after increaseAppUsageCounter so that call still sees the previous launch time
		// rather than this one.
		SharedPreference.putLongData(this, SharedPreference.PREF_LAST_APP_LAUNCHED_DATE_IN_MILLIS, System.currentTimeMillis());
		mInstance = this;
	}

	@Override
	protected void attachBaseContext(Context context)
	{
		super.attachBaseContext(context);
		// Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
		// files can be loaded by the init calls that follow.
		MultiDex.install(this);
	}

	@Override
	public void onConnectSuccess()
	{
		Log.d(TAG,"TapJoy connected successfully");
	}

	@Override
	public void onConnectFailure()
	{
		Log.d(TAG,"TapJoy connection failure");
	}

	/**
	 * A field initializer runs before onCreate, so this listener already exists when it is
	 * registered. Each transition logs one "App States" event through a new PLTrackingHelper.
	 */
	Foreground.Listener ForegroundListener = new Foreground.Listener()
	{
		@Override
		public void onBecameForeground()
		{
			Log.d(TAG, "onBecameForeground");
			new PLTrackingHelper(Playerline.this).trackEvent("AppEnteredForeground", "App States", null, null);
		}

		@Override
		public void onBecameBackground()
		{
			Log.d(TAG, "onBecameBackground");
			new PLTrackingHelper(Playerline.this).trackEvent("AppEnteredBackground", "App States", null, null);
		}
	};

	private void initApplovin()
	{
		AppLovinSdk.getInstance(this).setMediationProvider("max");
		// The mediation provider is set before initialization. The completion callback is empty,
		// so nothing waits for the SDK to finish.
		AppLovinSdk.initializeSdk(this, configuration -> {});
	}

	private void initFlurry()
	{
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		Log.d(TAG, "Flurry SDK ID: " + "YOUR_FLURRY_API_KEY");
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}
	
	private void storeDaysAfterLastInstallOrUpdate()
	{
		try
		{
			// Stores lastUpdateTime, in milliseconds since the epoch. After a fresh install with
			// no update it equals the install time. If the package lookup fails, nothing is
			// stored.
			long firstInstallTime = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).lastUpdateTime;
			SharedPreference.putLongData(this, SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE, firstInstallTime);
			Log.d(TAG,"App update time: "+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).lastUpdateTime);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}	
	}
	
	private void increaseAppUsageCounter()
	{
		int timesToday = SharedPreference.getIntData(Playerline.this, SharedPreference.PREF_APP_USES_COUNT_TODAY);
		int timesTotal = SharedPreference.getIntData(Playerline.this, SharedPreference.PREF_APP_USES_COUNT_OVERALL);
		long lastLaunchedTime = SharedPreference.getLongData(Playerline.this, SharedPreference.PREF_LAST_APP_LAUNCHED_DATE_IN_MILLIS);
		
		// A stored time of 0 or less counts as no earlier launch. Example: a last launch earlier
		// today with a count of 3 gives 4. A last launch yesterday gives 1. The total rises by one
		// either way.
		if(lastLaunchedTime > 0 && DateUtils.isToday(lastLaunchedTime))
		{
			timesToday++;
		}
		else
		{
			// first launch ever or first launch of a new day
			timesToday=1;
		}
		timesTotal++;
		SharedPreference.putIntData(Playerline.this, SharedPreference.PREF_APP_USES_COUNT_TODAY, timesToday);
		SharedPreference.putIntData(Playerline.this, SharedPreference.PREF_APP_USES_COUNT_OVERALL, timesTotal);
	}
	
	private void initImageLoaderConfig()
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheSize(SIZE_MEM_CACHE)
			.diskCacheSize(SIZE_DISC_CACHE)
			.imageDownloader(new SecureImageDownloader(this, IMAGE_LOADER_CONNECTION_TIMEOUT, IMAGE_LOADER_READ_TIMEOUT))
			.imageDecoder(new BaseImageDecoder(false))
			.threadPoolSize(50)
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}

	private void initTapJoy()
	{
		// Passing this as the listener routes the connect result to onConnectSuccess or
		// onConnectFailure, which only log it.
		Tapjoy.connect(this, "YOUR_TAPJOY_SDK_KEY",TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, this);
		Tapjoy.setDebugEnabled(false);
	}

	public static Playerline getApplication()
	{
		return mInstance;
	}
}
