package cn.zenrevik.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Run-time permissions of an activity: asks for the ones not granted yet; when the user refuses
 * some, a dialog offers the app's settings page, and on the way back from there they are asked
 * for again. The activity hands its permission results, activity results and its end on to the
 * static methods here.
 */
public class Permission {
    private static final int REQUEST_PERMISSIONS = 0x7e01;
    private static final int REQUEST_SETTINGS = 0x7e02;

    /** The permissions each activity asked for, and its open dialog. */
    private static final WeakHashMap<Activity, String[]> asked = new WeakHashMap<Activity, String[]>();
    private static final WeakHashMap<Activity, AlertDialog> dialogs = new WeakHashMap<Activity, AlertDialog>();

    /**
     * True when all are granted; else asks for the missing ones and returns false.
     */
    public static boolean checkAndRequest(Activity activity, String[] permissions) {
        List<String> missing = getMissing(activity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        asked.put(activity, permissions);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        return false;
    }

    public static void onRequestPermissionResult(final Activity activity, int requestCode, String[] permissions,
                                                 int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || activity.isFinishing()) {
            return;
        }
        boolean denied = false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                denied = true;
            }
        }
        if (!denied) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("乐听需要存储和电话权限来保存歌曲和识别设备，请在设置中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialogs.put(activity, dialog);
        dialog.show();
    }

    /**
     * Back from the settings page: asks again for what is still missing.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) {
            return;
        }
        String[] permissions = asked.get(activity);
        if (permissions != null && !activity.isFinishing()) {
            checkAndRequest(activity, permissions);
        }
    }

    public static void onActivityDestroy(Activity activity) {
        asked.remove(activity);
        AlertDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static List<String> getMissing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
