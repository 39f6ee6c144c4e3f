/*
 * Exports every stored date and category as one encrypted JSON file on external storage, either on
 * demand or automatically. autoBackupIfDue reads the app config and, when a backup is due, calls
 * scheduleBackup. scheduleBackup runs backup on an RxJava io thread with callbacks that do
 * nothing, then resets the stored auto-backup time on the main thread. That stored time is the
 * state shared by autoBackupIfDue and ResetAutoBackupConsumer.
 */
package com.meldetro.countdown.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.meldetro.countdown.bean.DataBackupBean;
import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.AppConfigBean;
import com.meldetro.countdown.db.bean.Category;
import com.meldetro.countdown.db.bean.DateBean;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.litepal.LitePal;

public final class DataBackup {
    public static final DataBackup instance = new DataBackup();

    private DataBackup() {
    }

    /**
     * The returned Disposable is not kept, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    private final void scheduleBackup() {
        Observable.create(AutoBackupEmitter.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResetAutoBackupConsumer.instance);
    }

    /**
     * A stored time of zero means no automatic backup has happened yet, so the first call only
     * records the current time. For example, if daysBetween reports 4, a backup is scheduled; if
     * it reports 3, nothing happens.
     */
    public final void autoBackupIfDue() {
        AppConfigBean appConfigBean = CountdownRepository.instance.getAppConfig();
        if (appConfigBean.getAutoBackups()) {
            long nowTimeMill = DateUtil.INSTANCE.now();
            long timeMill = appConfigBean.getAutoBackupsTimeMill();
            if (timeMill == 0L) {
                CountdownRepository.instance.updateAutoBackupsTime();
            } else if (DateUtil.INSTANCE.daysBetween(timeMill, nowTimeMill) > 3) {
                scheduleBackup();
            }
        }
    }

    /**
     * When the bit with value 4 is set in mask, fileNameHead is replaced with "backups_". The
     * marker argument is never read.
     */
    public static void backupDefault(DataBackup dataBackup, Function1 onDataBackupsSucc, Function1 showToast, String fileNameHead, int mask, Object marker) {
        if ((mask & 4) != 0)
            fileNameHead = "backups_";
        dataBackup.backup(onDataBackupsSucc, showToast, fileNameHead);
    }

    /**
     * Serializes all DateBean and Category rows with Gson and encrypts the JSON. The result is
     * written to a file named head plus yyyy-MM-dd-HHmmssSSS plus ".docdb". showToast gets a
     * message for each outcome, and onDataBackupsSucc is called only on success, with the full
     * path.
     */
    public final void backup(Function1<? super String, Unit> onDataBackupsSucc, Function1<? super String, Unit> showToast, String fileNameHead) {
        String msg;
        //都从数据库遍历出来
        List<DateBean> dateList = LitePal.findAll(DateBean.class);
        List<Category> categoryList = LitePal.findAll(Category.class);
        DataBackupBean dataBackupBean = new DataBackupBean(dateList, categoryList);
        //加密
        String json = new Gson().toJson(dataBackupBean);
        String encrypted = AesCipher.encrypt(json);
        long timeMillis = DateUtil.INSTANCE.now();
        String fileName = fileNameHead + new SimpleDateFormat("yyyy-MM-dd-HHmmssSSS").format(timeMillis) + ".docdb";
        if (SdCardStorage.isSdCardMounted()) {
            //写入文件
            int result = SdCardStorage.writeFile(AppConstants.instance.getBackupDirName(), encrypted, fileName);
            // writeFile returns only 0 or 1, so the default branch, which returns without any
            // toast, is not reached with it.
            switch (result) {
                case 0:
                    msg = "文件备份失败，请检查是否有SD卡读写权限";
                    break;
                case 1:
                    // Built from the same storage root and folder that writeFile uses, so the
                    // reported path names the file that was written.
                    String path = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.instance.getBackupDirName() + "/" + fileName;
                    onDataBackupsSucc.invoke(path);
                    msg = "文件备份成功！已保存至" + path;
                    break;
                default:
                    return;
            }
        } else {
            msg = "没有检测到SD卡，备份失败";
        }
        showToast.invoke(msg);
    }

    /**
     * Runs on the io scheduler. It performs the backup with the "auto_backups_" prefix, then emits
     * one value so that the consumer resets the timer; the emitted value itself is ignored. The
     * emission follows backup even when writing failed, because backup reports failure only
     * through the toast callback, which does nothing here.
     */
    static final class AutoBackupEmitter<T> implements ObservableOnSubscribe<Object> {
        public static final AutoBackupEmitter instance = new AutoBackupEmitter();

        @Override
        public final void subscribe(ObservableEmitter<Object> emitter) {
            DataBackup.instance.backup(AutoBackupEmitter.IgnoreSuccessCallback.instance, AutoBackupEmitter.IgnoreToastCallback.instance, "auto_backups_");
            emitter.onNext(0);
            emitter.onComplete();
        }

        /**
         * No-op success callback, so an automatic backup reports no path.
         */
        static final class IgnoreSuccessCallback extends Lambda<Unit> implements Function1<String, Unit> {
            public static final IgnoreSuccessCallback instance = new IgnoreSuccessCallback();

            IgnoreSuccessCallback() {
                super(1);
            }

            @Override
            public Unit invoke(String it) {
                consume(it);
                return Unit.INSTANCE;
            }

            public final void consume(String it) {
                // 自动备份时不处理成功回调
            }
        }

        /**
         * No-op message callback, so an automatic backup shows nothing.
         */
        static final class IgnoreToastCallback extends Lambda<Unit> implements Function1<String, Unit> {
            public static final IgnoreToastCallback instance = new IgnoreToastCallback();

            IgnoreToastCallback() {
                super(1);
            }

            @Override
            public Unit invoke(String it) {
                consume(it);
                return Unit.INSTANCE;
            }

            public final void consume(String it) {
                // 自动备份时不弹出提示
            }
        }

    }

    /**
     * Runs on the main thread after the emission. Storing the current time starts the three-day
     * interval over.
     */
    static final class ResetAutoBackupConsumer<T> implements Consumer<Object> {
        public static final ResetAutoBackupConsumer instance = new ResetAutoBackupConsumer();

        @Override
        public final void accept(Object obj) {
            CountdownRepository.instance.updateAutoBackupsTime();
        }
    }

}
