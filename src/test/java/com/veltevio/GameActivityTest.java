package com.veltevio;

import static com.selvalin.junhaisdk.SdkTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.veltevio.jni.camera.CameraManager;
import com.veltevio.jni.exceptionhandler.JavaCrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What FRBaseActivity offers the game's native side and Android once realInit has run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<FRBaseActivity> controller;
    private FRBaseActivity game;
    private final List<String> captured = new ArrayList<>();

    @Before
    public void start() {
        controller = Robolectric.buildActivity(FRBaseActivity.class).setup();
        game = controller.get();
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void textInputShowsTheGamesTextAndHandsBackTheConfirmedText() {
        FRBaseActivity.showTextInput("旧名字", "输入角色名", 6, false);
        idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        EditText edit = find(panel.getWindow().getDecorView(), EditText.class);
        assertEquals("旧名字", edit.getText().toString());
        assertEquals("输入角色名", edit.getHint().toString());
        assertEquals(0, edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setText("一二三四五六七八");
        assertEquals("一二三四五六", edit.getText().toString());

        FRBaseActivity.setTextInputReturnType(2);
        FRBaseActivity.setTextInputInputType(3);
        assertEquals(2, FRBaseActivity.getTextInputReturnType());
        assertEquals(EditorInfo.IME_ACTION_SEND, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(InputType.TYPE_CLASS_PHONE, edit.getInputType());

        edit.setText("新名字");
        find(panel.getWindow().getDecorView(), Button.class).performClick();
        assertEquals("新名字", Cocos2dxHelper.getEditTextDialogResult());
        assertFalse(panel.isShowing());

        FRBaseActivity.showTextInput("", "", 0, true);
        idle();
        Dialog multi = ShadowDialog.getLatestDialog();
        assertNotEquals(0, find(multi.getWindow().getDecorView(), EditText.class).getInputType()
                & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        FRBaseActivity.closeTextInput();
        assertFalse(multi.isShowing());
    }

    public void onCaptured(String path) {
        captured.add(path);
    }

    private ShadowActivity.IntentForResult cropStarted() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        ShadowActivity.IntentForResult started = null;
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
            started = shadowOf(game).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void albumAndCameraPicturesAreCroppedAndTheGameIsTold() throws Exception {
        Cocos2dxNotificationCenter.getInstance().addEventListener(this, CameraManager.CAPTURED_NOTIFICATION,
                GameActivityTest.class.getMethod("onCaptured", String.class));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        game.onActivityResult(997, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult crop = cropStarted();
        assertEquals(999, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(512, crop.intent.getIntExtra("outputX", 0));
        assertEquals(512, crop.intent.getIntExtra("outputY", 0));

        game.onActivityResult(999, Activity.RESULT_OK, null);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File cropFile = new File(game.getAbsolutePathOnExternalStorage(), CameraManager.CROP_FILE);
        assertEquals(List.of(cropFile.getAbsolutePath()), captured);
        assertEquals(Uri.fromFile(cropFile), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        game.onActivityResult(998, Activity.RESULT_OK, null);
        idle();
        assertEquals(Uri.fromFile(new File(game.getAbsolutePathOnExternalStorage(), CameraManager.CAMERA_FILE)),
                cropStarted().intent.getData());
    }

    @Test
    public void cancelledCameraOrAlbumToastsItsCodeAndStartsNoCrop() throws Exception {
        game.onActivityResult(998, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("拍照失败(0)", ShadowToast.getTextOfLatestToast());
        game.onActivityResult(997, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("选择照片失败(0)", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1200);
        idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void pushAlertIsShownOnResumeUntilConfirmed() {
        game.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.ALERT", "新活动开启").setPackage(game.getPackageName()));
        idle();
        controller.pause().resume();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("新活动开启", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        controller.pause().resume();
        idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        game.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.ALERT", "新版本上线").setPackage(game.getPackageName()));
        idle();
        FRBaseActivity.sHandler = null;
        Robolectric.buildActivity(FRBaseActivity.class).setup();
        idle();
        assertEquals("新版本上线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void queuedNotificationsAreScheduledInTheBackgroundAndCancelledOnReturn() throws Exception {
        AlarmManager alarms = (AlarmManager) game.getSystemService(Activity.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Activity.NOTIFICATION_SERVICE);
        Cocos2dxHelper.pushLocalNotification(1, "体力已回满", 60);
        Cocos2dxHelper.pushLocalNotification(2, "活动开始", 3600);
        shadowOf((android.app.ActivityManager) game.getSystemService(Activity.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<>());
        controller.pause().stop();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        PendingIntent first = shadowOf(alarms).getNextScheduledAlarm().operation;
        first.send();
        idle();
        assertEquals("体力已回满", shadowOf(shadowOf(notifications).getAllNotifications().get(0))
                .getContentText().toString());

        controller.restart().resume();
        idle();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void storagePathsAppNameAndOldFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), game.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(game.getFilesDir().toString(), game.getSDPath());

        String folder = game.getAbsolutePathOnExternalStorage();
        assertEquals(game.getFilesDir() + "/JianxianRes/", folder);
        assertTrue(new File(folder).isDirectory());

        assertEquals("剑仙缘", game.getAppName());
        game.setAppName("");
        assertEquals("剑仙缘", game.getAppName());
        game.setAppName("仙途");
        assertEquals("仙途", game.getAppName());

        File old = new File(game.getSDPath(), "FanrenRes/sub");
        assertTrue(old.mkdirs());
        Files.writeString(new File(old, "a.png").toPath(), "x");
        game.checkOldFiles();
        long deadline = System.currentTimeMillis() + 5000;
        while (old.getParentFile().exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(old.getParentFile().exists());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashFileAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            FRBaseActivity second = Robolectric.buildActivity(FRBaseActivity.class).setup().get();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in game thread");
            }, "game-worker");
            crashing.start();
            crashing.join();
            String log = Files.readString(new File(second.getFilesDir(), JavaCrashHandler.CRASH_FILE).toPath());
            assertTrue(log, log.contains("Thread game-worker:"));
            assertTrue(log, log.contains("IllegalStateException: boom in game thread"));
            assertEquals("boom in game thread", handedOn.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
