/*
 * Asks for runtime permissions through the AndPermission library and reports the outcome through
 * two Kotlin callbacks. requestPermissions builds one request for the whole array, attaches a
 * granted listener and a denied listener, then starts the request. On denial, onDenied runs first.
 * Then, if any denied permission counts as always denied, a dialog that cannot be cancelled lists
 * those permissions. The user can open the app's permission settings page from it or close it with
 * no action.
 */
package com.meldetro.countdown.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.sgzjl.asd.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** 全局工具，申请权限 */
public final class PermissionHelper {
    public static final PermissionHelper instance = new PermissionHelper();

    private PermissionHelper() {
    }

    /**
     * 通过权限库请求权限
     */
    public final void requestPermissions(Context mContext, String[] permissions,
                                         Function0<Unit> onGranted, Function0<Unit> onDenied) {
        // The array is passed as a single group inside a String[][], so all the permissions travel
        // in one request.
        PermissionRequest request = AndPermission.with(mContext).runtime().permission(new String[][]{permissions});
        request.onGranted(new PermissionGrantedListener(onGranted));
        request.onDenied(new PermissionDeniedListener(onDenied, mContext));
        // Both listeners are attached before start(), so they are in place when the result
        // arrives.
        request.start();
    }

    /** 当用户允许了全部权限 */
    private final class PermissionGrantedListener implements Action<List<String>> {
        final Function0 onGranted;

        PermissionGrantedListener(Function0 onGranted) {
            this.onGranted = onGranted;
        }

        @Override
        public final void onAction(List<String> list) {
            // The list of granted permissions is dropped because the callback takes no arguments.
            onGranted.invoke();
        }
    }

    /**
     * 当用户有至少一个权限没允许
     */
    private final class PermissionDeniedListener implements Action<List<String>> {
        public PermissionDeniedListener(Function0 onDenied, Context context) {
            this.onDenied = onDenied;
            this.context = context;
        }

        final Function0 onDenied;
        final Context context;

        @Override
        public final void onAction(List<String> list) {
            // This runs before the always-denied check, so onDenied fires whether or not the
            // settings dialog is shown.
            onDenied.invoke();
            // 有权限被永久拒绝时，提示用户去设置中开启
            if (AndPermission.hasAlwaysDeniedPermission(context, list)) {
                showAlwaysFailedDialog(context, list);
            }
        }

    }

    /**
     * The dialog cannot be cancelled by back press or outside touch, so the user must choose
     * settings or cancel. The permission names from Permission.transformText fill the message placeholder.
     */
    private final void showAlwaysFailedDialog(Context context, final List<String> permissions) {
        String info = context.getString(R.string.message_permission_always_failed,
                Permission.transformText(context, permissions));
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.title_permission_dialog)
                .setMessage(info).setPositiveButton(R.string.setting,
                        new SettingsClickListener(context)).setNegativeButton(R.string.cancel,
                        NoOpClickListener.INSTANCE).show();
    }

    /**
     * 跳转到权限设置页面
     */
    private final void openAppSettings(Context context) {
        // Opens the app's settings page through AndPermission with request code 1.
        AndPermission.with(context).runtime()
                .setting().start(1);
    }

    /**
     * 提示用户跳转权限设置
     */
    private final class SettingsClickListener implements DialogInterface.OnClickListener {
        public SettingsClickListener(Context context) {
            this.context = context;
        }

        final Context context;

        public final void onClick(DialogInterface dialogInterface, int i) {
            openAppSettings(context);
        }
    }

    /**
     * Stateless and shared through INSTANCE; AlertDialog closes itself after a button click, so an
     * empty handler is enough for the cancel button.
     */
    private static final class NoOpClickListener implements DialogInterface.OnClickListener {

        /**
         * 不做操作
         */
        static final NoOpClickListener INSTANCE = new NoOpClickListener();

        public final void onClick(DialogInterface dialogInterface, int i) {
        }
    }
}
