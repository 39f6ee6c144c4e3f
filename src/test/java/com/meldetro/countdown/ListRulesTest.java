/*
 * Checks list rules of the repository and DayCountSorter without any screen: day counts to each
 * date's next occurrence, gap-time ordering, main-list filtering by chosen category and sort
 * order, and category add and delete. setUp clears all dates so each test sees only what it
 * creates. bean builds unsaved dates at noon local time, and titles reduces a result to its titles
 * for comparison.
 */
package com.meldetro.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.meldetro.countdown.constants.AppConstants.SortType;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.Category;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.util.DayCountSorter;
import com.meldetro.countdown.util.LabelLocalizer;
import com.sgzjl.asd.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    private final CountdownRepository repo = CountdownRepository.instance;

    @Before
    public void setUp() {
        Screens.clearDates();
    }

    private static DateBean bean(String title, LocalDate day, int repeat) {
        DateBean b = new DateBean();
        b.setTitle(title);
        // Noon on the given local day keeps the instant well inside that day.
        b.setTimeMill(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        b.setRepeat(repeat);
        return b;
    }

    private static List<String> titles(List<DateBean> dates) {
        List<String> titles = new ArrayList<>();
        for (DateBean d : dates) titles.add(d.getTitle());
        return titles;
    }

    // DayCountSorter: counts to the next occurrence by repeat type; gap order puts coming dates ascending, then passed ones nearest first.
    @Test
    public void dayCountsAndGapOrder() {
        LocalDate today = LocalDate.now();
        int k = 1;
        while (today.plusDays(k).getDayOfMonth() > 28) k++;
        // As the expected counts show, repeat 1, 2 and 3 roll a date forward weekly, monthly and
        // yearly to its next occurrence, while repeat 0 keeps passed dates negative.
        List<DateBean> dates = new ArrayList<>(Arrays.asList(bean("past", today.minusDays(5), 0),
                bean("weekly", today.minusWeeks(5).plusDays(2), 1), bean("far", today.plusDays(40), 0),
                bean("yearly", today.plusDays(6).minusYears(4), 3), bean("today", today, 0),
                bean("monthly", today.plusDays(k).minusMonths(3), 2), bean("longAgo", today.minusDays(300), 0)));
        DayCountSorter.instance.updateDayCounts(dates);
        List<Long> counts = new ArrayList<>();
        for (DateBean d : dates) counts.add(d.getDayCount());
        // Weekly, five weeks back plus two days, lands 2 days ahead; yearly, four years back plus
        // six days, lands 6 ahead; monthly lands k ahead.
        assertEquals(Arrays.asList(-5L, 2L, 40L, 6L, 0L, (long) k, -300L), counts);

        List<String> unsorted = titles(dates);
        repo.setMainSortOrder(SortType.SORT_CREATE_TIME);
        DayCountSorter.instance.sortByGapTime(dates);
        // With create-time order chosen, sortByGapTime leaves the list as it was.
        assertEquals(unsorted, titles(dates));
        repo.setMainSortOrder(SortType.SORT_GAP_TIME);
        DayCountSorter.instance.sortByGapTime(dates);
        List<DateBean> expected = new ArrayList<>(dates);
        // Coming dates (count 0 or more) go first by count, then passed ones nearest first, for
        // example today 0, weekly 2, yearly 6, far 40, then past -5 and longAgo -300.
        expected.sort(Comparator.comparing((DateBean d) -> d.getDayCount() < 0).thenComparing(d -> Math.abs(d.getDayCount())));
        assertEquals(titles(expected), titles(dates));
        assertEquals("longAgo", titles(dates).get(6));
    }

    // Main dates by chosen category and sort order; an unknown chosen category falls back to all.
    @Test
    public void mainDatesByCategoryAndOrder() {
        Screens.date("b", Screens.ymd(2020, 1, 1), "Work", 300);
        Screens.date("a", Screens.ymd(2022, 1, 1), "Life", 100);
        Screens.date("c", Screens.ymd(2021, 1, 1), "Work", 200);
        repo.setMainChooseCategory("Work");
        repo.setMainSortOrder(SortType.SORT_TARGET_TIME);
        // Target-time order goes by date: b (2020) before c (2021); a is filtered out as Life.
        assertEquals(Arrays.asList("b", "c"), titles(repo.getMainDates()));
        repo.setMainSortOrder(SortType.SORT_CREATE_TIME);
        assertEquals(Arrays.asList("c", "b"), titles(repo.getMainDates()));
        repo.setMainChooseCategory("全部分类");
        // This stored name counts as all categories, so every date is listed.
        assertEquals(Arrays.asList("a", "c", "b"), titles(repo.getMainDates()));
        repo.setMainSortOrder(SortType.SORT_TARGET_TIME);
        assertEquals(Arrays.asList("b", "c", "a"), titles(repo.getMainDates()));

        Application app = RuntimeEnvironment.getApplication();
        repo.setMainChooseCategory("Gone");
        // An unknown chosen category is shown as all categories and lists all 3 dates.
        assertEquals(app.getString(R.string.all_category), repo.getMainCategoryDisplayName(app));
        assertEquals(3, repo.getMainDates().size());
    }

    // A new category goes last; deleting one moves only its dates to the default category.
    @Test
    public void categoryAddAndDelete() {
        Application app = RuntimeEnvironment.getApplication();
        List<Category> before = repo.getCategories();
        repo.addCategory("Trips");
        List<Category> after = repo.getCategories();
        Category trips = after.get(after.size() - 1);
        assertEquals("Trips", trips.getName());
        // The new position is one more than the previous last one.
        assertEquals(before.get(before.size() - 1).getPosition() + 1, trips.getPosition());

        DateBean x = Screens.date("x", Screens.day(1), "Trips", 1);
        DateBean y = Screens.date("y", Screens.day(2), "Work", 2);
        repo.deleteCategory(trips);
        assertFalse(repo.isCategoryExists("Trips"));
        // The deleted category's date now localizes to the default category label.
        assertEquals(app.getString(R.string.default_category),
                LabelLocalizer.instance.localizeCategory(app, repo.getDateById(x.getId()).get(0).getCategory()));
        // Dates in other categories keep their category.
        assertEquals("Work", repo.getDateById(y.getId()).get(0).getCategory());
        // The category table is back to its starting size.
        assertEquals(before.size(), LitePal.findAll(Category.class).size());
    }
}
