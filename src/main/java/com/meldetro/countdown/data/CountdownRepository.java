/*
 * Keeps the countdown app's local data in LitePal tables: the settings row (AppConfigBean),
 * categories, dated entries (DateBean), password users and home-screen widget links, all reached
 * through the single shared instance. Every settings setter patches the one AppConfigBean row
 * found through getAppConfig(), which creates that row if it is missing. Dates point to their
 * category by name, not by id, so renaming or deleting a category also rewrites the matching
 * DateBean rows. On first run, initDefaultCategories seeds the default categories and then imports
 * bundled encrypted sample data. That import runs importFirstLoadData, then importBackup, then
 * importCategories before importDates, and both import steps skip records that already exist.
 */
package com.meldetro.countdown.data;

import android.content.ContentValues;
import android.content.Context;

import com.meldetro.countdown.bean.DataBackupBean;
import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.constants.AppConstants.SortType;
import com.meldetro.countdown.db.bean.AppConfigBean;
import com.meldetro.countdown.db.bean.AppWidget;
import com.meldetro.countdown.db.bean.Category;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.db.bean.User;
import com.meldetro.countdown.settings.fragment.DateComparators;
import com.meldetro.countdown.util.AesCipher;
import com.meldetro.countdown.util.DateUtil;
import com.meldetro.countdown.util.DayCountSorter;
import com.meldetro.countdown.util.LabelLocalizer;
import com.meldetro.countdown.util.Md5Util;
import com.meldetro.countdown.ToastUtil;
import com.google.gson.Gson;
import com.sgzjl.asd.R;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.Okio;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

/**
 * Stateless wrapper over LitePal's static API, so every method reads or writes the database
 * directly and nothing is cached between calls.
 */
public final class CountdownRepository {
    /**
     * The only instance, since the constructor is private; callers reach every method through this
     * field.
     */
    public static final CountdownRepository instance = new CountdownRepository();
    /**
     * Positions 1 to 5 are given in this order by initDefaultCategories. The first name is also
     * the first-run marker, the target for dates of a deleted category, and the row looked up for
     * the all-categories sentinel.
     */
    private static final String[] defaultCategoryNames = {"默认分类", "纪念日", "生日", "工作", "生活"};

    private CountdownRepository() {}

    // Reads the bundled encrypted sample data and imports it.
    private final void importFirstLoadData(Context context) {
        // Try-with-resources closes the raw resource stream on every path. Any exception from
        // reading, decrypting or parsing is printed and swallowed, so first launch continues with
        // only the default categories.
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.first_load)) {
            Buffer buffer = new Buffer();
            Intrinsics.checkExpressionValueIsNotNull(inputStream, "inputStream");
            // A single read call moves at most 4096 bytes from the stream into the buffer before
            // the buffer is decoded as UTF-8.
            Okio.source(inputStream).read(buffer, 4096L);
            // The decrypted text is Gson JSON for a DataBackupBean; a null or empty result skips
            // the import entirely.
            String json = AesCipher.decrypt(buffer.readUtf8());
            if (!(json == null || json.length() == 0)) {
                DataBackupBean dataBackupBean = new Gson().fromJson(json, DataBackupBean.class);
                Intrinsics.checkExpressionValueIsNotNull(dataBackupBean, "dataBackupBean");
                importBackup(dataBackupBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Categories are stored before dates so the category names carried by imported dates match
     * rows that already exist.
     */
    private final void importBackup(DataBackupBean dataBackupBean) {
        List<DateBean> dateList = dataBackupBean.getDateList();
        List<Category> categoryList = dataBackupBean.getCategoryList();
        importCategories(categoryList);
        importDates(dateList);
    }

    /**
     * Upsert keyed on appWidgetId: if a row exists, the first match gets the new dateId; otherwise
     * a new AppWidget row is inserted.
     */
    public final void saveAppWidget(long appWidgetId, long dateId) {
        List<AppWidget> find = LitePal.where("appWidgetId = ?", String.valueOf(appWidgetId)).find(AppWidget.class);
        if (ToastUtil.isNotEmpty(find)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("appWidgetId", Long.valueOf(appWidgetId));
            contentValues.put("dateId", Long.valueOf(dateId));
            LitePal.update(AppWidget.class, contentValues, find.get(0).getId());
            return;
        }
        AppWidget appWidget = new AppWidget();
        appWidget.setAppWidgetId(appWidgetId);
        appWidget.setDateId(dateId);
        appWidget.save();
    }

    /**
     * Like the other config setters, this relies on getAppConfig() to supply an id, which creates
     * the settings row if it is absent, so the update always targets an existing row.
     */
    public final void setAutoBackups(boolean enable) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("autoBackups", Boolean.valueOf(enable));
        LitePal.update(AppConfigBean.class, contentValues, getAppConfig().getId());
    }

    public final void updateAutoBackupsTime() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("autoBackupsTimeMill", Long.valueOf(DateUtil.INSTANCE.now()));
        LitePal.update(AppConfigBean.class, contentValues, getAppConfig().getId());
    }

    public final void setPasswordProtectPermission(boolean enable) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("passwordProtectPermission", Boolean.valueOf(enable));
        LitePal.update(AppConfigBean.class, contentValues, getAppConfig().getId());
    }

    public final void setMainChooseCategory(String mainChooseCategoryName) {
        Intrinsics.checkParameterIsNotNull(mainChooseCategoryName, "mainChooseCategoryName");
        ContentValues contentValues = new ContentValues();
        contentValues.put("mainChooseCategoryName", mainChooseCategoryName);
        LitePal.update(AppConfigBean.class, contentValues, getAppConfig().getId());
    }

    public final void setMainSortOrder(AppConstants.SortType sortType) {
        Intrinsics.checkParameterIsNotNull(sortType, "sort");
        ContentValues contentValues = new ContentValues();
        contentValues.put("mainSortOrder", sortType.getKey());
        LitePal.update(AppConfigBean.class, contentValues, getAppConfig().getId());
    }

    /**
     * Only MD5 hashes of the two secrets are stored. With no User row, one is created; otherwise
     * the first row from getUsers() is updated, so a single user record is kept.
     */
    public final void savePasswordProtect(String textPassword, String patternPassword) {
        Intrinsics.checkParameterIsNotNull(textPassword, "textPassword");
        Intrinsics.checkParameterIsNotNull(patternPassword, "patternPassword");
        String md5 = Md5Util.md5(textPassword);
        String md52 = Md5Util.md5(patternPassword);
        List<User> users = getUsers();
        if (users.isEmpty()) {
            User user = new User();
            Intrinsics.checkExpressionValueIsNotNull(md5, "md51");
            user.setPasswordProtectText(md5);
            Intrinsics.checkExpressionValueIsNotNull(md52, "md52");
            user.setPasswordProtectPattern(md52);
            user.save();
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("passwordProtectText", md5);
        contentValues.put("PasswordProtectPattern", md52);
        LitePal.update(User.class, contentValues, users.get(0).getId());
    }

    public final void setPasswordProtectEnable(boolean enable) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("passwordProtectEnable", Boolean.valueOf(enable));
        LitePal.update(AppConfigBean.class, contentValues, getAppConfig().getId());
    }

    /**
     * The old name is read before the rename because DateBean rows hold the category name as text.
     * For example, renaming id 3 from "Work" to "Job" moves every date whose category is "Work" to
     * "Job". The id must exist, or get(0) throws.
     */
    public final void updateCategoryName(Category category) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        String oldName = LitePal.where("id = ?", String.valueOf(category.getId())).find(Category.class).get(0).getName();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", category.getName());
        LitePal.update(Category.class, contentValues, category.getId());
        ContentValues dateValues = new ContentValues();
        dateValues.put("category", category.getName());
        LitePal.updateAll(DateBean.class, dateValues, "category = ?", oldName);
    }

    /**
     * Each category's position becomes its list index, starting at 0. getCategories orders by
     * position, so the order of this list becomes the display order. The name is rewritten too,
     * from the in-memory object.
     */
    public final void updateCategoryPositions(List<Category> categoryList) {
        Intrinsics.checkParameterIsNotNull(categoryList, "categoryList");
        int size = categoryList.size();
        for (int i = 0; i < size; i++) {
            long id = categoryList.get(i).getId();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", categoryList.get(i).getName());
            contentValues.put("position", Integer.valueOf(i));
            LitePal.update(Category.class, contentValues, id);
        }
    }

    /**
     * Global switch for reminders; per-date reminders are read separately through
     * getAutoRemindDates.
     */
    public final void setAutoRemindEnable(boolean enable) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("autoRemindEnable", Boolean.valueOf(enable));
        LitePal.update(AppConfigBean.class, contentValues, getAppConfig().getId());
    }

    /**
     * Exact match on the stored name; the sentinel for all categories has no row, so it returns
     * false here.
     */
    public final boolean isCategoryExists(String categoryName) {
        Intrinsics.checkParameterIsNotNull(categoryName, "categoryName");
        return ToastUtil.isNotEmpty(LitePal.where("name = ?", categoryName).find(Category.class));
    }

    /**
     * Runs only when no row carries the first default name, so repeated calls do nothing after the
     * first. The backup flag is switched on before the categories and sample data are written.
     */
    public final void initDefaultCategories(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "mContext");
        String[] names = defaultCategoryNames;
        if (!ToastUtil.isNotEmpty(LitePal.where("name = ?", "默认分类").find(Category.class))) {
            AppConstants.BackupFlag.instance.setEnabled(true);
            ArrayList arrayList = new ArrayList();
            int length = names.length;
            for (int i = 0; i < length; i++) {
                Category category = new Category();
                category.setName(names[i]);
                category.setPosition(i + 1);
                arrayList.add(category);
            }
            LitePal.saveAll(arrayList);
            importFirstLoadData(context);
        }
    }

    /**
     * Appends after the highest-positioned category: with positions 1 to 5, the new one gets 6. At
     * least one category must exist, or the index size() - 1 is -1 and throws.
     */
    public final void addCategory(String categoryName) {
        Intrinsics.checkParameterIsNotNull(categoryName, "categoryName");
        List<Category> categories = getCategories();
        int position = categories.get(categories.size() - 1).getPosition();
        Category category = new Category();
        category.setName(categoryName);
        category.setPosition(position + 1);
        category.save();
    }

    /**
     * Dates in the removed category are moved to the first default category before its row is
     * deleted, so every date still names an existing category. Deleting the default category
     * itself leaves its dates pointing at a missing row.
     */
    public final void deleteCategory(Category category) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        ContentValues contentValues = new ContentValues();
        contentValues.put("category", "默认分类");
        LitePal.updateAll(DateBean.class, contentValues, "category = ?", category.getName());
        LitePal.delete(Category.class, category.getId());
    }

    /**
     * Removes only the DateBean row; AppWidget rows that hold this id are not touched here.
     */
    public final void deleteDate(long id) {
        LitePal.delete(DateBean.class, id);
    }

    /**
     * Boolean columns are stored as 0/1 integers in SQLite, hence the "1" argument.
     */
    public final List<DateBean> getAutoRemindDates() {
        List<DateBean> find = LitePal.where("autoRemind = ?", "1").find(DateBean.class);
        Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"autoRemin\u2026ind(DateBean::class.java)");
        return find;
    }

    /**
     * Yields one element when that date exists with reminders on, and an empty list when the date
     * is missing or its reminder is off.
     */
    public final List<DateBean> getAutoRemindDatesById(long id) {
        List<DateBean> find = LitePal.where("id = ? and autoRemind = ?", String.valueOf(id), "1").find(DateBean.class);
        Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"id = ? an\u2026ind(DateBean::class.java)");
        return find;
    }

    public final boolean isAutoRemindEnabled() {
        return LitePal.findFirst(AppConfigBean.class).getAutoRemindEnable();
    }

    public final List<Category> getCategories() {
        List<Category> find = LitePal.order("position").find(Category.class);
        Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.order(\"position\"\u2026ind(Category::class.java)");
        return find;
    }

    /**
     * Dates marked for the timeline, earliest target time first.
     */
    public final List<DateBean> getTimeAxisDates() {
        List<DateBean> find = LitePal.where("timeAxis = 1").order("timeMill").find(DateBean.class);
        Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"timeAxis \u2026ind(DateBean::class.java)");
        return find;
    }

    /**
     * Day counts are recomputed on the fetched list in place before it is sorted with
     * DateComparator, so the returned order reflects this call's computation.
     */
    public final List<DateBean> getAppWidgetDates() {
        List<DateBean> find = LitePal.where("showAppWidget = ?", "1").find(DateBean.class);
        DayCountSorter dayCountSorter = DayCountSorter.instance;
        Intrinsics.checkExpressionValueIsNotNull(find, "list");
        dayCountSorter.updateDayCounts(find);
        Collections.sort(find, new DateComparators.DateComparator());
        return find;
    }

    /**
     * Two independent choices: the all-categories sentinel drops the category filter, and the sort
     * type picks the ORDER BY. Target time sorts by timeMill ascending, create time by
     * createTimeMill ascending, and gap time adds no ORDER BY, so rows come back in database
     * order.
     */
    public final List<DateBean> getMainDates() {
        SortType mainSortOrder = getMainSortOrder();
        String mainChooseCategoryName = getAppConfig().getMainChooseCategoryName();
        if (Intrinsics.areEqual(mainChooseCategoryName, "全部分类")) {
            if (mainSortOrder == SortType.SORT_TARGET_TIME) {
                List<DateBean> find = LitePal.order("timeMill").find(DateBean.class);
                Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.order(\"timeMill\"\u2026ind(DateBean::class.java)");
                return find;
            } else if (mainSortOrder == SortType.SORT_CREATE_TIME) {
                List<DateBean> find = LitePal.order("createTimeMill").find(DateBean.class);
                Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.order(\"createTim\u2026ind(DateBean::class.java)");
                return find;
            } else {
                List<DateBean> findAll = LitePal.findAll(DateBean.class);
                Intrinsics.checkExpressionValueIsNotNull(findAll, "LitePal.findAll(DateBean::class.java)");
                return findAll;
            }
        } else if (mainSortOrder == SortType.SORT_TARGET_TIME) {
            List<DateBean> find = LitePal.where("category = ?", String.valueOf(mainChooseCategoryName)).order("timeMill").find(DateBean.class);
            Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"category \u2026ind(DateBean::class.java)");
            return find;
        } else if (mainSortOrder == SortType.SORT_CREATE_TIME) {
            List<DateBean> find = LitePal.where("category = ?", String.valueOf(mainChooseCategoryName)).order("createTimeMill").find(DateBean.class);
            Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"category \u2026ind(DateBean::class.java)");
            return find;
        } else {
            List<DateBean> find = LitePal.where("category = ?", String.valueOf(mainChooseCategoryName)).find(DateBean.class);
            Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"category \u2026ind(DateBean::class.java)");
            return find;
        }
    }

    public final List<User> getUsers() {
        List<User> findAll = LitePal.findAll(User.class);
        Intrinsics.checkExpressionValueIsNotNull(findAll, "LitePal.findAll(User::class.java)");
        return findAll;
    }

    /**
     * Creates and saves the settings row on first access, so callers always receive a persisted
     * row with an id. All lookups use findFirst, which treats the table as a single row.
     */
    public final AppConfigBean getAppConfig() {
        AppConfigBean appConfigBean = LitePal.findFirst(AppConfigBean.class);
        if (appConfigBean == null) {
            appConfigBean = new AppConfigBean();
            appConfigBean.setAppVersion("5.0.0");
            appConfigBean.save();
        }
        return appConfigBean;
    }

    /**
     * Fetches only that column and needs the settings row to exist, because get(0) throws on an
     * empty result.
     */
    public final boolean getPasswordProtectPermission() {
        return LitePal.select("passwordProtectPermission").find(AppConfigBean.class).get(0).getPasswordProtectPermission();
    }

    /**
     * The all-categories sentinel has no row of its own, so it resolves to the default category's
     * row instead.
     */
    public final List<Category> getCategoriesByName(String categoryName) {
        Intrinsics.checkParameterIsNotNull(categoryName, "categoryName");
        List<Category> find;
        if (Intrinsics.areEqual(categoryName, "全部分类")) {
            find = LitePal.where("name = ?", "默认分类").find(Category.class);
        } else {
            find = LitePal.where("name = ?", categoryName).find(Category.class);
        }
        Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"name = ?\"\u2026ind(Category::class.java)");
        return find;
    }

    public final List<DateBean> getDateById(long id) {
        List<DateBean> find = LitePal.where("id = ?", String.valueOf(id)).find(DateBean.class);
        Intrinsics.checkExpressionValueIsNotNull(find, "LitePal.where(\"id = ?\", \u2026ind(DateBean::class.java)");
        return find;
    }

    /**
     * Returns 0 when no widget mapping exists, so callers must treat 0 as no linked date.
     */
    public final long getAppWidgetDateId(String appWidgetId) {
        Intrinsics.checkParameterIsNotNull(appWidgetId, "appWidgetId");
        List<AppWidget> find = LitePal.where("appWidgetId = ?", appWidgetId).find(AppWidget.class);
        if (ToastUtil.isNotEmpty(find)) {
            return find.get(0).getDateId();
        }
        return 0;
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into it would also change
     * what initDefaultCategories seeds.
     */
    public final String[] getDefaultCategoryNames() {
        return defaultCategoryNames;
    }

    /**
     * A stored choice with no matching category row is reset to the all-categories sentinel, and
     * the localized "all" label is returned. The sentinel has no row either, so this branch also
     * runs, rewriting the same value, whenever the sentinel is already selected.
     */
    public final String getMainCategoryDisplayName(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String mainChooseCategoryName = getAppConfig().getMainChooseCategoryName();
        if (!isCategoryExists(mainChooseCategoryName)) {
            setMainChooseCategory("全部分类");
            String string = context.getString(R.string.all_category);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.all_category)");
            return string;
        }
        return LabelLocalizer.instance.localizeCategory(context, mainChooseCategoryName);
    }

    /**
     * Matches the stored key against each SortType's key. A missing settings row, a null key or an
     * unknown key all fall back to SORT_GAP_TIME.
     */
    public final SortType getMainSortOrder() {
        AppConfigBean appConfigBean = LitePal.findFirst(AppConfigBean.class);
        if (appConfigBean != null) {
            String mainSortOrder = appConfigBean.getMainSortOrder();
            if (Intrinsics.areEqual(mainSortOrder, SortType.SORT_TARGET_TIME.getKey())) {
                return SortType.SORT_TARGET_TIME;
            }
            if (Intrinsics.areEqual(mainSortOrder, SortType.SORT_CREATE_TIME.getKey())) {
                return SortType.SORT_CREATE_TIME;
            }
            if (Intrinsics.areEqual(mainSortOrder, SortType.SORT_GAP_TIME.getKey())) {
                return SortType.SORT_GAP_TIME;
            }
            return SortType.SORT_GAP_TIME;
        }
        return SortType.SORT_GAP_TIME;
    }

    /**
     * Skips names already in the database. New Category objects copy only name and position, so
     * each is inserted as a fresh row with its own id. Two entries with the same new name in one
     * list are both inserted, because the check runs only against stored rows.
     */
    public final void importCategories(List<Category> categoryList) {
        Intrinsics.checkParameterIsNotNull(categoryList, "categoryList");
        ArrayList arrayList = new ArrayList();
        for (Category category : categoryList) {
            if (!ToastUtil.isNotEmpty(LitePal.where("name = ?", category.getName()).find(Category.class))) {
                Category category2 = new Category();
                category2.setName(category.getName());
                category2.setPosition(category.getPosition());
                arrayList.add(category2);
            }
        }
        LitePal.saveAll(arrayList);
    }

    /**
     * A date counts as a duplicate only when all seven listed columns match, so differences in
     * top, timeAxis or reminder settings alone do not create a new row. The returned list holds
     * only the newly inserted dates and is empty when everything already exists or the input is
     * empty.
     */
    public final List<DateBean> importDates(List<DateBean> dateBeanList) {
        Intrinsics.checkParameterIsNotNull(dateBeanList, "dateBeanList");
        ArrayList arrayList = new ArrayList();
        for (DateBean dateBean : dateBeanList) {
            if (!ToastUtil.isNotEmpty(LitePal.where("title = ? and desc = ? and timeMill = ? and category = ? and repeat = ? and createTimeMill = ? and isLunar = ?", dateBean.getTitle(), dateBean.getDesc(), String.valueOf(dateBean.getTimeMill()), dateBean.getCategory(), String.valueOf(dateBean.getRepeat()), String.valueOf(dateBean.getCreateTimeMill()), dateBean.isLunar() ? "1" : "0").find(DateBean.class))) {
                DateBean dateBean2 = new DateBean();
                dateBean2.setTitle(dateBean.getTitle());
                dateBean2.setDesc(dateBean.getDesc());
                dateBean2.setTimeMill(dateBean.getTimeMill());
                dateBean2.setCategory(dateBean.getCategory());
                dateBean2.setRepeat(dateBean.getRepeat());
                dateBean2.setTop(dateBean.getTop());
                dateBean2.setTimeAxis(dateBean.getTimeAxis());
                dateBean2.setCreateTimeMill(dateBean.getCreateTimeMill());
                dateBean2.setLunar(dateBean.isLunar());
                dateBean2.setAutoRemind(dateBean.getAutoRemind());
                dateBean2.setAutoRemindTime(dateBean.getAutoRemindTime());
                arrayList.add(dateBean2);
            }
        }
        LitePal.saveAll(arrayList);
        return arrayList;
    }
}
