/*
 * Robolectric tests of backup and restore, driven through the real screens and DataBackup: a
 * manual backup from MainActivity, listing, restoring and deleting files in
 * BackupsControlActivity, and the automatic backup rule. Each test grants storage and calendar
 * permissions and runs io-scheduled work on the calling thread, then polls the main looper where
 * results arrive later. Backups are read from the DocBackups folder on external storage, decrypted
 * with AesCipher and parsed with Gson into DataBackupBean to compare them with the LitePal rows.
 * Restored reminders are checked through a calendar provider registered under
 * com.android.calendar.
 */
package com.meldetro.countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.meldetro.countdown.bean.DataBackupBean;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.AppConfigBean;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.ui.activity.BackupsControlActivity;
import com.meldetro.countdown.ui.activity.MainActivity;
import com.meldetro.countdown.util.AesCipher;
import com.meldetro.countdown.util.DataBackup;
import com.meldetro.countdown.util.LanguagePreference;
import com.sgzjl.asd.R;

import host.calendar.CalendarProviderStandIn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Before
    public void setUp() {
        // Replacing the io scheduler with trampoline makes work put on Schedulers.io run on the
        // calling thread, so its results are visible at once.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Storage and calendar permissions are granted up front so backup and restore can reach
        // the files and the calendar provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        LanguagePreference.preferences.edit().putString("AUTO_REMIND_LAST_VERSION", "5.0.0").commit();
    }

    @After
    public void tearDown() {
        // Removes the scheduler hook so later tests get the normal io scheduler.
        RxJavaPlugins.reset();
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and draining the main looper each time, so it waits
     * about 10 s at most; on timeout it returns quietly and the caller's assertions fail instead.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Now shifted by days in local time, keeping the current time of day; a negative count goes
     * back.
     */
    static long daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /**
     * Saves a date straight through LitePal in a fixed category, created now and falling the given
     * number of days from now.
     */
    static DateBean saveDate(String title, int days) {
        DateBean d = new DateBean();
        d.setTitle(title);
        d.setCategory("默认分类");
        d.setTimeMill(daysFromNow(days));
        d.setCreateTimeMill(daysFromNow(0));
        d.save();
        return d;
    }

    static List<String> titles(List<DateBean> dates) {
        List<String> list = new ArrayList<>();
        for (DateBean d : dates) list.add(d.getTitle());
        return list;
    }

    /**
     * A missing folder gives an empty array instead of null, so callers can always read length.
     */
    static File[] backups() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "DocBackups").listFiles();
        return files == null ? new File[0] : files;
    }

    // No SD card is refused with a toast; then the backup row writes an encrypted .docdb of every date, shows its path, shares it.
    @Test
    public void manualBackup() throws Exception {
        saveDate("Trip", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the tab that holds the backup row.
        main.findViewById(R.id.tab_4).performClick();
        String waiting = main.getString(R.string.backup_waiting);
        main.findViewById(R.id.layout_backups).performClick();
        // Waits past the waiting toast until the result toast appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null && !waiting.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有检测到SD卡，备份失败", ShadowToast.getTextOfLatestToast());
        // A refused backup must leave no file behind.
        assertEquals(0, backups().length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.layout_backups).performClick();
        // The result dialog is the sign that the file has been written.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        File[] files = backups();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("backups_.*\\.docdb"));
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // The title must not appear in the raw text, since the file is encrypted; decrypting and
        // parsing it must give the database titles in the same order.
        assertFalse(text.contains("Trip"));
        DataBackupBean bean = new Gson().fromJson(AesCipher.decrypt(text), DataBackupBean.class);
        List<String> stored = titles(LitePal.findAll(DateBean.class));
        assertTrue(stored.size() > 1 && stored.contains("Trip"));
        assertEquals(stored, titles(bean.getDateList()));
        assertEquals(CountdownRepository.instance.getCategories().size(), bean.getCategoryList().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(files[0].getPath()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share goes through a chooser whose EXTRA_INTENT carries the actual ACTION_SEND
        // intent.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream's path must end with the backup file's name.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(files[0].getName()));
    }

    /**
     * Measures and lays out the list at 1080x1920 so RecyclerView binds its rows; child i is then
     * the i-th visible row.
     */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /**
     * Presses the positive button of the latest alert, then drains the looper so the confirmed
     * action finishes.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Backups newest first; a bad file gives an error toast; restore imports what is missing once, with reminders; delete after confirm; switch stored.
    @Test
    public void backupManagement() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers CalendarProviderStandIn under com.android.calendar so the reminders written
        // during restore can be queried afterwards.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        BackupsControlActivity empty = Robolectric.buildActivity(BackupsControlActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_empty).getVisibility());
        // Dates 400 and 500 days ahead; their reminders are the only events the later query for
        // starts more than 300 days out should find.
        DateBean a = saveDate("Exam", 400), b = saveDate("Wedding", 500);
        int count = LitePal.findAll(DateBean.class).size();
        String[] path = new String[1];
        // Backs up directly and captures the written path; the message callback is ignored.
        DataBackup.instance.backup(p -> { path[0] = p; return Unit.INSTANCE; }, m -> Unit.INSTANCE, "backups_");
        File good = new File(path[0]), bad = new File(good.getParent(), "bad.docdb");
        Files.write(bad.toPath(), "not a backup".getBytes());
        // Dating the good file a day earlier than bad.docdb puts it second in the newest-first
        // list.
        good.setLastModified(daysFromNow(-1));
        // After this deletion both dates exist only in the backup, so the restore must bring them
        // back.
        CountdownRepository.instance.deleteDate(a.getId());
        CountdownRepository.instance.deleteDate(b.getId());

        BackupsControlActivity act = Robolectric.buildActivity(BackupsControlActivity.class).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.tv_empty).getVisibility());
        RecyclerView list = act.findViewById(R.id.recyclerview);
        assertEquals("bad.docdb", ((TextView) row(list, 0).findViewById(R.id.tv_filename)).getText().toString());
        assertEquals(good.getName(), ((TextView) row(list, 1).findViewById(R.id.tv_filename)).getText().toString());
        row(list, 0).findViewById(R.id.layout_item).performClick();
        confirm();
        assertEquals("恢复数据失败，文件数据异常", ShadowToast.getTextOfLatestToast());
        // A failed restore leaves the database unchanged: still two dates fewer than before.
        assertEquals(count - 2, LitePal.findAll(DateBean.class).size());
        row(list, 1).findViewById(R.id.layout_item).performClick();
        confirm();
        assertEquals("恢复数据成功", ShadowToast.getTextOfLatestToast());
        List<String> stored = titles(LitePal.findAll(DateBean.class));
        // The restore adds back the two missing dates without duplicating the dates still present,
        // so the count returns to its earlier value.
        assertEquals(count, stored.size());
        assertEquals(1, Collections.frequency(stored, "Exam"));
        assertEquals(1, Collections.frequency(stored, "Wedding"));
        // The first recorded broadcast is the list refresh action sent by ListRefreshNotifier.
        assertEquals("com.meldetro.countdown.action.REFRESH_LIST", shadowOf(act.getApplication()).getBroadcastIntents().get(0).getAction());
        try (Cursor c = act.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null,
                CalendarContract.Events.DTSTART + " > ?", new String[]{String.valueOf(daysFromNow(300))}, null)) {
            // Exactly two events start more than 300 days out, one for each restored date.
            assertEquals(2, c.getCount());
        }

        // Each pass removes row 0, so bad.docdb goes first, and the good file then moves up to row
        // 0.
        for (File f : new File[]{bad, good}) {
            row(list, 0).findViewById(R.id.iv_more).performClick();
            // The popup menu is the last window added; its first item deletes the file after
            // confirmation.
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(act.getSystemService(Context.WINDOW_SERVICE))).getViews();
            ListView menu = findList(windows.get(windows.size() - 1));
            menu.performItemClick(null, 0, 0);
            confirm();
            assertFalse(f.exists());
        }
        // With both files gone, the empty view shows again.
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_empty).getVisibility());
        ((View) act.findViewById(R.id.sw_auto_backups)).performClick();
        // Tapping the switch turns auto backup off, and the setting is stored.
        assertFalse(CountdownRepository.instance.getAppConfig().getAutoBackups());

        // A file that decrypts and parses but cannot be imported: the same error toast.
        Files.write(new File(good.getParent(), "broken.docdb").toPath(), AesCipher.encrypt("{\"dateList\":[],\"categoryList\":[null]}").getBytes());
        // A fresh activity is needed so its list picks up the new file.
        act = Robolectric.buildActivity(BackupsControlActivity.class).setup().get();
        row(act.findViewById(R.id.recyclerview), 0).findViewById(R.id.layout_item).performClick();
        confirm();
        assertEquals("恢复数据失败，文件数据异常", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the last auto backup time straight into the stored AppConfigBean row.
     */
    static void setLastAutoBackup(long time) {
        ContentValues values = new ContentValues();
        values.put("autoBackupsTimeMill", time);
        LitePal.update(AppConfigBean.class, values, CountdownRepository.instance.getAppConfig().getId());
    }

    // The first start records the time; exactly 3 days later nothing; past 3 days a new auto_backups_ file and time; off: nothing.
    @Test
    public void autoBackup() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The start has already stamped a time within the last day.
        long first = CountdownRepository.instance.getAppConfig().getAutoBackupsTimeMill();
        assertTrue(first > daysFromNow(-1) && first <= System.currentTimeMillis());
        // Exactly three days ago is not yet due, so no file appears.
        setLastAutoBackup(daysFromNow(-3));
        DataBackup.instance.autoBackupIfDue();
        assertEquals(0, backups().length);
        long before = System.currentTimeMillis();
        // Four days ago is due: one auto_backups_ file appears and the stored time is no earlier
        // than before.
        setLastAutoBackup(daysFromNow(-4));
        DataBackup.instance.autoBackupIfDue();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backups().length);
        assertTrue(backups()[0].getName().matches("auto_backups_.*\\.docdb"));
        assertTrue(CountdownRepository.instance.getAppConfig().getAutoBackupsTimeMill() >= before);
        // With auto backup off, even ten days overdue writes nothing, leaving the single file.
        CountdownRepository.instance.setAutoBackups(false);
        setLastAutoBackup(daysFromNow(-10));
        DataBackup.instance.autoBackupIfDue();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backups().length);
    }

    /**
     * Depth-first search for the first ListView in a view tree; returns null when there is none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
