/*
 * Reminder settings screen with an auto remind switch and a row that deletes all reminders.
 * Tapping the switch on requests calendar write access from PermissionHelper, passing
 * ShowDialogAction, which opens a confirmation dialog whose positive button runs enableAutoRemind.
 * That sets the auto remind flag in CountdownRepository and calls RemindRepository on an RxJava io
 * thread; back on the main thread it checks the switch or, on error, clears the flag. Tapping the
 * switch off only clears the flag. A lazily built LoadingDialog covers the background work, and
 * the subscription is held in compositeDisposable until onDestroy disposes it.
 */
package com.meldetro.countdown.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.meldetro.countdown.R;
import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.reminder.RemindRepository;
import com.meldetro.countdown.ui.custom.LoadingDialog;
import com.meldetro.countdown.util.PermissionHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class RemindSettingActivity extends BaseActivity {
            public static final Companion Companion = new Companion(null);

            private HashMap viewCache;
            /**
             * Collects Rx subscriptions so onDestroy drops them in one call; once disposed, their
             * consumers no longer run.
             */
            private final CompositeDisposable compositeDisposable = new CompositeDisposable();
            /**
             * Holds the LoadingDialog until first use, built by ProgressDialogInitializer.
             */
            private final Lazy progressDialogLazy;

        public RemindSettingActivity() {
            final class ProgressDialogInitializer extends Lambda<LoadingDialog> implements Function0<LoadingDialog> {
                ProgressDialogInitializer() {
                    super(0);
                }

                @Override
                public final LoadingDialog invoke() {
                    return new LoadingDialog(RemindSettingActivity.this, false);
                }
            }
            // LazyKt.lazy defers the constructor call, so the dialog, which takes this activity as
            // its Context, is made only when getProgressDialog first runs.
            this.progressDialogLazy = LazyKt.lazy(new ProgressDialogInitializer());
        }

        // Adds the reminders in the background, then turns the auto remind switch on.
        private void enableAutoRemind() {
            // Shown before subscribing so it covers the whole background pass; both consumers
            // dismiss it.
            this.showProgressDialog();
            Disposable disposable = Observable.create(new ObservableOnSubscribe() {
                @Override
                public final void subscribe(ObservableEmitter it) {
                    // Runs off the main thread; the value sent next only signals completion to the
                    // main-thread handler below. The flag goes on first: the remind pass adds
                    // nothing while it is off.
                    CountdownRepository.instance.setAutoRemindEnable(true);
                    RemindRepository.remindWithDefault(RemindRepository.INSTANCE, RemindSettingActivity.this, null, 2, null);
                    it.onNext(0);
                    it.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public final void accept(Object o) {
                    // Runs on the main thread because of observeOn, so views can be changed here.
                    RemindSettingActivity.this.dismissProgressDialog();
                    SwitchCompat autoRemindSwitch = (SwitchCompat) RemindSettingActivity.this.findViewCached(R.id.sw_auto_remind);
                    // setChecked does not fire the switch's click listener, so this does not
                    // re-enter the tap handler.
                    autoRemindSwitch.setChecked(true);
                    Activity activity = RemindSettingActivity.this;
                    String string = activity.getString(com.sgzjl.asd.R.string.remind_add_successful);
                    ToastUtil.showToast(activity, string);
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable throwable) {
                    // The switch stays off, so the flag set above goes off again.
                    CountdownRepository.instance.setAutoRemindEnable(false);
                    // Dismissed on error as well, so the loading dialog does not stay up after a
                    // failed pass.
                    RemindSettingActivity.this.dismissProgressDialog();
                    ToastUtil.showToast(RemindSettingActivity.this, RemindSettingActivity.this.getString(com.sgzjl.asd.R.string.remind_add_failed));
                }
            });
            // Held in the composite so onDestroy disposes it together with the other subscriptions.
            this.compositeDisposable.add(disposable);
        }

        @Override
        protected void onDestroy() {
            // Disposed before super.onDestroy so a late result cannot dismiss the dialog or touch
            // the views of a destroyed activity.
            this.compositeDisposable.dispose();
            super.onDestroy();
        }

        private final LoadingDialog getProgressDialog() {
            return (LoadingDialog) this.progressDialogLazy.getValue();
        }

        private void dismissProgressDialog() {
            // getProgressDialog builds the dialog if it does not exist yet, so even this check
            // creates it on the first call.
            if (this.getProgressDialog().isShowing()) {
                this.getProgressDialog().dismiss();
            }
        }

        private void showDeleteDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(com.sgzjl.asd.R.string.delete_alert))
                    .setMessage(getString(com.sgzjl.asd.R.string.add_remind_tips));
            builder.setPositiveButton(getString(com.sgzjl.asd.R.string.confirm_to_delete),
                    new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Only the reminders are removed; the auto remind flag and the switch keep
                    // their state.
                    RemindRepository.INSTANCE.deleteAllReminds(RemindSettingActivity.this);
                    Activity activity = RemindSettingActivity.this;
                    String string = activity.getString(com.sgzjl.asd.R.string.delete_all_remind_tips);
                    ToastUtil.showToast(activity, string);
                }
            });
            builder.setNegativeButton(getString(com.sgzjl.asd.R.string.cancel), DeleteCancelListener.INSTANCE);
            // Not shown while the activity is finishing, when its window may already be going
            // away.
            if (!isFinishing()) {
                builder.show();
            }
        }

        private void showProgressDialog() {
            this.dismissProgressDialog();
            if (!isFinishing()) {
                this.getProgressDialog().show();
            }
        }

        private void showAutoRemindDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(com.sgzjl.asd.R.string.auto_remind))
                    .setMessage(getString(com.sgzjl.asd.R.string.open_auto_remind_content));
            builder.setPositiveButton(getString(com.sgzjl.asd.R.string.confirm_to_open),
                    new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Starts the background pass; the switch is checked only in that pass's
                    // success consumer.
                    RemindSettingActivity.this.enableAutoRemind();
                }
            });
            builder.setNegativeButton(getString(com.sgzjl.asd.R.string.cancel), AutoRemindCancelListener.INSTANCE);
            if (!isFinishing()) {
                builder.show();
            }
        }

        @Override
        public int getLayoutId() {
            return com.sgzjl.asd.R.layout.activity_remind_setting;
        }

                @Override
                public void initData() {
            SwitchCompat autoRemindSwitch = (SwitchCompat) this.findViewCached(R.id.sw_auto_remind);
            // Mirrors the stored flag; like any setChecked call, this does not reach the click
            // listener.
            autoRemindSwitch.setChecked(CountdownRepository.instance.getAppConfig().getAutoRemindEnable());
        }

                @Override
                public void initView() {
            String title = this.getString(com.sgzjl.asd.R.string.remind_setting);
            this.setTitle(title);
            ((ImageView) this.findViewCached(R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    RemindSettingActivity.this.finish();
                }
            });
            ((SwitchCompat) this.findViewCached(R.id.sw_auto_remind)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SwitchCompat autoRemindSwitch = (SwitchCompat) RemindSettingActivity.this.findViewCached(R.id.sw_auto_remind);
                    // SwitchCompat toggles itself before its click listener runs, so checked is
                    // the state the tap just produced: true means the user is turning auto remind
                    // on.
                    boolean checked = autoRemindSwitch.isChecked();
                    if (checked) {
                        // Wraps showAutoRemindDialog as a Kotlin Function0 so it can be handed to
                        // PermissionHelper.
                        final class ShowDialogAction extends Lambda<Unit> implements Function0<Unit> {
                            ShowDialogAction() {
                                super(0);
                            }

                            @Override
                            public Unit invoke() {
                                this.run();
                                return Unit.INSTANCE;
                            }

                            public final void run() {
                                RemindSettingActivity.this.showAutoRemindDialog();
                            }
                        }
                        // Requests WRITE_CALENDAR, passing ShowDialogAction first and the
                        // do-nothing NoOpAction second.
                        PermissionHelper.instance.requestPermissions(RemindSettingActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR}, new ShowDialogAction(), NoOpAction.INSTANCE);
                        // The switch only turns on once the reminders have been added.
                        SwitchCompat switchView = (SwitchCompat) RemindSettingActivity.this.findViewCached(R.id.sw_auto_remind);
                        switchView.setChecked(!checked);
                    } else {
                        // Turning off only clears the flag; this handler deletes no reminders,
                        // which the delete row does.
                        CountdownRepository.instance.setAutoRemindEnable(false);
                    }

                }
            });
            ((RelativeLayout) this.findViewCached(R.id.layout_delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    RemindSettingActivity.this.showDeleteDialog();
                }
            });
        }


    /**
     * Per-id view cache created on first use; a null lookup is stored but searched again on the
     * next call, since get returns null for it.
     */
    public View findViewCached(int id) {
            if (this.viewCache == null) {
                this.viewCache = new HashMap();
            }
            View view = (View) this.viewCache.get(id);

        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker is ignored; the static field passes null to reach the private constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Opens the screen with no extras; initData reads the switch state from
         * CountdownRepository.
         */
        public final void start(Context mContext) {
            Intent intent = new Intent(mContext, RemindSettingActivity.class);
            mContext.startActivity(intent);
        }
  }
}
