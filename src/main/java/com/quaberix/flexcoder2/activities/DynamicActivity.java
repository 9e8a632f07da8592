/*
 * Hosts the app's dynamically built pages in one activity, and exposes the screen, dialog, media
 * and push helpers that page code calls on it. onCreate sets up the window, registers the push
 * receiver, picks the phone or tablet root layout, builds the image loader and then starts
 * InitThread. Each media request method first stores the static mediaCallback and checks runtime
 * permissions. When a permission is granted, onRequestPermissionsResult calls that method again,
 * and onActivityResult sends the picked or captured item to the callback. The static fields
 * activityInstance, isForeground, isResumed and mediaCallback hold state shared with other
 * classes. The scale and parse helpers convert design units into pixels from screenWidth and
 * screenHeight.
 */
package com.quaberix.flexcoder2.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import android.support.v4.content.FileProvider;
import com.google.android.gcm.GCMRegistrar;
import com.quaberix.flexcoder2.actions.ShowAlertAction;
import com.quaberix.flexcoder2.actions.ShowConfirmAction;
import com.quaberix.flexcoder2.gcm.GcmConfig;
import com.quaberix.flexcoder2.interfaces.ActivityCallback;
import com.quaberix.flexcoder2.interfaces.ChoiceListener;
import com.quaberix.flexcoder2.interfaces.ItemCallbacks;
import com.quaberix.flexcoder2.interfaces.MessageListener;
import com.quaberix.flexcoder2.interfaces.MyDeviceAdminReceiver;
import com.quaberix.flexcoder2.interfaces.PermissionListener;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.SystemPageBuilder;
import com.quaberix.flexcoder2.items.PushNotificationItem;
import com.quaberix.flexcoder2.items.PageView;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.FontManager;
import com.quaberix.flexcoder2.managers.PageManager;
import com.quaberix.flexcoder2.managers.ResourceManager;
import com.quaberix.flexcoder2.tools.Utilities;

import java.io.File;
import java.io.IOException;

/**
 * onCreate publishes the running instance through the static activityInstance field, and the
 * permission checks and several UI posts go through that field rather than through this.
 */
public class DynamicActivity extends FragmentActivity implements DynamicCallback {
    /**
     * Yatay istikamette boşluk bırakma işlemlerinde kullanılır.
     */
    public int screenWidth;
    /**
     * Dikey istikamette boşluk bırakma işlemlerinde kullanılır.
     */
    public int screenHeight;

    public static int sizeFlag = 0;

    /** Aktivite oluşturulmuş ve henüz yok edilmemiş mi ? */
    public static boolean isForeground = false;
    
    /** Uygulama iş kipinde mi ? */
    public static boolean isResumed = false;
    
    /** Push kayıt kimliği. */
    private String pushId = null;

    /** Yükleme mesajı penceresi. */
    static ProgressDialog progressDialog;
    
    /** Mesaj alındığında çağrılan callback referans değeri. */
    MessageListener messageListener;
    
    /**
     * Created in onCreate, registered on the accelerometer in onResume and unregistered in
     * onPause, so it only receives readings while the activity is resumed.
     */
    private SensorHandler sensorListener;

	private SensorManager sensorManager;

	private Sensor accelerometer;
	
	/**
	 * When non-null it is cancelled with interruption in onDestroy; nothing in this class assigns
	 * it.
	 */
	AsyncTask<Void, Void, Void> backgroundTask;
	
	/**
	 * Set by showDialogWindow and handed back by onCreateDialog whatever the dialog id is.
	 */
	private Dialog currentDialog;

	/**
	 * Receives context menu selections; while it is null, onContextItemSelected returns false and
	 * the default handling runs.
	 */
	private ItemCallbacks contextMenuListener;
	
	Handler handler;
	
	/**
	 * Assigned in onCreate after super.onCreate and after the first screen size is read, so it
	 * holds the most recently created activity.
	 */
	public static DynamicActivity activityInstance;
	
	/**
	 * There is a single slot, so a newer media request replaces the callback of an older one that
	 * is still waiting, and only the newest caller gets results.
	 */
	public static ActivityCallback mediaCallback;
	/**
	 * onCreate overwrites this to match the layout it chose, "Tablet" or "Phone".
	 */
	public static String deviceType = "Phone";
	/**
	 * Set together with deviceType, to "tablet/" or "phone/".
	 */
	public static String layoutPrefix = "";
	/**
	 * Created in onCreate with the longest screen side. onPause sets it to exit tasks early and
	 * flushes it, onResume clears that flag, and onDestroy closes its cache.
	 */
	private com.a.a.a.a.ImageFetcher imageLoader;
	public final com.a.a.a.a.ImageFetcher getImageLoaderInstance(){
		return imageLoader;
	}
	
	/**
	 * onCreate passes this to the root layout's background, so returning null here leaves the
	 * layout with no background unless a subclass overrides it.
	 */
	protected Drawable getWindowBackground(){return null;}
	
	public Intent getLaunchIntent(){return null;}
	
	public static PermissionListener permissionCallback;

	public static WidgetBase getDefaultItem(){
		return null;
	}
	
	/**
	 * Matches exact, case-sensitive names from the set that isVertical selects. A name from the
	 * other axis gets -1, for example ("Left", true) returns -1, and so does any unknown name. A
	 * null alignment throws NullPointerException.
	 */
	public static int alignmentToGravity(String alignment, boolean isVertical){
		if(isVertical){
			if(alignment.compareTo("Center") == 0)
				return Gravity.CENTER_VERTICAL;
			if(alignment.compareTo("Top") == 0)
				return Gravity.TOP;
			if(alignment.compareTo("Bottom") == 0)
				return Gravity.BOTTOM;
		} else {
			if(alignment.compareTo("Center") == 0)
				return Gravity.CENTER_HORIZONTAL;
			if(alignment.compareTo("Left") == 0)
				return Gravity.LEFT;
			if(alignment.compareTo("Right") == 0)
				return Gravity.RIGHT;
		}
		return -1;
	}
	
	/**
	 * Inverse of alignmentToGravity, using exact equality, so combined flags do not match.
	 * Gravity.CENTER, which is CENTER_VERTICAL|CENTER_HORIZONTAL, and TOP|LEFT both give "".
	 */
	public static String gravityToAlignment(int gravity, boolean isVertical){
		if(isVertical){
			if(gravity == Gravity.CENTER_VERTICAL)
				return "Center";
			if(gravity == Gravity.TOP)
				return "Top";
			if(gravity == Gravity.BOTTOM)
				return "Bottom";
		} else {
			if(gravity == Gravity.CENTER_HORIZONTAL)
				return "Center";
			if(gravity == Gravity.LEFT)
				return "Left";
			if(gravity == Gravity.RIGHT)
				return "Right";
		}
		return "";
	}
	
    /**
     * Clears every notification this app has posted. onCreate and onResume call it, so the
     * notifications disappear once the app is on screen.
     */
    private void cancelNotifications() {
    	NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	nManager.cancelAll();
    }
    
    /**
     * Failures are only printed, so if the intent cannot start, the caller gets no callback at
     * all.
     */
    private void startCameraCapture(int requestCode, File file){
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	    	
	    	// The content URI authority is the package name plus ".share". getUriForFile throws
	    	// IllegalArgumentException when no FileProvider with that authority covers the file,
	    	// and the catch below swallows it.
	    	Uri photoURI = FileProvider.getUriForFile(DynamicActivity.activityInstance, DynamicActivity.activityInstance.getPackageName() + ".share", file);
	    	
	    	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
	    	// Lets the camera app that receives the intent open the content URI.
	    	cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	
	    	startActivityForResult(cameraIntent, requestCode);
		} catch(Exception e){
			e.printStackTrace();
		}
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public final void captureImage(ActivityCallback callback){
    	mediaCallback = callback;
    	// The name is a timestamp, so each call, including the re-run after a grant, makes a new
    	// file, and captureFile always points at the latest one.
    	final String filename = Environment.getExternalStorageDirectory() + "/elrorix/" + AppUtils.getCurrentTimeMillis() + ".jpg";
    	captureFile = new File(filename);
    	Bundle extras = getIntent().getExtras();
    	// Bundle.getInt returns 0 when the key is absent, and 0 is the request code
    	// onActivityResult treats as a camera capture. A plain launch has no extras at all.
    	int requestId = extras != null ? extras.getInt("requestCode") : 0;
    	try {
    		// The IOException is swallowed, so the camera is still launched even if the file could
    		// not be created.
    		captureFile.getParentFile().mkdirs();
    		captureFile.createNewFile();
    	} catch(IOException e){}
    	
    	// Runtime permissions exist only from API 23; on older versions they were granted at
    	// install, so the camera starts straight away.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
    		} else if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
    		} else if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
    		} else {
    			startCameraCapture(requestId, captureFile);
    		}
    	} else {
    		startCameraCapture(requestId, captureFile);
    	}
    }
    
    /**
     * Request code 1; onActivityResult turns the returned content URI into a file path.
     */
    private void pickImage(){
    	try {
    		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    		intent.setType("image/*");
    		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Request code 2. A quality of 0 asks for low quality, and the capturing app reads the size
     * limit in bytes.
     */
    private void captureVideo(){
    	try {
    		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
    		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2048);
    		startActivityForResult(intent, 2);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Request code 3; the result is handled together with video capture.
     */
    private void pickVideo(){
    	try {
    		Intent intent = new Intent();
        	intent.setType("video/*");
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        	startActivityForResult(Intent.createChooser(intent, "Select Video"), 3);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Queries for a handler first, because startActivityForResult throws ActivityNotFoundException
     * when none exists; in that case only a toast is shown. Request code 5.
     */
    private void recordAudio(){
    	try {
    		Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        	PackageManager pm = getApplicationContext().getPackageManager();
         
            if (pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
            	startActivityForResult(intent, 5);
            else 
            	Toast.makeText(this, "Your device has no voice recording feature.", Toast.LENGTH_SHORT).show();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Request code 4. Within this class it is reached only through a granted answer to permission
     * code 203.
     */
    private void pickAudio(){
    	try {
    		Intent intent = new Intent();
        	intent.setType("audio/*");
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        	startActivityForResult(Intent.createChooser(intent, "Select Audio"), 4);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Request code 6; the contact URI goes to mediaCallback.onContactPicked.
     */
    private void pickContact(){
    	try {
    		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    		startActivityForResult(contactPickerIntent, 6);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * This listener receives every permission answer whose code is not 101-103 or 201-204.
     */
    public static void setPermissionCallback(PermissionListener callback){
    	permissionCallback = callback;
    }
	
    /** Ekran yataya ya da dikeyeyken yataydaki ve dikeydeki boyutları uygun sıraya sokar. */
    private void adjustDimensions(){
    	// Like onCreate, the status bar height is subtracted from the raw display height before
    	// any swap.
    	screenHeight = getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	
        // For "Tablet", only portrait pages are changed, and they are made wide: a 1200x1900
        // reading becomes 1900x1200. A "Universal" device name never swaps.
        if(GcmConfig.deviceName.compareTo("Tablet") == 0){
        	// getCurrentPage() is dereferenced without a check; updateWidth and updateHeight wrap
        	// this call in a try.
        	if(pageManager.getCurrentPage().orientation.compareTo(PageView.ORIENTATION_PORTRAIT) == 0){
        		if(screenWidth < screenHeight){
        			int tmp = screenWidth;
        			screenWidth = screenHeight;
        			screenHeight = tmp;
        		}
        	}
        } else if(GcmConfig.deviceName.compareTo("Phone") == 0){
        	if(pageManager.getCurrentPage().orientation.compareTo(PageView.ORIENTATION_PORTRAIT) == 0){
	        	// Example on a phone showing a portrait page: a display of 1920x1080 with a 60
	        	// pixel status bar gives width 1920 and height 1020, which swap to 1020x1920.
	        	if(screenWidth > screenHeight){
	        		int tmp = screenWidth;
	        		screenWidth = screenHeight;
	        		screenHeight = tmp;
	        	}
	        } else if(pageManager.getCurrentPage().orientation.compareTo(PageView.ORIENTATION_LANDSCAPE) == 0){
	        	if(screenWidth < screenHeight){
	        		int tmp = screenWidth;
	        		screenWidth = screenHeight;
	        		screenHeight = tmp;
	        	}
	        }
        }
    }
    
    /**
     * Üst bilgi ekranı gibi ekran yüksekliğini etkileyen öğelerin yüksekliğidir.
     */
    public int statusBarHeight = 0;

    /**
     * X oranından hesaplanarak cihaza uygun X adını döndürür.
     * @param x Ölçeklendirilecek X değeri.
     * @return X değeri.
     */
    public final int scaleWidth(int x){
        // Multiplies before dividing so the integer result keeps its precision; fractions are cut
        // off. With a 1080 pixel screen and a design width of 720, x=100 gives 150.
        return (screenWidth * x) / AppUtils.getDesignWidth();
    }
    
    /** Uzun kenarı 1280 birim kabul ederek ölçekler. */
    public final int scaleDp(int x){
    	// Example: on a 1920x1080 screen, x=64 gives 1920*64/1280 = 96. When both sides are equal,
    	// the height is used, which gives the same value.
    	return screenWidth > screenHeight ? (screenWidth * x) / 1280: (screenHeight * x) / 1280;
    }
    
    /**
     * Y oranından hesaplanarak cihaza uygun Y adını döndürür.
     * @param y Ölçeklendirilecek Y değeri.
     * @return Y değeri.
     */
    public final int scaleHeight(int y){
        // Same integer order as scaleWidth, against the design height.
        return (screenHeight * y) / AppUtils.getDesignHeight();
    }
    
    /**
     * Built in initManagers. Most callers here reach the current page through it inside a try, so
     * a missing manager or page is ignored.
     */
    public PageManager pageManager;
    
    public final android.support.v4.app.FragmentManager getFragmentManagerCompat(){
    	return getSupportFragmentManager();
    }
    
    /**
     * Turns a layout string into pixels: a plain integer, or a number followed by one of "%w",
     * "%h", "%dw" or "%dh". Anything else, including a malformed number or null, gives 0, because
     * the inner catch swallows the errors. Example: "50%w" strips the two suffix characters and
     * returns scaleWidth(50).
     */
    public final int parseDimension(String anchor){
    	int dimension = 0;
    	try {
    		// A plain integer is returned as raw pixels with no scaling.
    		dimension = Integer.parseInt(anchor);
    	} catch(Exception ex){
    		try {
    			// "%dw" does not end in "%w", since its last two characters are "dw", so the two
    			// suffixes cannot be confused.
    			if(anchor.endsWith("%w")){
    				String newValue = anchor.substring(0, anchor.length() - 2);
    				dimension = scaleWidth(Integer.parseInt(newValue));
    			} else if(anchor.endsWith("%h")){
    				String newValue = anchor.substring(0, anchor.length() - 2);
    				dimension = scaleHeight(Integer.parseInt(newValue));
    			} else if(anchor.endsWith("%dw")){
    				String newValue = anchor.substring(0, anchor.length() - 3);
    				if(screenWidth > screenHeight){
    					// "%dw" scales against the shorter side: on a 1920x1080 screen, "100%dw"
    					// gives 100*1080 divided by AppUtils.getMinDisplaySize().
    					dimension = (Integer.parseInt(newValue) * screenHeight) / AppUtils.getMinDisplaySize();
    				} else {
    					dimension = (Integer.parseInt(newValue) * screenWidth) / AppUtils.getMinDisplaySize();
    				}
    			} else if(anchor.endsWith("%dh")){
    				String newValue = anchor.substring(0, anchor.length() - 3);
    				if(screenWidth < screenHeight){
    					// "%dh" scales against the longer side: on a 1080x1920 screen, "100%dh"
    					// gives 100*1920 divided by AppUtils.getMaxDisplaySize().
    					dimension = (Integer.parseInt(newValue) * screenHeight) / AppUtils.getMaxDisplaySize();
    				} else {
    					dimension = (Integer.parseInt(newValue) * screenWidth) / AppUtils.getMaxDisplaySize();
    				}
    			}
    		} catch(Exception e){}
    	}
    	return dimension;
    }
    
    public ResourceManager resourceManager;
    /**
     * XML nesnelerinin okunup oluşturulduğu sayfa referansıdır.
     */
    public PageView currentLayout;
    /** 
     * Yükleme mesajını göstermek için kullanılır.
     * @param message Gösterilecek yükleme mesajı.
     */
    public final void showLoadingMessage(final String message){
    	// Posts to the UI thread, so this can be called from background threads.
    	runOnUiThread(new LoadingDialogTask(this, message));
    }
    public final void showDialogWindow(android.app.Dialog dlg){
    	// The dialog must be stored before showDialog runs, because onCreateDialog returns this
    	// field.
    	currentDialog = dlg;
    	showDialog(1);
    }
    public final void setMediaCallback(ActivityCallback callback){
    	mediaCallback = callback;
    	// The callback is stored synchronously; the task that uses it runs later on the UI thread.
    	runOnUiThread(new MediaCallbackTask(this));
    }
    public final void rateApp(){
        openStorePage(Utilities.getPackageName(this));
    }
    public final void openStorePage(String packageName){
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    	// NO_HISTORY keeps the store page out of this task's back stack, and NEW_DOCUMENT opens it
    	// as its own entry in recents.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    	startActivity(intent);
    }
    public final void setPushId(String value){
    	pushId = value;
    }
    /**
     * Ses kayıt etmek için gereken izinleri alır ve ses kayıt işlemini başlatır.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestAudioRecord(final ActivityCallback callback){
    	mediaCallback = callback;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
    		} else if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
    		} else if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
    		} else {
    			recordAudio();
    		}
    	} else {
    		recordAudio();
    	}
    }
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestVideoCapture(final ActivityCallback callback){
    	mediaCallback = callback;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
    		} else if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
    		} else if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
    		} else {
    			captureVideo();
    		}
    	} else {
    		captureVideo();
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestContactPick(final ActivityCallback callback){
    	mediaCallback = callback;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.READ_CONTACTS}, 204);
    		} else {
    			pickContact();
    		}
    	} else {
    		pickContact();
    	}
    }
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestStoragePick(final ActivityCallback callback){
    	mediaCallback = callback;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    				|| DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
    		} else {
    			pickImage();
    		}
    	} else {
    		pickImage();
    	}
    }
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestVideoPick(final ActivityCallback callback){
    	mediaCallback = callback;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    				|| DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
    			DynamicActivity.activityInstance.requestPermissions(new
    					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 202);
    		} else {
    			pickVideo();
    		}
    	} else {
    		pickVideo();
    	}
    }
    public final void shareText(final String text){
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }
    /**
     * Locks immediately only when this app's admin receiver is already active. Otherwise it asks
     * the user to enable the receiver and does not lock during this call, so a later call is
     * needed.
     */
    public final void lockScreen(){
    	DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean active = dpm.isAdminActive(new ComponentName(this, MyDeviceAdminReceiver.class));
		
		if(active)
			dpm.lockNow();
		else {
			ComponentName adminReceiver = new ComponentName(DynamicActivity.this, MyDeviceAdminReceiver.class);
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Sistem yetkisi isteniyor.");
			// 7 is no media request: onActivityResult passes the answer to no media callback.
			startActivityForResult(intent, 7);
		}
    }
    
	public final void openVideo(final String link){
    	// A leading "[*!" marker is removed before playback: "[*!abc" becomes "abc".
    	String realLink = link.startsWith("[*!") ? link.substring(3) : link;
    	Intent intent = new Intent(DynamicActivity.this, VideoPlayerActivity.class);
	    Bundle extras = new Bundle();
	    extras.putString("url", realLink);
	    intent.putExtras(extras);
	    startActivity(intent);
    }
    /**
     * For pages that are not sensor oriented, adjustDimensions recomputes both sides, so this call
     * can change screenHeight too. A missing page is swallowed, which leaves the raw display
     * width.
     */
    public final int updateWidth(){
    	screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	try {
	    	if(pageManager.getCurrentPage().orientation.compareTo(PageView.ORIENTATION_SENSOR) != 0){
	    		adjustDimensions();
	    	}
    	} catch(Exception e){}
    	return screenWidth;
    }
	/**
	 * Mirrors updateWidth: screenWidth can change as well, and the returned value is the height
	 * after any swap.
	 */
	public final int updateHeight(){
		screenHeight = (getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
    	try {
	    	if(pageManager.getCurrentPage().orientation.compareTo(PageView.ORIENTATION_SENSOR) != 0){
	    		adjustDimensions();
	    	}
    	} catch(Exception e){}
    	return screenHeight;
    }
	
	/**
	 * initManagers passes activityInstance to SystemPageBuilder, so it has to run after onCreate
	 * has assigned activityInstance.
	 */
	public final void initManagers(){
		new FontManager();
        resourceManager = new ResourceManager();
        pageManager = new PageManager(this);
        // Called after activityInstance is set, which the existing note above requires; the
        // FontManager and SystemPageBuilder instances are not kept here.
        new SystemPageBuilder(activityInstance);
	}
	
	/**
	 * Hook that onCreate calls right after the root layout is found and its background is set,
	 * before the image loader exists and before InitThread starts.
	 */
	protected void onLayoutReady(RelativeLayout rlayout){
	}
	
	/**
	 * showPage clears this layout and renders each new page into it.
	 */
	RelativeLayout rootLayout;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private final BroadcastReceiver pushMessageReceiver = new PushMessageReceiver(this);
	
	@Override
	public void onCreate(Bundle b)
	{
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// keepAlive gives a fullscreen window, where statusBarHeight stays 0. Otherwise the status
		// bar is coloured and its height is measured.
		if(GcmConfig.keepAlive){
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
	            // parseColor throws IllegalArgumentException for a bad colour string; the catch
	            // leaves the default status bar.
	            getWindow().setStatusBarColor(Color.parseColor(GcmConfig.defaultColor));
                // A dark colour clears the flags so the system icons stay light; a light colour
                // asks for dark icons.
                if(AppUtils.isDarkColor(Color.parseColor(GcmConfig.defaultColor))){
    				getWindow().getDecorView().setSystemUiVisibility(0);
    			} else {
    				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    			}
            } catch(Exception ex){}
            Resources resources = getResources();
            // getIdentifier returns 0 when the resource does not exist, and then no height is
            // subtracted.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0){
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = 0;
            }
	    }
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
		    // Keeps the screen on, turns it on and dismisses the keyguard; the try keeps a failure
		    // here from stopping onCreate.
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("MyKeyguardLock");
	        lock.disableKeyguard();
	        } catch(Exception e){}
		
        // Runs after the window setup above, which has to happen before content is set.
        super.onCreate(b);
        GCMRegistrar.checkDevice(this);
        registerReceiver(pushMessageReceiver, new IntentFilter(GcmConfig.DISPLAY_MESSAGE_ACTION));
        
        final String currentPushId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device is not registered yet; registration starts, and pushId
		// stays null, so getPushId returns "" until setPushId is called.
		if(currentPushId.equals(""))
			GCMRegistrar.register(this, GcmConfig.senderId);
		else
			pushId = currentPushId;
		
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    sensorListener = new SensorHandler(this);
	    screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // These sizes do not yet follow a page orientation; updateWidth and updateHeight apply
        // that later.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        activityInstance = this;
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Screens in the large or xlarge size bucket count as tablets, unless GcmConfig.deviceName
        // is something other than "Universal". For example, "Phone" forces the phone layout even
        // on a large tablet.
        boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if(GcmConfig.deviceName.compareTo("Universal") != 0){
        	isTablet = GcmConfig.deviceName.compareTo("Tablet") == 0;
        }
        if(isTablet){
        	setContentView(LayoutIds.tabletLayout);
			layoutPrefix = "tablet/";
        	deviceType = "Tablet";
        } else {
        	setContentView(LayoutIds.phoneLayout);
			layoutPrefix = "phone/";
        	deviceType = "Phone";
        }

        rootLayout = (RelativeLayout)findViewById(ViewIds.rootLayout);
        rootLayout.setBackgroundDrawable(getWindowBackground());
        onLayoutReady(rootLayout);
        Utilities.mkdirs("/sdcard/elrorix/", "/elrorix/");
        // The longest screen side in pixels is passed to the image loader.
        int biggest = Utilities.longest(Utilities.getScreenPixels(this));
        String cacheDirectory = "images";
        com.a.a.a.a.ImageCacheParams config = new com.a.a.a.a.ImageCacheParams(this, cacheDirectory);
        float cacheSize = 0.1f;
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // The memory cache gets a tenth of the app's memory class, in bytes: a memory class of 256
        // gives round(256*0.1*1048576) = 26843546.
        config.memCacheSize = Math.round(activityManager.getMemoryClass() * cacheSize * 1024.0f * 1024.0f);
        imageLoader = new com.a.a.a.a.ImageFetcher(this, biggest);
        imageLoader.addImageCache(this.getSupportFragmentManager(), config);
        // Started last, so the thread sees activityInstance, the root layout and the image loader
        // already set.
        Thread initThread = new InitThread(this);
    	initThread.start();
    	
    	isForeground = true;
        isResumed = false;
        cancelNotifications();
	}
	/**
	 * With autoRegister on, the message goes only to messageListener and is dropped when none is
	 * set; otherwise a dialog task is posted to the UI thread.
	 */
	public final void dispatchMessage(final String message){
		if(GcmConfig.autoRegister){
			if(messageListener != null)
				messageListener.onMessage(message);
		} else {
			activityInstance.runOnUiThread(new MessageDialogTask(this, message));
		}
	}
	public final void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}
	public final void setMenuListener(ItemCallbacks callback){
		contextMenuListener = callback;
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(contextMenuListener != null){
			contextMenuListener.onMenuItemSelected(item);
			return true;
		}
		return false;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		return currentDialog;
	}
	@Override
	protected void onPause() {
		// Stops sensor delivery first, mirroring onResume, which registers it after
		// super.onResume.
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
		if(imageLoader != null){
			imageLoader.setExitTasksEarly(true);
			imageLoader.flushCache();
		}
		try {
        	// Lets the current page react to losing focus; errors, such as having no page yet, are
        	// ignored.
        	pageManager.getCurrentPage().onRefresh();
        } catch(Exception e){}
		isForeground = true;
        isResumed = false;
        // Drops the events tracked for the foreground state once the activity leaves it.
        AppEventTracker.removeForegroundEvents();
	}
	@Override
	public void onResume() {
		super.onResume();
		// SENSOR_DELAY_UI is the rate suited to UI updates.
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		if(imageLoader != null){
			imageLoader.setExitTasksEarly(false);
		}
		try {
        	// The page's load handler runs on every resume, not only the first.
        	pageManager.getCurrentPage().onLoad();
        } catch(Exception e){}
		isForeground = true;
        isResumed = true;
        // Clears notifications again, because they may have arrived while the activity was paused.
        cancelNotifications();
	}
	
	/**
	 * Request codes match the starters above: 0 camera capture, 1 image pick, 2 video capture, 3
	 * video pick, 4 audio pick, 5 audio record, 6 contact pick. Every answer but that to 7 (the
	 * device admin request of lockScreen) goes to the static mediaCallback, which the last request
	 * method called has set. Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
            	try {
            		// Camera results come back through the file made earlier rather than the data
            		// intent; false marks a capture, while picked images pass true. The broadcast
            		// sits in the same try, so a failure in either call is swallowed.
            		mediaCallback.onFileSelected(captureFile, false);
            		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
                            Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
            	} catch(Exception e){}
            } else if (requestCode == 1) {
            	try {
            		Uri contentURI = data.getData();
	                // Null data or a failed path lookup throws inside the try, and then the
	                // callback is not called.
	                String selectedImagePath = AppUtils.getRealPathFromUri(contentURI);
	                File selectedFile = new File(selectedImagePath);
	                mediaCallback.onFileSelected(selectedFile, true);
            	} catch(Exception e){}
            } else if (requestCode == 2 || requestCode == 3) {
    			// These branches have no try, so a null data intent or a null callback throws out
    			// of onActivityResult.
    			Uri uri = data.getData();
    			mediaCallback.onVideoPicked(uri);
    		} else if (requestCode == 4 || requestCode == 5) {
    			Uri uri = data.getData();
    			mediaCallback.onAudioPicked(uri);
            } else if (requestCode == 6) {
            	Uri uri = data.getData();
            	mediaCallback.onContactPicked(uri);
            }
        } else if (resultCode == RESULT_CANCELED && requestCode != 7) {
        	try {
        		mediaCallback.onPickCancelled();
        	} catch(Exception e){}
        }
    }
	
	@Override
	protected void onDestroy() {
		// Cancels with interruption before the receivers and caches are torn down.
		if(backgroundTask != null){
        	backgroundTask.cancel(true);
        }
		unregisterReceiver(pushMessageReceiver);
		GCMRegistrar.onDestroy(getApplicationContext());
        if(imageLoader != null)
			imageLoader.closeCache();
        try {
        	// Lets the current page reset before the static flags and events are cleared.
        	pageManager.getCurrentPage().onReset();
        } catch(Exception e){}
        isForeground = false;
        isResumed = false;
        AppEventTracker.removeOpenEvents();
        AppEventTracker.clearEvents();
        super.onDestroy();
    }
	
	public final void refreshUi(){
		// Posts to the UI thread, so this can be called from any thread.
		runOnUiThread(new RefreshUiTask(this));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			// Each updateWidth and updateHeight call re-reads the display, and the page and its
			// parent layout are sized before recomputeChildLayouts, so children are laid out
			// against the new sizes.
			pageManager.getCurrentPage().setSizeAndLayout(updateWidth(), updateHeight());
	        pageManager.getCurrentPage().getParentLayout().setSize(updateWidth(), updateHeight());
	        pageManager.getCurrentPage().recomputeChildLayouts();
		} catch(Exception e){}
        
    }
	
	public final void showConfirmDialog(final ShowConfirmAction action, final String title, final String body, final String caption1, final String caption2){
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(body);
        // Not cancelable, so back and outside taps do not close the dialog; only the two buttons
        // do, and both route to listeners carrying the action.
        builder.setCancelable(false);
        
        builder.setPositiveButton(caption1,
                new ConfirmPositiveListener(this, action));
        builder.setNegativeButton(caption2,
                new ConfirmNegativeListener(this, action));
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    public final void showAlertDialog(final ShowAlertAction action, final String title, final String body, final String button){
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(body);
        // Not cancelable, so only the single button, whose listener receives the action, closes
        // it.
        builder.setCancelable(false);
        
        builder.setPositiveButton(button,
                new AlertButtonListener(this, action));
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    public final void applyOrientation(final PageView page){
    	if(page != null){
    		// Compares literal names. Any other value leaves the requested orientation unchanged,
    		// but OrientationTask is still posted.
    		if(page.orientation.compareTo("Sensor") == 0){
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    		} else if(page.orientation.compareTo("Landscape") == 0){
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		} else if(page.orientation.compareTo("Portrait") == 0){
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    		activityInstance.runOnUiThread(new OrientationTask(this, page));
    	}
    }
    
    public final void showPage(PageView page){
    	if(page != null){
    		if(rootLayout != null){
    			// The previous page's views are removed first so the new page does not render on
    			// top of them.
    			rootLayout.removeAllViews();
    		}
    		page.renderInto(rootLayout, true);
    		// currentLayout changes only after rendering returns.
    		currentLayout = page;
    	}
    }
    
    public final void showToast(final String value){
    	activityInstance.runOnUiThread(new ToastTask(this, value));
    }
    
    /**
     * Set by captureImage and read by onActivityResult for request code 0.
     */
    public File captureFile = null;
    
    /**
     * İstenilen eylemleri gerçekleştirecek bir thread başlatır.
     * @param action Yapılacak eylem.
     * @param value Eylem değeri.
     */
    public final void runInBackground(final String action, final String value){
        try {
            // Each call starts a new thread; any exception while starting it is swallowed.
            Thread th = new Thread(new OpenDocumentTask(this, value, action));
            th.start();
        } catch(Exception e){}
    }
    
    public final void showItemsList(final String[] items, final String title, final ChoiceListener listener){
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	// The listener also receives the items array.
    	builder.setItems(items, new ChoiceClickListener(this, listener, items));
    	builder.create();
    	builder.show();
    }
    
    /**
     * Cihazın geri tuşuna basılma işlemi gerçekleştiği zaman çalışan metottur.
     * @param e Klavye ile etkileşim nesnesi.
     * @param keyCode Cihazın basıldığı gösteren değer.
     * @return Geri tuşunda false, diğer tuşlarda üst sınıfın sonucu döner.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Returning false without calling super for the back key means the default back handling
        // is not started here; the page's onBackButtonPressed event decides what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            PageView page = pageManager.getCurrentPage();
            if(page != null){
                page.fireEvent(EventList.onBackButtonPressed);
            }
            return false;
        } 
        return super.onKeyDown(keyCode, e);
    }
    
    public final String getPushId(){
    	// Never returns null; an unregistered device gets "".
    	return pushId != null ? pushId: "";
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked. For code 101 the camera is listed first, so its
        // answer decides, and re-calling the request method checks every permission again and asks
        // for any that are still missing.
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage(mediaCallback);
                }
                break;
            }
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestVideoCapture(mediaCallback);
                }
                break;
            }
            case 103: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestAudioRecord(mediaCallback);
                }
                break;
            }
            case 204: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	requestContactPick(mediaCallback);
                }
                break;
            }
            case 201: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePick(mediaCallback);
                }
                break;
            }
            case 202: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestVideoPick(mediaCallback);
                }
                break;
            }
            case 203: {
                // Storage is checked again here, and code 203 is asked again until both storage
                // permissions are granted, after which the audio picker opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	// Ses seçimi için depolama izinleri yeniden denetlenir.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                		if(DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                				|| DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                			DynamicActivity.activityInstance.requestPermissions(new
                					String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 203);
                		} else {
                			pickAudio();
                		}
                	} else {
                		pickAudio();
                	}
                }
                break;
            }
            default: {
            	// Codes not handled above go to permissionCallback when one is set; otherwise they
            	// are ignored.
            	if(permissionCallback != null){
            		permissionCallback.onPermissionResult(requestCode, grantResults);
            	}
            	break;
            }
        }
    }
    
    public final void hideKeyboard(EditText control){
    	try {
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		// A null control or missing service throws inside the try and is ignored.
    		imm.hideSoftInputFromWindow(control.getWindowToken(), 0);
    	} catch(Exception e){}
    }
    
	@Override
	public final void onShake(){
		try {
			// Fires on the home page, not on the current page; if the page is missing, the
			// exception is swallowed.
			PageManager.instance.getPage(PageManager.instance.homePageId).fireEvent(EventList.onShake);
		} catch(Exception e){}
	}
	
	public static void handleIntentExtras(Bundle extras, boolean isResumed){
		try {
			// The extras are loaded into the shared PushNotificationItem before the check. The
			// parameter isResumed hides the static field of the same name, so the caller decides
			// between the active and passive events.
			PushNotificationItem.instance.load(extras);
			// compareTo("") > 0 holds for any non-empty string, so an event fires only when the
			// extras are non-empty and the message is non-empty. Null extras throw and are
			// swallowed.
			if(extras.keySet().size() > 0 && PushNotificationItem.instance.getMessage() != null && PushNotificationItem.instance.getMessage().compareTo("") > 0){
				if(isResumed)
					PageManager.instance.getPage(PageManager.instance.homePageId).fireEvent(EventList.onPushActiveState);
				else
					PageManager.instance.getPage(PageManager.instance.homePageId).fireEvent(EventList.onPushPassiveState);
			}
		} catch(Exception e){
			
		}
	}
}
