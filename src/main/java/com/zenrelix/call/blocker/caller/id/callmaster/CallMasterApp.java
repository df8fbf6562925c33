/*
 * Application class that publishes itself and the current SkuDetails as static values and runs
 * startup in a fixed order. onCreate initializes the ads API, Firebase and Sugar components,
 * creates the BlockingManager singleton and sets up Timber. It then may create notification
 * channels, starts the image loader on its own thread, and finally initializes preferences and
 * ads. ReleaseTree is a Timber tree that forwards logged errors to AnalyticsLogger.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.app.Application;

import android.os.Build;
import android.util.Log;

import androidx.startup.AppInitializer;

import com.android.billingclient.api.SkuDetails;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.AdsApiInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.AdsInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.AppPrefInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.FirebaseInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.SugarInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.TimberInitializer;

import app.audio2.AnalyticsLogger;
import app.audio2.NotificationChannelSetup;

import app.calllog.Prefs;

import timber.log.Timber;

import app.callrecorder.CommonUtils;

public class CallMasterApp extends Application
{
  public static CallMasterApp instance;
  public static SkuDetails skuDetails;
  public static boolean initialized = false;

  public static CallMasterApp getInstance()
  {
    return instance;
  }

  /**
   * Set in the constructor so getInstance returns this object even before onCreate runs.
   */
  public CallMasterApp()
  {
    instance = this;
  }

  public static SkuDetails getSkuDetails()
  {
    return skuDetails;
  }

  public static void setSkuDetails(SkuDetails sku)
  {
    skuDetails = sku;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    //Initializer in order and dependencies
    AppInitializer.getInstance(this).initializeComponent(AdsApiInitializer.class);
    AppInitializer.getInstance(this).initializeComponent(FirebaseInitializer.class);
    AppInitializer.getInstance(this).initializeComponent(SugarInitializer.class);
    // Created after the Sugar initializer and before Timber is set up.
    BlockingManager.getInstance();
    AppInitializer.getInstance(this).initializeComponent(TimberInitializer.class);

    // Channels are created on SDK 32 and below, or on later SDKs once it is not the first launch.
    // Example: SDK 33 on first launch skips them.
    boolean enableNotificationChannel = Build.VERSION.SDK_INT <= 32 ||
            (Prefs.isFirstLaunch(this) != true);
    if (enableNotificationChannel)
    {
      NotificationChannelSetup.create(this).setupAllChannels();
    }

    try
    {
      // Image-loader setup runs on a new thread, so onCreate does not wait for it.
      Thread initThread = new Thread(() -> initCore());
      initThread.start();
    }
    catch (Throwable ex)
    {
      Timber.e(ex);
    }

    AppInitializer.getInstance(this).initializeComponent(AppPrefInitializer.class);
    AppInitializer.getInstance(this).initializeComponent(AdsInitializer.class);
  }

  /**
   * Lets other code run the image-loader setup directly on its own thread.
   */
  public static void callInitCore(CallMasterApp app)
  {
    app.initCore();
  }

  private void initCore()
  {
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(CommonUtils.getImageLoader(this.getApplicationContext()));
  }

  @Override
  public void onTerminate()
  {
    super.onTerminate();
    com.orm.SugarContext.terminate();
  }

  public static class ReleaseTree extends Timber.Tree
  {
    @Override
    public void log(int priority, String tag, String message, Throwable t)
    {
      // Verbose and debug messages are dropped; only error-level entries that carry a throwable
      // are recorded, and everything else is ignored.
      if (priority == Log.VERBOSE || priority == Log.DEBUG)
      {
        return;
      }
      else if (t != null && priority == Log.ERROR)
      {
        AnalyticsLogger.recordException(t);
      }
    }
  }
}
