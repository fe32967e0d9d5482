/*
 * Hosts the game's Cocos2d-x OpenGL view and bridges the game to Android and library services:
 * store billing, Facebook login, sharing and friend lists, Adjust and Facebook event tracking,
 * device and network queries, alarm notifications, a single background file download with a
 * notification, a panorama screen and storage permissions. Most public methods hand their work to
 * the UI thread through runOnUiThread or the message handler myHandler. Results go back to the
 * game through static native methods, often queued onto the GL thread with queueEvent. The static
 * context, mDownloadId and popWindow are shared across these paths. onCreate registers the network
 * receiver and sets up billing and FileDownloader, and onDestroy releases them.
 */
package com.alnelia.nuan3.core;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.amazon.device.iap.PurchasingService;
import com.elex.nikki.indo.R;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.alnelia.nuan3.core.util.BillingHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aihelp.chatservice.ElvaChatServiceHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity implements FacebookAdapter.OnRequestFriendListFinishedListener{
	private static final String TAG = "AppActivity";
	private static final int ACTIVITY_REQUEST_CODE_APP_BILLING = 910915;
	/**
	 * Negative message codes that myHandler switches on; showToast, showPopWindow, closePopwindow
	 * and closeSplashWindow post them so the UI work runs on the handler's thread.
	 */
	private static final int SHOWTOAST = -100;
	private static final int SHOWPOPWINDOW = -101;
	private static final int CLOSEPOPWINDOW = -102;
	private static final int REMOVESPLASH = -103;

	/**
	 * Error codes for Facebook login and graph requests; only this constant set is declared here,
	 * and the shown methods pass codes through from LoginClient unchanged.
	 */
	static final int FBLoginError = 0;
	static final int FBLoginCancel = 1;
	static final int FBRequestMeError = 2;
	private static final int FBRequestFriendListError = 3;
    static final int FBAccessTokenull = 4;

	/**
	 * Share type values that the game passes as the shareType argument of doPublishBigPhoto; that
	 * method reads only the image name and ignores this value.
	 */
	public static final int JBSDKShareType_FBBIGPHOTO = 5;
	public static final int JBSDKShareType_LINEBIGPHOTO = 6;
	public static final int JBSDKShareType_INSTAGRAMBIGPHOTO = 7;
	public static final int JBSDKShareType_TWITTERPHOTO = 8;

	static final Collection<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");

	private static SharedPreferences preferences;
	
	/**
	 * Static reference to this activity, set in onCreateView; the static helpers getUUID, makeDir
	 * and getActivityContext read it, as do the handler and many callbacks that cast it to
	 * Activity.
	 */
	public static Context context;

	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;

	private MyPopupWindow popWindow = null;
	/**
	 * When true, dispatchTouchEvent drops every touch; it is set through dispatchTouch.
	 */
	public boolean isNoTouch = false;
	private VrPanoramaView panoWidgetView; //全景显示view
	private VrPanoramaView.Options panoOptions;

	private String base64EncodedPublicKey = "a";

	private BillingHelper mHelper = null;

	/**
	 * Static so the handler can hide the splash overlay on REMOVESPLASH; it stays null until
	 * createLaunchLayout runs.
	 */
	private static RelativeLayout rlayout = null; // 启动图片

	/**
	 * Maps download ids to their progress notifications; each place that stops the download
	 * removes the entry for mDownloadId and cancels it.
	 */
	public   final  FileDownloadNotificationHelper<NotificationListener.NotificationItem> notificationHelper = new FileDownloadNotificationHelper<>();
	/**
	 * Id of the single active FileDownloader task, with 0 meaning none; setFileDownloader starts a
	 * task only while this is 0, and every stop path resets it to 0.
	 */
	public int mDownloadId = 0;

	static final String SKU_GAS = "inapp";
	/**
	 * Cache for getUUID; once set, later calls return it without reading preferences.
	 */
	protected static UUID uuid;

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// Create an OpenGL view
		Cocos2dxGLSurfaceView glview = new Cocos2dxGLSurfaceView(this);

		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glview.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		context = this;
		return glview;
	}

	// 启动图片
	protected RelativeLayout createLaunchLayout() {
        // Inflated with no parent so that onCreate can add it as a full-screen overlay above the
        // GL view.
        rlayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.splashlayout, null);
        return rlayout;
    }

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Runs after super.onCreate, so the splash layout is added on top of the view the engine
		// has already set up; it stays visible until closeSplashWindow hides it.
		addContentView(createLaunchLayout(), new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));// 预留启动图片时间

		preferences = getSharedPreferences("demouser", MODE_PRIVATE);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy; from then on every connectivity change
		// reaches myNetReceiver.
		registerReceiver(myNetReceiver, mFilter);

		initLogin();
		if (LogUtils.isApkDebugable(context)) {
			LogcatHelper.getInstance(this).start();
		}
		// The NIKKI_CHANNEL manifest value selects the billing setup: "coda" calls the empty
		// initCodaBilling, any other value sets up BillingHelper, so mHelper stays null on the
		// coda channel and the mHelper methods do nothing there.
		if (getPayChannel().equals("coda")) {
			initCodaBilling();
		} else {
			initAppBilling();
		}
		initFacebook();

		//ElvaChat容器设置
		ElvaChatServiceHelper.setHostActivity(this);

		showLog(TAG, TAG + "-----onCreate");

		// Sends one Adjust launch event whose token depends on the channel, "amazon" getting its
		// own token and every other channel the shared one.
		if (getPayChannel().equals("amazon")) {
			clickTrackCallbackEvent("8i80av", "", "");
		}else{
			clickTrackCallbackEvent("hlmcto", "", "");
		}

		// Enqueues work on AlarmManagerService with an empty Intent at every launch.
		AlarmManagerService.enqueueWork(this, new Intent());

		// Must run before setFileDownloader, onDestroy or the network receiver touch
		// FileDownloader.getImpl().
		FileDownloader.setup(this);

	}
	// logs the hash key of the signing certificates
    private void logKeyHash(){
		try{
			PackageInfo info = getPackageManager().getPackageInfo("com.elex.nikki.indo", PackageManager.GET_SIGNATURES);
			for ( Signature sign : info.signatures  ) {
				MessageDigest m = MessageDigest.getInstance("SHA");
				m.update(sign.toByteArray());
				Log.d("Tag","hash key" + new String(Base64.encode(m.digest())));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("name not found",e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.d("no such an algorithm",e.toString());
		} catch (Exception e) {
			Log.d("exception",e.toString());
		}
	}

	private void initFacebook() {
		LoginClient.getInstance().initialize(this);
	}


	private void initLogin(){
    }

    // 初始化计费模块
	public void initAppBilling() {
		// Guarded so repeated calls keep the one BillingHelper instance; onDestroy clears mHelper,
		// and a later call sets it up again.
		if (mHelper == null) {
			Log.d(TAG, "Start setting up app billing");
			mHelper = BillingHelper.getInstance();
			mHelper.init(this);
		}
	}

	//调用pay方法
	public void doAppBilling(String currency,String recharge) {
		if (mHelper != null) {
			// recharge is a semicolon-separated record and its third field is the product id; for
			// example "a;b;gem_01" launches the flow for "gem_01". A record with fewer than three
			// fields throws ArrayIndexOutOfBoundsException.
			String[] rechargeinfo = recharge.split(";");
			Log.d(TAG, "-----productId" + rechargeinfo[2]);
			mHelper.querySkuDetailsAndLaunchFlow(rechargeinfo[2],currency);
		}
	}

	public void queryInventory(){
		if (mHelper != null) {
			mHelper.queryPurchases();
		}
	};

	/**
	 * Shows the Play services recovery dialog; its result comes back to onActivityResult under
	 * REQUEST_CODE_RECOVER_PLAY_SERVICES.
	 */
	void showErrorDialog(int errorCode) {
		GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
	}
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	public void initCodaBilling() {}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running download and cancels its notification before the activity goes;
		// onSaveInstanceState and the exit button repeat the same steps.
		if (mDownloadId != 0) {
			FileDownloader.getImpl().pause(mDownloadId);
			BaseNotificationItem notification = notificationHelper.remove(mDownloadId);
			mDownloadId = 0;
			if (notification != null) {
				notification.cancel();
			}
		}
		if (LogUtils.isApkDebugable(context)) {
			LogcatHelper.getInstance(this).stop();
		}
		// Pairs with the registerReceiver call in onCreate.
		if (myNetReceiver != null) {
			unregisterReceiver(myNetReceiver);
		}
		if (mHelper != null) {
			mHelper.onDestroy();
			mHelper = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		showLog(TAG, TAG + "-----onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		showLog(TAG, TAG + "-----onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();

		showLog(TAG, TAG + "-----onresume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		showLog(TAG, TAG + "-----onPause");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent) {

 		switch (requestCode) {
 			case AppActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES:
				if (resultCode == RESULT_CANCELED) {
					showToast("Google Play was canceled");
					this.finish();
				}
				// Returns here, so this request code skips super.onActivityResult; if the user
				// cancelled the Play services dialog, the activity also finishes.
				return;
			// Request code 103 is the one showPanoramaView passes to startActivityForResult.
			case 103:
				onPanoramaActivityResult(requestCode, resultCode, imageReturnedIntent);
				break;
			default:
				// Any other request code goes to the Facebook adapter, which covers login and
				// share results.
				FacebookAdapter.getInstance().onActivityResult(requestCode, resultCode, imageReturnedIntent);
				break;
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}


	public void doLogin(final int types) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A types value of 2 logs out of Facebook before logging in again; every other
				// value logs in directly.
				if(types==2){
					doLogout();
				}
				LoginClient.getInstance().login(AppActivity.this, new LoginClient.OnLoginFinishedListener() {
					@Override
					public void onResult(int code,  FacebookAdapter.User user,int types) {
						// Success needs both a user and RESULT_OK; any other result reports the
						// code to the game through OnLoginCallBackFailure along with the same
						// types value.
						if(user!=null && code==RESULT_OK) {
							OnLoginCallBackSuccess(user.getId(), user.getName(), user.getPictureUrl(), user.getAccessToken(), types);
						} else {
							OnLoginCallBackFailure(code,types);
						}
					}
				}, types);
			}
		});
	}
	public void doLogout(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FacebookAdapter.getInstance().logout();
			}
		});
	}

	public void copyHandOver(final String string) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 添加剪贴板操作
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip has no label and holds the string as plain text.
				ClipData clip = ClipData.newPlainText(null, string);
				clipboard.setPrimaryClip(clip);
			}
		});
	}

    public void doPublishBigPhoto(int shareType, String imageUrl) {
		// The image is read from the Cocos2d-x writable path; getBitmap shows a toast and returns
		// null on failure, and the share is then skipped.
		Bitmap bitmap =getBitmap(imageUrl);
		if(bitmap == null){
			return;
		}
		FacebookAdapter.getInstance().publishPhoto(((Activity)context),bitmap,new FacebookAdapter.OnShareFinishedListener(){

				@Override
				public void onCancel() {

				}

				@Override
				public void onError() {

				}

				@Override
				public void onSuccess() {
				}});

    }

    public void reportEvent(String eventStr, String eventStrDec) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public int getTotalMemory() {
		int mTotal = 0;
		try {
			// Only the first line of /proc/meminfo is read, which the parser expects to be the
			// total-memory line in kB.
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String memTotalLine = bufferedReader.readLine();
			// For a line such as "MemTotal:  3891784 kB", the text after ":" is "  3891784 kB",
			// the part before "k" trims to 3891784, and the method returns 3891784 / 1024 = 3800
			// (MB).
			mTotal = Integer.valueOf(memTotalLine.split(":")[1].split("k")[0].trim());
			bufferedReader.close();
		} catch (Exception e) {

		}
		// If reading or parsing fails, mTotal stays 0 and the method returns 0.
		return mTotal / 1024;
	}

	public int getStorageState() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Maps infoType 0 to the OS release, 1 to the device model, 2 to the network type and 3 to the
	 * operator name; any other value returns "unknow". The result is logged before it is returned.
	 */
	public String getClientInfo(int infoType) {
		String deviceInfo = "unknow";
		switch (infoType) {
		case 0:
			deviceInfo = getClientOSName();
			break;
		case 1:
			deviceInfo = getClientHardWare();
			break;
		case 2:
			deviceInfo = getCurrentNetType();
			break;
		case 3:
			deviceInfo = getOperatorName();
			break;
		}
		showLog("getClientInfo", deviceInfo);
		return deviceInfo;
	}

	public String getOperatorName() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String simOperator = telephonyManager.getSimOperator();
		if (simOperator != null) {
			// Only four fixed SIM operator codes map to a name; any other code, including an empty
			// string, falls through to "unknow".
			if (simOperator.equals("46000") || simOperator.equals("46002"))
				return "中国移动";
			if (simOperator.equals("46001"))
				return "中国联通";
			if (simOperator.equals("46003")) {
				return "中国电信";
			}
		}
		return "unknow";
	}

	public String getClientOSName() {
		String osName = "unknow";
		try {
			osName = "" + android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
			osName = "unknow";
		}

		return osName;
	}

	public String getClientHardWare() {
		String model = "unknow";
		try {
			model = "" + android.os.Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
			model = "unknow";
		}

		return model;
	}

	/**
	 * Subtypes not listed, and any exception, leave "unknow".
	 */
	public String getCurrentNetType() {
		String netType = "unknow";
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (networkInfo != null) {
				// Wi-Fi returns "wifi"; mobile networks are sorted by subtype below, and any other
				// connection type keeps "unknow".
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = "wifi";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// CDMA, GPRS and EDGE count as "2g"; UMTS, HSDPA and the EVDO variants as
					// "3g"; LTE as "4g".
					switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
						netType = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						netType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = "4g";
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return netType;
	}

	public String getVersionCode() {
		String versionCode = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// Returns the versionName string despite the method name, and "1.0.0" if the package
			// lookup fails.
			versionCode = packInfo.versionName;// 版本名
		} catch (Exception e) {
			versionCode = "1.0.0";
		}
		return versionCode;
	}

	public String getVersionBuild() {
		String versionCode = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// Returns the integer versionCode as text, and "1" if the lookup fails.
			versionCode = packInfo.versionCode + "";//版本号
		} catch (Exception e) {
			versionCode = "1";
		}
		return versionCode;
	}

	/**
	 * Debuggable builds log at error level so the line stands out; other builds log at debug
	 * level, always under the tag "nuannuan3".
	 */
	public void showLog(String tag, String msg) {
		if(LogUtils.isApkDebugable(context)) {
			Log.e("nuannuan3", tag + ":" + msg);
		} else {
			Log.d("nuannuan3", tag + ":" + msg);
		}
	}
	public void showToast(String msg) {
		// Posts to myHandler instead of calling Toast directly, so callers on any thread can use
		// it; "" + msg turns a null message into the text "null".
		Message message = new Message();
		message.what = SHOWTOAST;
		Bundle data = new Bundle();
		data.putString("msg", "" + msg);
		message.setData(data);
		myHandler.sendMessage(message);
	}

	public static Object getActivityContext() {
		return context;
	}

	String externalStoragePath = "";
	/**
	 * Returns true at once if the storage permission is already held, or on API levels below M.
	 * Otherwise it shows an explanation dialog and returns false without waiting; the system
	 * request, code 400, is only made if the user taps yes.
	 */
	public boolean requestStoregePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			showLog("requestStoregePermission", " check camera permission permissionCheck:" + permissionCheck);
			if (permissionCheck == PackageManager.PERMISSION_DENIED) {
				externalStoragePath = "";
				runOnUiThread(new Runnable() {
					@Override public void run() {
						PermissionAlertView permissionAlertView=new PermissionAlertView(Cocos2dxActivity.getContext());
						permissionAlertView.setMessage(context.getString(R.string.permission_storage_msg));
						permissionAlertView.setYesOnclickListener("", new PermissionAlertView.onYesOnclickListener() {
							@Override
							public void onYesClick() {
								ActivityCompat.requestPermissions((Activity)context,
										new String[] {
												Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400);
							}
						});
						permissionAlertView.setNoOnclickListener("", new PermissionAlertView.onNoOnclickListener() {
							@Override
							public void onNoClick() {
							}
						});
						permissionAlertView.show();
					}
				});

				// The grant result arrives later through onRequestPermissionsResult, so callers
				// must ask again to learn whether access was granted.
				return false;
			}
		}
		return true;
	}
	public static String makeDir() {

		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}
	/**
	 * Also stores the SDK level in the Cocos2d-x key-value store under "DeviceVersionCode" before
	 * returning it as a float.
	 */
	public static float getDeviceVersion() {
		Cocos2dxHelper.setFloatForKey("DeviceVersionCode",Build.VERSION.SDK_INT);

		return Build.VERSION.SDK_INT;
	}

	public static native void OnLoginCallBackSuccess(String userID, String name, String pictureUrl, String accessToken, int types);
	public static native void OnLoginCallBackFailure(int code,int types);

	protected static final String PREFS_FILE = "dev_id.xml";
	protected static final String PREFS_DEVICE_ID = "dev_id";

	public static String getUUID(){
		// Three sources in order: the in-memory uuid, the id saved in the "dev_id.xml"
		// preferences, and a newly derived id that is then saved there.
		if(uuid!=null){
			return uuid.toString();
		}
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final String id = prefs.getString(PREFS_DEVICE_ID, null);

		if (id != null) {
			return id;
		} else {
			// "35" followed by the last digit of each of seven Build string lengths; for example,
			// a board name of length 12 adds the digit 2. The result is always nine characters.
			final String buildFieldsId = "35" +
					Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
					Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
					Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
					Build.PRODUCT.length() % 10;

			String serial = "serial";
			try {
				// SERIAL is read through reflection; if that throws, serial keeps the value
				// "serial" and this UUID is not set here.
				serial = Build.class.getField("SERIAL").get(null).toString();
				uuid = new UUID(buildFieldsId.hashCode(), serial.hashCode());
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}

			// A usable ANDROID_ID, that is one not equal to the fixed constant below, gives a
			// name-based UUID from its UTF-8 bytes. Matching the constant, or a null value making
			// getBytes throw, falls back to the Build-fields UUID.
			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {

				if (!"9774d56d682e549c".equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					uuid = new UUID(buildFieldsId.hashCode(), serial.hashCode());
				}
			} catch (Exception e) {
				uuid = new UUID(buildFieldsId.hashCode(), serial.hashCode());
			}
			// Each branch above ends with uuid set, so the new id is saved with apply() and later
			// calls find it in preferences.
			if(uuid!=null) {
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
				return uuid.toString();
			} else {
				return "default";
			}
		}
	}


	public void openWebviewOfDefault(final String url) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);//通过调用系统的浏览器，打开网页。
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Passing true blocks all touch input through dispatchTouchEvent, and false restores it.
	 */
	public  void dispatchTouch(boolean isTouch){
		this.isNoTouch=isTouch;
	}

	/**
	 * Listener for the exit popup; it dismisses the popup on any click but only acts on btn_1.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override

		public void onClick(View v) {
			popWindow.dismiss();//使popupwindow消失
			popWindow.setFocusable(false);
			switch (v.getId()) {
				case (R.id.btn_1):{
					// Exit delay is 1 ms, raised to 50 ms when a download was active, so the pause
					// and notification cancel have time before the process ends.
					long delayMillis = 1;
					if (mDownloadId != 0) {
						FileDownloader.getImpl().pause(mDownloadId);
						BaseNotificationItem notification =  notificationHelper.remove(mDownloadId);
						mDownloadId = 0;
						if (notification != null) {
							notification.cancel();
						}
						delayMillis = 50;
					}
					//确定退出
					myHandler.postDelayed(new Runnable() {
						@Override public void run() {
							// The engine is shut down first, then the activity finishes, then
							// System.exit ends the process.
							Cocos2dxHelper.end();
							((Activity)context).finish();
							System.exit(0);
						}
					}, delayMillis);

					break;
				}
			}
		}
	};

	/**
	 * Posts SHOWPOPWINDOW, which toggles the exit popup: it closes one that is showing and opens a
	 * new one otherwise.
	 */
	public  void showPopWindow(){
		myHandler.sendEmptyMessage(SHOWPOPWINDOW);
	}
	/**
	 * Returns 1 while the exit popup is showing, otherwise 0, as an int for the native caller.
	 */
	public int isShowingPop(){
		if(popWindow!=null && popWindow.isShowing()){
			return 1;
		}
		return 0;
	}
	public  void closePopwindow(){
		myHandler.sendEmptyMessage(CLOSEPOPWINDOW);
	}
	/**
	 * The splash overlay is hidden one second after this call.
	 */
	public void closeSplashWindow(){
		myHandler.sendEmptyMessageDelayed(REMOVESPLASH,1000);
	}

	private BroadcastReceiver myNetReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			String action=intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				mConnectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo=mConnectivityManager.getActiveNetworkInfo();
				// No active network, or one not available, reports state 0 and pauses any
				// download, resetting mDownloadId so a new download can start.
				if(netInfo==null || !netInfo.isAvailable()){
					showLog(TAG,">>>>>>>>> 网络断开");
					if (mDownloadId != 0) {
						FileDownloader.getImpl().pause(mDownloadId);
						mDownloadId = 0;
					}
					// queueEvent runs the native callback on the GL thread, not on the receiver's
					// thread.
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override public void run() {
							onNetworkState(0);
						}
					});
				}else{
					// An available network reports 1 for Wi-Fi and 2 for any other type, the "3g"
					// case in the log.
					if(netInfo.getType()==ConnectivityManager.TYPE_WIFI){
						showLog(TAG,">>>>>>>>>WiFi网络");
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override public void run() {
								onNetworkState(1);
							}
						});
					}else{
						showLog(TAG,">>>>>>>>> 3g网络");
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override public void run() {
								onNetworkState(2);
							}
						});
					}
				}
			}
		}
	};
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the activity, and every case runs there.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.e(TAG,">>>>>>>>>handleMessage"+msg.what);
			switch (msg.what) {
				case SHOWTOAST: {
					Toast.makeText(context, msg.getData().getString("msg"),
							Toast.LENGTH_LONG).show();
					break;
				}
				// SHOWPOPWINDOW acts as a toggle: a showing popup is dismissed and cleared,
				// otherwise a new one is built with itemsOnClick and shown at the bottom centre,
				// anchored on the current focus view.
				case SHOWPOPWINDOW:{
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();//使popupwindow消失
						popWindow.setFocusable(false);
						popWindow=null;
					} else {
						popWindow = new MyPopupWindow((Activity) context, itemsOnClick, "Keluar\u00A0dari\u00A0Permainan?");
						popWindow.showAtLocation(((Activity) context).getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						popWindow.setFocusable(true);
					}
					break;
				}
				// Unlike SHOWPOPWINDOW, this case only closes and never opens.
				case CLOSEPOPWINDOW:{
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();//使popupwindow消失
						popWindow.setFocusable(false);
						popWindow=null;
					}
					break;
				}
				// Hides the splash overlay and keeps it in the layout; a null rlayout is ignored.
				case REMOVESPLASH:{
					if (rlayout != null) {
						rlayout.setVisibility(RelativeLayout.GONE);
					}
					break;
				}
			}
		}
	};

	public String getPayChannel(){
		String channel = "google";
		try{
			// Reads the NIKKI_CHANNEL meta-data from the manifest; if the lookup throws, for
			// example because there is no meta-data bundle, the default "google" is returned.
			channel = context.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA).metaData.getString("NIKKI_CHANNEL");
		} catch (Exception e){
        }
		return channel;
	}
	public void getPurchaseUpdate() {
		// Only the "amazon" channel asks the Amazon purchasing service for purchase updates; the
		// false argument requests updates since the last call, not a full reset.
		if(getPayChannel().equals("amazon")){
			PurchasingService.getPurchaseUpdates(false);
		}
	}

	/**
	 * Forwards the SKU list to BillingHelper; the product data is then sent to the game through
	 * dealProductInfo and responseProductIdInfo.
	 */
	public void getProductsInfo(ArrayList<String> sku) {
		if (mHelper != null) {
			mHelper.getProductsInfo(sku);
		}
	}

	public static native void onAppBilingCallBack(int receipt, String data);
	public static native void onAppBilingDataCallBack(String token, String data);
	public static native void onAppBilingRestoreAndroidCallBack(String productid, String token);
		public static native void onAmazonBilingCallBack(String token,String receipt, String data);
	public static native void onAmazonBilingCallBackFailure(String errorcode,String errorString);

	public Bitmap getBitmap(String filename){
		String levelFile = Cocos2dxHelper.getCocos2dxWritablePath()+"/"+filename;
		File file = new File(levelFile);
		Bitmap bitmap = null;
		try (FileInputStream in = new FileInputStream(file)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception ex){
			showToast("シェアできませんでした");
		}
		return bitmap;
	}

    //把bitmap写入到SD卡
	public boolean bitmapSaveToSd(String filename){
		// The source file is read from the Cocos2d-x writable path, and nothing is done unless
		// external storage is mounted.
		String levelFile = Cocos2dxHelper.getCocos2dxWritablePath()+"/"+filename;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File file = new File(levelFile);
			try (FileInputStream in = new FileInputStream(file)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				File file2;
				// Below API level M the copy goes to an "image" folder at the root of external
				// storage, created if missing; from M on it goes to the app's own Pictures
				// directory.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					File fileDir = new File(Environment.getExternalStorageDirectory(),
							"image");
					if (!fileDir.exists()) {
						fileDir.mkdir();
					}
					file2 =  new File(fileDir, filename);
				} else {
					file2 =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
				}

				try {
					FileOutputStream fileOutputStream = new FileOutputStream(file2);
					// Written as JPEG at quality 60; this is the only path that returns true. A
					// failed decode leaves bitmap null, and the outer catch then returns false.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					return true;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					showToast("シェアできませんでした");
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					showToast("シェアできませんでした");
					return false;
				}
			} catch (Exception ex){
				ex.printStackTrace();
				showToast("シェアできませんでした");
				return false;
			}
		}
		showToast("シェアできませんでした");
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// A pending download is stopped here as well, so no task or notification is left running
		// under an id the activity might lose.
		if (mDownloadId != 0) {
			FileDownloader.getImpl().pause(mDownloadId);
			BaseNotificationItem notification =  notificationHelper.remove(mDownloadId);
			mDownloadId = 0;
			if (notification != null) {
				notification.cancel();
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super means no view, the GL view included, receives the
		// event.
		if (isNoTouch) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void metaTrackEvent(final String token, final String value, final int money){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	public void metaTrackPurchase(final String token, final int money){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void metaSetAttribute(final String key, final String value){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	public void metaTrackSpend(final String token, final String value, final int money){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	public void clickTrackRevenueEvent (final String token,final String orderID, final int money){
		runOnUiThread(new Runnable() {
			@Override public void run() {
				// The same integer amount is sent to Adjust as revenue with an order id and to the
				// Facebook logger as a purchase, both in USD.
				AdjustEvent adjustEvent=new AdjustEvent(token);
				adjustEvent.setOrderId(orderID);
				adjustEvent.setRevenue(money,"USD");
				Adjust.trackEvent(adjustEvent);
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				BigDecimal bd = BigDecimal.valueOf(money);
				logger.logPurchase(bd, Currency.getInstance("USD"));
			}
		});

	}

	/**
	 * p1 and p2 are not used; only the token reaches Adjust.
	 */
	public void clickTrackCallbackEvent (final String token,final String p1,final String p2){
		runOnUiThread(new Runnable() {
			@Override public void run() {
				showLog(TAG, "clickTrackCallbackEvent, token:" + token);
				Adjust.trackEvent(new AdjustEvent(token));
			}
		});
	}

	/**
	 * Logs a custom Facebook app event named lev with coin as its value to sum.
	 */
	public void setLogEvent(final String lev, final int coin){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				logger.logEvent(lev, coin);
			}
		});
	}

	public void setLogEventForAppEventName(final int lev, final int coin){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				// Level 1 logs completed registration and 2 logs completed tutorial; any other
				// value logs nothing.
				switch(lev){
					case 1:
						logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, coin);
						break;
					case 2:
						logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, coin);
						break;
				}

			}
		});
	}

	public void openNotification(String jsonStr){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The JSON must match AlarmInfo's fields; a parse or scheduling error is only
					// printed.
					Gson gson = new Gson();
					AlarmInfo info = gson.fromJson(jsonStr,AlarmInfo.class);
					AlarmManagerService.openAlarm(getApplicationContext(),info);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void closeNotification(final String id){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// "ALL" stops the whole AlarmManagerService; any other id must be a decimal
					// alarm id, and a non-numeric one throws NumberFormatException, which is
					// caught and printed.
					if("ALL".equals(id)){
						Intent intent = new Intent(AppActivity.this, AlarmManagerService.class);
						stopService(intent);
					} else {
						AlarmManagerUtil.cancelAlarm(getApplicationContext(), Integer.parseInt(id));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Native methods from here on are implemented in the game's native code and called from Java;
	 * onNetworkState takes 0 for no network, 1 for Wi-Fi and 2 for other networks.
	 */
	public static native void onNetworkState(int state);
    public static native void downloadProgress(int taskId, int soFarBytes, int totalBytes,int speed);
    public static native void downloadStatus(int taskId, String url);
    public static native void onGooglePayLog(String txt,String txt2);

	/**
	 * The second argument receives showLoadingFlag from onPanoramaActivityResult: 1 when data came
	 * back and -1 when it did not.
	 */
	public static native void panoramaDismiss(byte[] data,int isTouchTrackingEnabled);

	/*****************************************
	Facebook相关
	 ***************/
	@Override
	public void onSuccess(Map<String, FacebookAdapter.User> map, Object nextPage) {
		showLog(TAG,"onSuccess=======");
		// Friend list callback; each Facebook user becomes a Friend with picture URL, id and name.
		if(map!=null){
			List<Friend> friendList = new ArrayList<>();
			for(FacebookAdapter.User each:map.values()){
				Friend friend = new Friend(each.getPictureUrl(),each.getId(),each.getName());
				friendList.add(friend);
			}
			// HTML escaping is off so characters such as '<' or '&' in names appear unescaped in
			// the JSON.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			try {
				Type listType = new TypeToken<List<Friend>>() {
				}.getType();
				final String jsonStr=new String(gson.toJson(friendList, listType).getBytes(),"UTF-8");
				showLog(TAG, "jsonStr-------"+jsonStr);
				// Each page's JSON goes to the game on the GL thread as soon as it is built.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override public void run() {
						responseFaceBookInfo(jsonStr);
					}
				});
				// When there is another page, this activity is passed again as the listener, so
				// later pages come back through this method one by one.
				if(nextPage!=null){
					FacebookAdapter.getInstance().requestFriendNextList(nextPage,this);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError() {
	}
	/**
	 * Runs on the UI thread; results arrive in onSuccess, and onError does nothing.
	 */
	public void requestFriendList(final int limited){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FacebookAdapter.getInstance().requestFriendList(limited,AppActivity.this);
			}
		});
	}

	public static native void responseFaceBookInfo(String friendsJson);
	public static native void onFbShareCallBack(int type,String s1);

	public void dofacebookInviteFriend(final String applink, final String imageurl){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FacebookAdapter.getInstance().invite(((Activity)context),applink,imageurl,new FacebookAdapter.OnInviteFinishedListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onError() {

					}

					@Override
					public void onSuccess() {
					}});
			}
		});
	}

	public void dofacebookContestSharePhoto(final String tag, final String url, final String title, final String message){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FacebookAdapter.getInstance().publish(((Activity)context),tag,url,title,message,new FacebookAdapter.OnShareFinishedListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onError() {

					}

					@Override
					public void onSuccess() {
					}});
			}
		});
    }


    //打开google商店
	public void openGoogleMarket() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Targets the Play Store app directly; if it is not installed, intent is null
					// and setComponent throws, which leads to the web fallback.
					Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
					ComponentName cn = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
					intent.setComponent(cn);
					intent.setData(Uri.parse("market://details?id="+"com.elex.nikki.indo"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					// Fallback opens the store page for the same package id as a web URL.
					context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id="+"com.elex.nikki.indo")));
				}
			}
		});
	}

	/**
	 * Serializes the product list without HTML escaping and passes the JSON straight to native
	 * code on the calling thread.
	 */
	public static void dealProductInfo(ArrayList<ProductModel> productlist) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String jsonStr = gson.toJson(productlist);
		responseProductIdInfo(jsonStr);
	}
	// extracts the first numeric part of a price string
	public String converToprice(String goldcoins){
		// Matches digits, then any run of '.', '*', ';' or ',', then more digits; for "Rp 15.000"
		// the result is "15.000", and for "$4.99" it is "4.99".
		Pattern pattern = Pattern.compile("\\d+[.*;,]*\\d*");
		Matcher matcher = pattern.matcher(goldcoins);
		// If the input has no digit, find fails and group() throws IllegalStateException, so
		// callers must pass text containing a number.
		matcher.find();
		return matcher.group();

	}
	public static native void responseProductIdInfo(String productsjson);

	/*
	 *
	 * url:ftp url
	 * fileName:ftp fileName
	 * savePath:save path
	 * title:notification title
	 * content:notification content
	 * */
	public void setFileDownloader(String url, String fileName, String savePath, String title, String content) {
		// Only one download runs at a time; mDownloadId 0 means none is active. The URL is url +
		// fileName and the file path is savePath + fileName, joined with no separator. url and
		// savePath must therefore end with one.
		if (mDownloadId == 0) {
			FileDownloadLog.NEED_LOG = true;
			String ftpurl = url + fileName;

			showLog("AppActivity", "setFileDownloader:" + ftpurl + "," + savePath + fileName);
			// The listener holds this activity only through a WeakReference, and it shows the
			// given title and content in the download notification.
			final NotificationListener notificationListener = new NotificationListener(new WeakReference<>(this), title, content);
			// Retries up to 5 times, asks the server to close the connection after the request,
			// writes to a file path rather than a directory (the false flag), reports progress
			// about 300 times over the download and updates speed every 400 ms.
			DownloadTask task = (DownloadTask) FileDownloader.getImpl().create(ftpurl)
					.setAutoRetryTimes(5)
					.addHeader("Connection", "close")
					.setPath(savePath+fileName,false)
					.setCallbackProgressTimes(300)
					.setMinIntervalUpdateSpeed(400);
			task.setListener(notificationListener);
			// The id from start() marks the download as active until a stop path or the network
			// receiver resets it to 0.
			mDownloadId = task.start();
		}

	}



	/***
	 * check是否支持陀螺仪
	 */
    public int hasGyroscope() {
        // Returns 1 if a default gyroscope sensor exists, otherwise 0.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor =sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if(sensor!=null){
            return 1;
        }else {
            return 0;
        }
    }

	/**
	 * Starts PanoramaActivity with request code 103 and no transition animation; the result is
	 * handled in onPanoramaActivityResult.
	 */
	public void showPanoramaView(final String frontPath, final String panoramaPath,final String savePath,final byte[]savePathData,final int frontwidth,final int frontheight,final boolean isTouchTrackingEnabled,final float glviewScale) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("AppActivity","showPanoramaView");
				Intent intent = new Intent();
				intent.setClass(AppActivity.this, PanoramaActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				Bundle bundle = new Bundle();
				bundle.putString("frontPath", frontPath);
				bundle.putString("panoramaPath", panoramaPath);
				bundle.putString("savePath", savePath);
				bundle.putInt("frontwidth", frontwidth);
				bundle.putInt("frontheight", frontheight);
				// The byte array itself is not put in the Bundle; ResultIPC keeps it and only the
				// int key is sent, and the reply uses the same key name.
				bundle.putInt("bigdata:synccode", ResultIPC.get().setLargeByteArray(savePathData));
				bundle.putBoolean("isTouchTrackingEnabled", isTouchTrackingEnabled);
				bundle.putFloat("glviewScale", glviewScale);
				intent.putExtras(bundle);
				startActivityForResult(intent, 103);
			}
		});
	}
	public void hidePanoramaView() {
	}
	/**
	 * Acts only on RESULT_OK with the dismiss flag set; any other result is just logged.
	 */
	public void onPanoramaActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("AppActivity","onPanoramaActivityResult");
		if (resultCode == RESULT_OK) {// 跳转结果数据
			boolean flag = data.getBooleanExtra("onPanoramaActivityDismiss", false);
			Log.d("AppActivity","onPanoramaActivityDismiss:"+flag);
			if (flag) {
				int synNum = data.getIntExtra("bigdata:synccode",-1);
				Log.d("AppActivity","onPanoramaActivityDismiss bigdata:synccode:"+synNum);
				// With a key, the bytes come from ResultIPC and the flag is 1; without one (-1),
				// the placeholder array {0} is sent with flag -1.
				int showLoadingFlag = 1;
				byte[] selectedData = {0};
				if(synNum == -1){
					showLoadingFlag = -1;
				} else {
					selectedData = ResultIPC.get().getLargeByteArray(synNum);
				}
				panoramaDismiss(selectedData, showLoadingFlag);
			}
		}
	}
	protected boolean isDetectingObjs = false;

	public boolean isDetectingObjects() {
		return isDetectingObjs;
	}

	/**
	 * Opens this app's system settings page, and only if some activity can handle the intent.
	 */
	private void startAppDetailsSettings(Activity context) {
		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.parse("package:" + context.getPackageName()));
		if (i.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	/**
	 * Below API level M permissions are granted at install, so this reports false there.
	 */
	private boolean isNotGranted(Activity context,String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		return (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * A permission counts as denied forever when it is not granted and the system no longer wants
	 * a rationale shown.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean isDeniedForever(Activity context,String permission) {
		return isNotGranted(context, permission) && !context.shouldShowRequestPermissionRationale(permission);
	}

	/**
	 * Returns true and shows a dialog with a Settings button when the permission is denied
	 * forever; returns false below API level M or in any other case.
	 */
	private boolean checkIsDeniedForeverAndShowDialog(final String msg, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		if (isDeniedForever(this, permission)) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					AlertDialog dialog = new AlertDialog.Builder(AppActivity.this)
							.setTitle("Permissions needed")
							.setMessage(msg)
							.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startAppDetailsSettings(AppActivity.this);
								}
							})
							.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});

			return true;
		}
		return false;
	}
	/**
	 * Handles results for both request codes, 400 and 500, because requestCode is not checked;
	 * grantResults are not read either.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Stops at the first permission denied forever, so at most one settings dialog appears per
		// result.
		for(String permission:permissions) {
			boolean deniedForever = checkIsDeniedForeverAndShowDialog(context.getString(R.string.permission_rw_msg), permission);
			if(deniedForever){
				return;
			}
		}
	}
	/**
	 * Returns true when both read and write storage are held, or below API level M. Otherwise it
	 * requests both together with code 500 and returns false at once; the outcome arrives in
	 * onRequestPermissionsResult.
	 */
	public boolean requestWRPermission() {
		String[] writePermission = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			for(String permission:writePermission) {
				boolean notGranted = isNotGranted(this, permission);
				if(notGranted) {
					ActivityCompat.requestPermissions(this,writePermission, 500);
					showLog("requestWRPermission", "requestWRPermissionAAA");
					return false;

				}
			}

		}
		showLog("requestWRPermission", "requestWRPermissionBBB");
		return true;
	}
}
