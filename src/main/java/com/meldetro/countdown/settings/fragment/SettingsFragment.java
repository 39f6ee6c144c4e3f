/*
 * Settings screen: initViews gives each row of the layout its own click action, such as opening
 * another screen, a permission-gated backup, sharing the app, rating it in a market app, an
 * upgrade check or a web page. Views are found through a per-fragment cache from id to View, which
 * unbindViews empties when the view is destroyed. runBackup does its work on a worker thread and
 * reports back on the main thread as a toast or a result dialog. Sharing the app sets a flag that
 * onResume consumes to store the password-protection grant in CountdownRepository. Several
 * handlers need an attached activity or context and throw NullPointerException through throwNpe
 * without one.
 */
package com.meldetro.countdown.settings.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.meldetro.countdown.R;
import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.base.BaseSettingsFragment;
import com.meldetro.countdown.ui.activity.AboutUsActivity;
import com.meldetro.countdown.ui.activity.AppreciateActivity;
import com.meldetro.countdown.ui.activity.BackupsControlActivity;
import com.meldetro.countdown.ui.activity.BackupsExplainActivity;
import com.meldetro.countdown.ui.activity.FAQActivity;
import com.meldetro.countdown.ui.activity.LanguageActivity;
import com.meldetro.countdown.ui.activity.PasswordEnableActivity;
import com.meldetro.countdown.ui.activity.RemindSettingActivity;
import com.meldetro.countdown.ui.activity.WebViewActivity;
import com.meldetro.countdown.util.DataBackup;
import com.meldetro.countdown.util.PermissionHelper;
import com.meldetro.countdown.util.ShareHelper;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SettingsFragment extends BaseSettingsFragment {
    /**
     * Set by the share row and read once by onResume. It stays true while the user is away, so the
     * return can be detected, and it is reset before the grant so that one share grants at most
     * once.
     */
    private boolean pendingPasswordCheck;
    /**
     * Lazily created raw map from view id (a boxed Integer) to the View found for it. Only
     * findViewCached fills it and only unbindViews empties it.
     */
    private HashMap viewCache;

    @Override
    public void unbindViews() {
        // Only the entries are dropped and the map object is kept for reuse. A null map means no
        // lookup has happened yet, so there is nothing to drop.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Needs the fragment's view to exist already. findViewCached returns null when getView() is
     * null, and each cast-and-call below would then throw.
     */
    @Override
    public void initViews() {
        ((TextView) findViewCached(R.id.tv_appversion)).setText("V5.0.0");
        ((LinearLayout) findViewCached(R.id.layout_backups_control)).setOnClickListener(new View.OnClickListener() {
            // The storage permission is requested first. Launching BackupsControlActivity is
            // wrapped as a Function0 so PermissionHelper can run it later, and
            // NoOpPermissionDenied is passed as the other callback, so a refusal has no visible
            // effect here.
            public final void onClick(View view) {
                final class OpenBackupsControlAction extends Lambda<Unit> implements Function0<Unit> {
                    OpenBackupsControlAction() {
                        super(0);
                    }

                    @Override
                    public Unit invoke() {
                        openBackupsControl();
                        return Unit.INSTANCE;
                    }

                    /**
                     * getActivity() is read when the action runs, not when the click happened, so
                     * a detach in between ends in a NullPointerException from throwNpe.
                     */
                    public final void openBackupsControl() {
                        BackupsControlActivity.Launcher companion = BackupsControlActivity.Launcher;
                        FragmentActivity activity = SettingsFragment.this.getActivity();
                        if (activity == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                        companion.launch(activity);
                    }
                }

                PermissionHelper permissionHelper = PermissionHelper.instance;
                // A null context means the fragment is detached; throwNpe then throws
                // NullPointerException and no permission request is made.
                Context context = SettingsFragment.this.getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                OpenBackupsControlAction openAction = new OpenBackupsControlAction();
                NoOpPermissionDenied onDenied = NoOpPermissionDenied.instance;
                permissionHelper.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, openAction, onDenied);
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_backups)).setOnClickListener(new View.OnClickListener() {
            // Same permission flow as the backups-control row, but the action calls runBackup and
            // NoOpPermissionDeniedBackup is the other callback.
            public final void onClick(View view) {
                final class StartBackupAction extends Lambda<Unit> implements Function0<Unit> {
                    StartBackupAction() {
                        super(0);
                    }

                    @Override
                    public Unit invoke() {
                        startBackup();
                        return Unit.INSTANCE;
                    }

                    public final void startBackup() {
                        SettingsFragment.this.runBackup();
                    }
                }

                PermissionHelper permissionHelper = PermissionHelper.instance;
                Context context = SettingsFragment.this.getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                StartBackupAction startAction = new StartBackupAction();
                NoOpPermissionDeniedBackup onDenied = NoOpPermissionDeniedBackup.instance;
                permissionHelper.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, startAction, onDenied);
            }
        });

        ((LinearLayout) findViewCached(R.id.layout_backups_explain)).setOnClickListener(new View.OnClickListener() {
            // Unlike the two rows above, this row asks for no storage permission before opening
            // its screen.
            public final void onClick(View view) {
                BackupsExplainActivity.Companion companion = BackupsExplainActivity.Companion;
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                companion.start(activity);
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_password_protect)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // The stored flag picks the branch. True opens PasswordEnableActivity; false only
                // shows a toast asking the user to share the app. The flag becomes true through
                // the share row and onResume.
                if (CountdownRepository.instance.getPasswordProtectPermission()) {
                    PasswordEnableActivity.Companion companion = PasswordEnableActivity.Companion;
                    FragmentActivity activity = SettingsFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    companion.start(activity);
                    return;
                }
                // A missing activity is tolerated here: the toast is skipped instead of throwing.
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity != null) {
                    String string = SettingsFragment.this.getString(com.sgzjl.asd.R.string.share_app_unlock_password_protection);
                    Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.share…lock_password_protection)");
                    ToastUtil.showToast(activity, string);
                }
            }
        });
        findViewCached(R.id.layout_share).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                ShareHelper shareHelper = ShareHelper.instance;
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                shareHelper.shareApk(activity);
                // The flag is set as soon as shareApk returns, so the next onResume grants
                // password protection. Whether a share actually completed is not checked.
                SettingsFragment.this.setPendingPasswordCheck(true);
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_appreciate)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Starts AppreciateActivity with a plain explicit Intent instead of a companion
                // starter like the neighbouring rows use.
                activity.startActivity(new Intent(activity, AppreciateActivity.class));
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_faq)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                FAQActivity.Companion companion = FAQActivity.Companion;
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                companion.start(activity);
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_remind)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                RemindSettingActivity.Companion companion = RemindSettingActivity.Companion;
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                companion.start(activity);
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_grade)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // openMarket handles a missing market app itself, so this listener adds no checks.
                SettingsFragment.this.openMarket();
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_language)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                LanguageActivity.Companion companion = LanguageActivity.Companion;
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                companion.start(activity);
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_aboutus)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                AboutUsActivity.Companion companion = AboutUsActivity.Companion;
                FragmentActivity activity = SettingsFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                companion.start(activity);
            }
        });
        ((LinearLayout) findViewCached(R.id.layout_check_app_version)).setOnClickListener(CheckUpgradeClickListener.INSTANCE);
        ((LinearLayout) findViewCached(R.id.layout_privacy)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // getContext() is passed as is, even when null. The page title is the app_name
                // string followed by a fixed suffix, so it follows the app's localized name.
                WebViewActivity.start(SettingsFragment.this.getContext(), "http://app-docs.example/hybrid/html/privacy.html",
                        SettingsFragment.this.getString(com.sgzjl.asd.R.string.app_name) + "隐私政策");
            }
        });

        ((LinearLayout) findViewCached(R.id.layout_about_user)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // Same as the privacy row, but with the agreement page and its own title suffix.
                WebViewActivity.start(SettingsFragment.this.getContext(), "http://app-docs.example/hybrid/html/agreement.html",
                        SettingsFragment.this.getString(com.sgzjl.asd.R.string.app_name) + "APP服务协议");
            }
        });
    }

    @Override
    public int getLayoutRes() {
        // Every id that initViews looks up must exist in this layout. Otherwise findViewCached
        // returns null for that id and the cast-and-call on it throws.
        return com.sgzjl.asd.R.layout.fragment_main_setting;
    }

    /**
     * Shows a waiting toast before the thread starts, then runs DataBackup on a new thread so the
     * backup does not block the main thread. Results come back through the two callbacks declared
     * below.
     */
    private final void runBackup() {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            String string = this.getString(com.sgzjl.asd.R.string.backup_waiting);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.backup_waiting)");
            ToastUtil.showToast(activity, string);
        }
        // No reference to the thread is kept, so it runs to the end even if the fragment goes
        // away. That is why both callbacks check getActivity() again before touching the UI.
        new Thread(new Runnable() {

            public final void run() {
                final class BackupSuccessCallback extends Lambda<Unit> implements Function1<String, Unit> {
                    BackupSuccessCallback() {
                        super(1);
                    }

                    @Override
                    public Unit invoke(String obj) {
                        onResult(obj);
                        return Unit.INSTANCE;
                    }

                    /**
                     * A null path throws from checkParameterIsNotNull. Otherwise the dialog is
                     * posted with runOnUiThread, because the callback may run on the backup
                     * thread. If the activity is already gone, the result is dropped.
                     */
                    public final void onResult(String path) {
                        Intrinsics.checkParameterIsNotNull(path, "it");
                        Activity activity = SettingsFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public final void run() {
                                    SettingsFragment.this.showBackupResult(path);
                                }
                            });
                        }
                    }
                }

                final class BackupErrorCallback extends Lambda<Unit> implements Function1<String, Unit> {
                    BackupErrorCallback() {
                        super(1);
                    }

                    @Override
                    public Unit invoke(String obj) {
                        onError(obj);
                        return Unit.INSTANCE;
                    }

                    /**
                     * The error text is shown to the user as it is, with no resource lookup.
                     */
                    public final void onError(String message) {
                        Intrinsics.checkParameterIsNotNull(message, "it");
                        Activity activity = SettingsFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                public final void run() {
                                    // Read again because the fragment may detach after the
                                    // Runnable was posted; in that case the toast is skipped.
                                    FragmentActivity activity = SettingsFragment.this.getActivity();
                                    if (activity != null) {
                                        ToastUtil.showToast(activity, message);
                                    }
                                }
                            });
                        }
                    }
                }

                // mask 4: the third parameter takes its default value
                DataBackup.backupDefault(DataBackup.instance, new BackupSuccessCallback(), new BackupErrorCallback(), null, 4, null);
            }
        }).start();
    }

    /**
     * 打开应用市场评分
     */
    private final void openMarket() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("market://details?id=");
            Activity activity = this.getActivity();
            if (activity != null) {
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                builder.append(activity.getPackageName());
                String uriString = builder.toString();
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the market app open in its own task instead of on this activity's
                // back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Exception e) {
            // Any failure lands here, usually ActivityNotFoundException when no app handles market
            // URIs, and the user then sees no_app_market. A null activity inside the try also
            // lands here, and throwNpe below throws again, so a detached fragment still ends in
            // NullPointerException.
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                Toast.makeText(activity, this.getString(com.sgzjl.asd.R.string.no_app_market), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Builds and shows the success dialog, and needs an attached activity, or throwNpe throws. The
     * path is put into the message and also handed to ShareHelper by the positive button.
     */
    private final void showBackupResult(String path) {
        FragmentActivity ownerActivity = getActivity();
        if (ownerActivity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setTitle(this.getString(com.sgzjl.asd.R.string.backup_data_successful));

        Activity activity = this.getActivity();
        if (activity != null) {
            String string = activity.getString(com.sgzjl.asd.R.string.backup_successful_content);
            Intrinsics.checkExpressionValueIsNotNull(string, "activity!!.getString(R.s…ackup_successful_content)");
            // String.format fills the resource's placeholder with the path. For example, "Saved to
            // %s" with /x/data.bak gives "Saved to /x/data.bak". A resource with no placeholder
            // ignores the extra argument.
            String format = String.format(string, path);
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
            builder.setMessage(format);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int i) {
                    FragmentActivity activity = SettingsFragment.this.getActivity();
                    if (activity != null) {
                        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                        // Passes the same path to ShareHelper.shareFile so the backup file can be
                        // sent elsewhere. AlertDialog dismisses itself after either button.
                        ShareHelper.instance.shareFile(path, activity);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            };

            builder.setPositiveButton(getString(com.sgzjl.asd.R.string.send_to_save), onClickListener);
            // NoOpDialogClickListener does nothing, so Ok only closes the dialog through
            // AlertDialog's default dismiss.
            builder.setNegativeButton(getString(com.sgzjl.asd.R.string.Ok), NoOpDialogClickListener.instance);
            Activity currentActivity = getActivity();
            if (currentActivity != null) {
                Intrinsics.checkExpressionValueIsNotNull(currentActivity, "it");
                // The result arrives asynchronously, so the activity may be finishing by now.
                // Showing a dialog then can fail with a bad window token, so the dialog is
                // skipped.
                if (!currentActivity.isFinishing()) {
                    builder.show();
                }
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }

    }

    /**
     * Called by the share row's listener; onResume reads the flag and clears it.
     */
    public final void setPendingPasswordCheck(boolean z) {
        this.pendingPasswordCheck = z;
    }

    @Override
    public void onDestroyView() {
        // The base runs first, then the cache is emptied. This way ids looked up after the view is
        // recreated resolve against the new hierarchy instead of returning views from the
        // destroyed one.
        super.onDestroyView();
        unbindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back after sharing the app unlocks password protection
        if (this.pendingPasswordCheck) {
            // Cleared before the repository check, so one share is consumed by one resume. If
            // permission is already granted, nothing else happens and no toast is shown.
            this.pendingPasswordCheck = false;
            if (!CountdownRepository.instance.getPasswordProtectPermission()) {
                // Stores the grant in CountdownRepository; the password row reads the same value
                // on its next click.
                CountdownRepository.instance.setPasswordProtectPermission(true);
                Activity activity = this.getActivity();
                if (activity != null) {
                    String string = this.getString(com.sgzjl.asd.R.string.password_protection_unlocked);
                    Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.password_protection_unlocked)");
                    ToastUtil.showToast(activity, string);
                }
            }
        }
    }

    /**
     * Returns the view for id i and searches getView() only on a cache miss. It returns null,
     * without caching, while the fragment has no view. A null result from findViewById is stored
     * too, but get returns null for it, so the next call searches again.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        // i is autoboxed to an Integer key, so equal ids always reach the same entry.
        View view = (View) hashMap.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            hashMap.put(i, view);
        }
        return view;
    }
}
