/*
 * Serves as the base Cocos2d-x activity: it sets up native helpers, push notifications, analytics,
 * the camera and album photo flow, and a text input panel. onCreate stores the static context,
 * runs initHelpers and registers realInit to run on the "NATIVE_LOADER_FINISH" event; realInit
 * then builds the static handler, starts push and deletes an old resource folder. Activity results
 * become handler messages: a photo result shows a progress dialog and starts a CropThread, whose
 * delayed message starts a 512x512 crop, and the crop result notifies CameraManager. The static
 * sContext, sHandler and mTextInput let the static methods reach the live activity.
 */
package com.veltevio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.jni.analyze.JHStatJNIWrapper;
import com.veltevio.jni.camera.CameraManager;
import com.veltevio.jni.exceptionhandler.JavaCrashHandler;
import com.veltevio.jni.exceptionhandler.NativeCrashHandler;
import com.veltevio.jni.notification.JPushManager;
import com.veltevio.jni.notification.NotificationInfoUtil;
import com.veltevio.jni.notification.PushNotificationCenter;
import com.veltevio.utils.Constants;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.MemoryInfoHelper;
import com.veltevio.utils.UtilsHelper;
import com.veltevio.view.textinput.TextInputPanel;
import com.veltevio.view.textinput.TextInputPanel.TextInputAttribute;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import joy.audio.JoyAudioLibJNIWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;

@SuppressLint("HandlerLeak")
public class FRBaseActivity extends Cocos2dxActivity implements Constants
{
	/**
	 * Values for Message.what; each one is handled by the handler built in initHandler.
	 */
	protected static final int MSG_SHOW_TEXT_INPUT = 1;
	protected static final int MSG_SHOW_JPUSH_DIALOG = 2;
	protected static final int MSG_PHOTO_ALBUM_CALLBACK = 3;
	protected static final int MSG_CAMERA_CALLBACK = 4;
	protected static final int MSG_CROP_CALLBACK = 5;
	protected static final int MSG_CROP_SHOULD_START = 6;
	
	/**
	 * Assigned in onCreate; getStaticContext and getContext return null until then.
	 */
	protected static Context sContext;
	public static Handler sHandler;
	protected static TextInputPanel mTextInput;
	
	/**
	 * Null after a camera shot, or the picked Uri after an album pick; read when
	 * MSG_CROP_SHOULD_START starts the crop.
	 */
	private static Uri sCropUri = null;
	
	/**
	 * Built in initHelpers, shown when a photo result arrives, and dismissed both before the crop
	 * starts and when the crop result comes back.
	 */
	private static ProgressDialog sCropDialog = null;
	
	private UtilsHelper mUtilsHelper;
	
    /**
     * getAppName returns this same literal whenever the field is set to null or "".
     */
    String appName = "剑仙缘";
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//处理返回的各种状态逻辑
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("guangyu", "requestCode = " + requestCode + " | data == null? " + (data == null));
		Message msg;
		// Request code 998 is routed as a camera shot and 997 as an album pick; any other code
		// except REQUEST_CROP is ignored.
		switch (requestCode) {
		case 998:
			msg = new Message();
			msg.what = MSG_CAMERA_CALLBACK;
			msg.arg1 = resultCode;
			sHandler.sendMessage(msg);
			break;
			
		case 997:
			msg = new Message();
			msg.what = MSG_PHOTO_ALBUM_CALLBACK;
			msg.arg1 = resultCode;
			// The Uri is read only when an Intent came back; with RESULT_OK and a null obj, the
			// handler still starts the crop with a null sCropUri.
			msg.obj = data == null ? null : data.getData();
			sHandler.sendMessage(msg);
			break;

        case CameraManager.REQUEST_CROP:
			// The result code is ignored here, so the native side is notified even when the crop
			// was cancelled.
			sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
			break;

		default:
			break;
		}
		return;
	}
    
    @Override
    public void realInit() {
    	super.realInit();
    	mUtilsHelper.initNative();
    	// Replaces any handler that onResume made earlier; initNative runs first.
    	initHandler();
    	initPush();
    	checkOldFiles();
    }
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
        
        initHelpers();
        // Set in onCreate, before the native loader can fire NATIVE_LOADER_FINISH.
        Cocos2dxHelper.setResourceDirname(LanguageHelper.getString(R.string.game_res_dir));    
        try {
            // The listener invokes realInit by reflection, so it must stay public; if the lookup
            // fails, only a stack trace is printed and realInit never runs.
            Method m = FRBaseActivity.class.getMethod("realInit");
            Cocos2dxNotificationCenter.getInstance().addEventListener(this, "NATIVE_LOADER_FINISH", m);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A non-empty stored alert is shown in a dialog, and only that dialog's confirm button
		// clears it, so the dialog comes back on each resume until confirmed.
		String string = NotificationInfoUtil.shareNotificationInfoUtil(sContext).getJPushAlbert();
		if (!string.equals(""))
		{
            Message msg = new Message();
            msg.obj = string;
			msg.what = MSG_SHOW_JPUSH_DIALOG;
			// The first resume comes before realInit, which makes the handler again once it runs.
			if (sHandler == null)
			{
				initHandler();
			}
			sHandler.sendMessage(msg);
		}
		
		// The flag starts true, so toStopNotification runs only on a resume after onStop has found
		// the app in the background.
		if (!isAppForeground)
		{
			isAppForeground = true;
			
			PushNotificationCenter.toStopNotification(sContext);
		}
        JHStatJNIWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        JHStatJNIWrapper.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Checked through process importance rather than this activity alone, so leaving for
		// another of the app's own activities does not count as going to the background.
		if (!isAppOnForeground())
		{
			isAppForeground = false;
			PushNotificationCenter.getInstance().switchToBackstage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private boolean isAppForeground = true;
    /**
     * Scans the running processes for one named after this package and returns true only if its
     * importance is IMPORTANCE_FOREGROUND; a null process list gives false.
     */
    public boolean isAppOnForeground() {
        boolean isForeground = false;

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return isForeground;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                    break;
                }
            }
        }
        return isForeground;
    }
	
	public static Context getStaticContext()
	{
		return sContext;
	}
	
	public static Context getContext()
	{
		return sContext;
	}
	
	private void initHelpers()
    {
        JoyAudioLibJNIWrapper.sharedInstance().initFromJava(this);
        MemoryInfoHelper.initFromJava(this);
        NativeCrashHandler.initFromJava(this);
        CameraManager.initFromJava(this);
        LanguageHelper.initFromJava(this);
        JavaCrashHandler crashHandler = JavaCrashHandler.getInstance();
        crashHandler.init(this);
        mUtilsHelper = new UtilsHelper(this);
        sCropDialog = new ProgressDialog(this);
    }

	private void initHandler() {
		sHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) {
				case MSG_CAMERA_CALLBACK:
					// On success the camera path clears sCropUri; any other result shows a toast
					// with the numeric result code appended.
					if (msg.arg1 == RESULT_OK){
						sCropUri = null;
						sCropDialog.show();
						// CropThread waits one second and then posts MSG_CROP_SHOULD_START, so the
						// dialog stays up at least that long.
						new CropThread().start();
					} else {
						UtilsHelper.makeToast(LanguageHelper.getString(R.string.camera_snap_failed) + "("+ msg.arg1 + ")", Toast.LENGTH_LONG);
					}
					break;
					
				case MSG_PHOTO_ALBUM_CALLBACK:
					if (msg.arg1 == RESULT_OK){
						sCropUri = (Uri) msg.obj;
						if (sCropUri != null) {
							Log.e("cocos2d-x debug", "Uri info:  = " + sCropUri);
						}
						sCropDialog.show();
                        new CropThread().start();
					} else {
						UtilsHelper.makeToast(LanguageHelper.getString(R.string.camera_select_failed) + "("+ msg.arg1 + ")", Toast.LENGTH_LONG);
					}
					break;
					
				case MSG_CROP_CALLBACK:
					sCropDialog.dismiss();
                    Log.e("cocos2d-x debug", "handling MSG_CROP_CALLBACK");
					CameraManager.capturedNotify();
					break;
					
				case MSG_CROP_SHOULD_START:
					sCropDialog.dismiss();
					// The crop output is fixed at 512 by 512.
					CameraManager.cropPicture(sCropUri, 512, 512);
					break;
				
				case MSG_SHOW_TEXT_INPUT:
				{
					final TextInputAttribute attr = (TextInputAttribute) msg.obj;
					// Each request builds a new panel and overwrites the static reference without
					// dismissing the previous panel.
					mTextInput = new TextInputPanel(sContext, attr);
					mTextInput.show();
				}
				break;
				case MSG_SHOW_JPUSH_DIALOG:
				{
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(sContext);
					// The dialog cannot be cancelled, so confirm is the only way to close it and
					// clear the stored alert.
					aBuilder.setCancelable(false);
					String jPushAlbertString = (String) msg.obj;
					aBuilder.setTitle(LanguageHelper.getString(R.string.hint))
							.setMessage(jPushAlbertString)
							.setPositiveButton(LanguageHelper.getString(R.string.confirm), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialogInterface, int which) 
								{
									NotificationInfoUtil.shareNotificationInfoUtil(sContext).setJPushAlert("");
                                    // Dismisses whatever the alertDialog field holds when the
                                    // button is clicked, which is the most recently created
                                    // dialog.
                                    alertDialog.dismiss();
								}
							});
					alertDialog = aBuilder.create();
					alertDialog.show();
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
	public void initPush()
	{
		Cocos2dxHelper.setPushDelegate(PushNotificationCenter.getInstance());
		JPushManager.setJPushContext(sContext);
		JPushManager.initJPush();
	}
	
	public void checkOldFiles()
	{
		Thread checkThread = new Thread()
		{
			@Override
			public void run()
			{
				// Runs on its own thread, so deleting a large folder does not hold up realInit.
				UtilsHelper.removeDirectory(Cocos2dxHelper.getSDPath() + "/FanrenRes");
			}
		};
		checkThread.start();
	}
    
	private AlertDialog alertDialog = null;
	
	public static void showTextInput(final String origText, final String hintText, final int maxInputLength, final boolean isMultiLine)
	{
	   	TextInputAttribute textInputAttribute = new TextInputAttribute(origText, hintText, maxInputLength, isMultiLine);
    	Message msg = new Message();
    	msg.what = MSG_SHOW_TEXT_INPUT;
    	msg.obj = textInputAttribute;
    	// sHandler is created in realInit, or on a resume with a stored push alert before it, so
    	// calling this before either throws NullPointerException.
    	sHandler.sendMessage(msg);
	}
	
	public static void closeTextInput()
	{
		if (mTextInput != null)
			mTextInput.dismiss();
	}
	
	public static void setTextInputReturnType(final int returnType)
	{
		if (mTextInput != null)
			mTextInput.setKeyBoardReturnType(returnType);
	}
	
	public static int getTextInputReturnType()
	{
		// Returns 0 while no panel has been shown.
		return (mTextInput != null) ? mTextInput.getKeyBoardReturnType() : 0;
	}
	
	public static void setTextInputInputType(final int inputType)
	{
		if (mTextInput != null)
			mTextInput.setKeyBoardInputType(inputType);
	}
	
	public String getSDPath()
	{		
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String sdCardPath;   
		if (sdCardExist)   
		{
			sdCardPath = Environment.getExternalStorageDirectory().toString();   
		} else {   
			// Falls back to the app's private files directory when external storage is not
			// mounted.
			sdCardPath = sContext.getFilesDir().toString();   
		} 
		return sdCardPath;
	}
	
	public void setAppName(String name){
	    this.appName = name;
	}
	
    public String getAppName(){
        return ((appName != null) && !appName.equals("")) ? appName : "剑仙缘";
    }
    
	public String getAbsolutePathOnExternalStorage() {
		// The path always ends with a slash; the mkdirs result is not checked, so the path is
		// returned even if the folder could not be created.
		String sdPath = String.format("%s/%s/", getSDPath(), LanguageHelper.getString(R.string.game_res_dir));
		File sdFilePath = new File(sdPath);
		sdFilePath.mkdirs();
		return sdPath;
	}
    
    /**
     * Holds the crop start back by one second and then hands it to the handler rather than
     * starting it on this thread.
     */
    public class CropThread extends Thread 
    {	
    	public void run()
    	{
    		try {
    			sleep(1000);
    			FRBaseActivity.sHandler.sendEmptyMessage(MSG_CROP_SHOULD_START);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }

}
