/*
 * Checks a backup round trip through the shared repository. A date with every field set is saved,
 * DataBackup writes an encrypted file, and the file is read back, decrypted with AesCipher and
 * parsed into a DataBackupBean. The store is then emptied and refilled from the bean with
 * importCategories and importDates. keys compares dates field by field without regard to order.
 */
package com.meldetro.countdown;

import static org.junit.Assert.*;

import android.os.Environment;

import com.google.gson.Gson;
import com.meldetro.countdown.bean.DataBackupBean;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.util.AesCipher;
import com.meldetro.countdown.util.DataBackup;
import com.meldetro.countdown.util.SdCardStorage;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBackupRuleTest {
    /**
     * Joins every compared field of a date into one string and sorts the strings, so lists match
     * regardless of row order and database ids are left out.
     */
    static List<String> keys(List<DateBean> dates) {
        List<String> keys = new ArrayList<>();
        for (DateBean d : dates) {
            keys.add(d.getTitle() + "|" + d.getDesc() + "|" + d.getTimeMill() + "|" + d.getCategory() + "|" + d.getRepeat() + "|"
                    + d.getTop() + "|" + d.getTimeAxis() + "|" + d.getCreateTimeMill() + "|" + d.isLunar() + "|"
                    + d.getAutoRemind() + "|" + d.getAutoRemindTime());
        }
        Collections.sort(keys);
        return keys;
    }

    // Restoring a backup into an emptied store gives back every field and category once; again adds nothing; a lunar flag alone makes a new date; a cut-off file decrypts to null.
    @Test
    public void writeAndRestore() {
        // Marks external storage as mounted so the backup can write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CountdownRepository repo = CountdownRepository.instance;
        repo.addCategory("Travel");
        DateBean moon = new DateBean();
        moon.setTitle("Moon festival");
        moon.setDesc("family");
        moon.setCategory("Travel");
        moon.setRepeat(3);
        moon.setLunar(true);
        moon.setTop(false);
        moon.setTimeAxis(false);
        moon.setAutoRemind(false);
        moon.setAutoRemindTime(30);
        // Fixed instants let the restored values be compared exactly.
        moon.setTimeMill(1_700_000_000_000L);
        moon.setCreateTimeMill(1_600_000_000_000L);
        moon.save();
        List<String> original = keys(LitePal.findAll(DateBean.class));
        int categories = repo.getCategories().size();
        String[] path = new String[1];
        // The first callback receives the written path, captured through an array because a lambda
        // can only assign into an effectively final holder; the second callback is ignored.
        DataBackup.instance.backup(p -> { path[0] = p; return Unit.INSTANCE; }, m -> Unit.INSTANCE, "backups_");
        String text = SdCardStorage.readFile("DocBackups", new File(path[0]).getName());
        DataBackupBean bean = new Gson().fromJson(AesCipher.decrypt(text), DataBackupBean.class);

        // Removes every date and the Travel category, so the import has to recreate both.
        for (DateBean d : LitePal.findAll(DateBean.class)) repo.deleteDate(d.getId());
        repo.deleteCategory(repo.getCategoriesByName("Travel").get(0));
        repo.importCategories(bean.getCategoryList());
        // importDates returns the dates it added, which here are all of them.
        assertEquals(original, keys(repo.importDates(bean.getDateList())));
        assertEquals(original, keys(LitePal.findAll(DateBean.class)));
        assertEquals(categories, repo.getCategories().size());
        // A second import adds no date and no category, so existing entries are recognized and
        // skipped.
        repo.importCategories(bean.getCategoryList());
        assertTrue(repo.importDates(bean.getDateList()).isEmpty());
        assertEquals(categories, repo.getCategories().size());
        assertEquals(original, keys(LitePal.findAll(DateBean.class)));
        moon.setLunar(false);
        // Changing only the lunar flag makes the date count as new, so the flag is part of the
        // duplicate test.
        assertEquals(1, repo.importDates(Collections.singletonList(moon)).size());

        // Dropping the last 8 characters makes decryption return null.
        assertNull(AesCipher.decrypt(text.substring(0, text.length() - 8)));
        // A file that does not exist decrypts to an empty string rather than null, unlike the
        // truncated text.
        assertEquals("", AesCipher.decrypt(SdCardStorage.readFile("DocBackups", "missing.docdb")));
    }
}
