/*
 * Drives the category editing screen under Robolectric against the shared repository singleton,
 * and checks both the rendered rows and what is stored. Each test reads rows through the Screens
 * helpers and acts through the add row, the per-row popup menu or a row click. Dialogs are
 * completed with ok, which fills the newest alert dialog's name field and presses its positive
 * button. homeFilter opens the screen with the very intent MainActivity starts, so a choice made
 * there flows back into the main countdown tab.
 */
package com.meldetro.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.Category;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.settings.fragment.DateComparators;
import com.meldetro.countdown.ui.activity.CategoryEditActivity;
import com.meldetro.countdown.ui.activity.MainActivity;
import com.meldetro.countdown.util.LanguagePreference;
import com.sgzjl.asd.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryEditTest {
    /**
     * One shared instance, so categories and dates created in one step stay visible to the next
     * step of the same test.
     */
    private final CountdownRepository repo = CountdownRepository.instance;

    /**
     * Lists names in the repository's own order, not the screen's, so a drag only shows up here
     * once the activity has persisted it.
     */
    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Category c : repo.getCategories()) names.add(c.getName());
        return names;
    }

    /** Types name into the latest dialog (if it has a name field), taps OK and returns the text it held before. */
    private static String ok(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.et_category_name);
        // Null when the dialog has no name field, as with the delete confirmation, so callers may
        // pass null and ignore the result.
        String before = field == null ? null : field.getText().toString();
        if (field != null) field.setText(name);
        // The dialog validates on this click; a refused name leaves it open, which is why the test
        // can call ok again without reopening it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return before;
    }

    // Localized list; add trimmed, empty and existing names refused; rename moves its dates; delete moves them to the default.
    @Test
    public void editCategories() {
        // setup() runs the lifecycle through resume, so the list is filled before rows are read.
        CategoryEditActivity act = Robolectric.buildActivity(CategoryEditActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.recyclerview);
        // The starting rows are kept to compare against once the added category is deleted again.
        List<String> shown = Screens.rows(rv, R.id.tv_category_name);
        assertEquals(Arrays.asList("Default", "Anniversary", "Birthday", "Work", "Life"), shown);

        act.findViewById(R.id.layout_add_category).performClick();
        // Only spaces, so the name trims to empty: a toast is shown, nothing is stored and the
        // dialog stays up for the next ok call.
        ok("   ");
        assertEquals(act.getString(R.string.category_name_empty), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are stripped before storing, and a new category is appended after all
        // existing ones.
        ok("  Trips ");
        assertEquals("Trips", storedNames().get(storedNames().size() - 1));
        act.findViewById(R.id.layout_add_category).performClick();
        // The duplicate check compares against the trimmed stored name, so "Trips" is refused.
        ok("Trips");
        assertEquals(act.getString(R.string.category_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A refused dialog is still showing and has to be closed by hand.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        List<String> rows = Screens.rows(rv, R.id.tv_category_name);
        assertEquals(shown.size() + 1, rows.size());
        assertEquals("Trips", rows.get(rows.size() - 1));

        DateBean trip = Screens.date("Trip", Screens.day(1), "Trips", 1);
        // Treats the child index as the row position, which holds only while every row is laid out
        // from the top; the last row is Trips.
        rv.getChildAt(rows.size() - 1).findViewById(R.id.iv_category_menu).performClick();
        Screens.clickPopupItem(0);
        // Popup item 0 opens a rename dialog prefilled with the current name, which ok returns
        // before typing the new one.
        assertEquals("Trips", ok("Travel"));
        assertTrue(repo.isCategoryExists("Travel") && !repo.isCategoryExists("Trips"));
        // Dates keep pointing at the category through a rename, since their stored category text
        // is updated too.
        assertEquals("Travel", repo.getDateById(trip.getId()).get(0).getCategory());

        // Rows are read again so the list's children are current after the rename before its menu
        // is used.
        Screens.rows(rv, R.id.tv_category_name);
        rv.getChildAt(rows.size() - 1).findViewById(R.id.iv_category_menu).performClick();
        Screens.clickPopupItem(1);
        // Popup item 1 asks for confirmation only; ok(null) presses OK without touching any field.
        ok(null);
        assertFalse(repo.isCategoryExists("Travel"));
        // The list is back to exactly the starting rows.
        assertEquals(shown, Screens.rows(rv, R.id.tv_category_name));
        // The first category is the default one, so the trip appearing there proves deletion moved
        // its date rather than dropping it.
        repo.setMainChooseCategory(repo.getCategories().get(0).getName());
        assertTrue(repo.getMainDates().stream().anyMatch(d -> d.getId() == trip.getId()));
    }

    // A dragged order is stored on pause; choosing a row returns its name to the caller.
    @Test
    public void dragThenChoose() {
        // The controller is kept so the test can drive pause itself.
        ActivityController<CategoryEditActivity> controller = Robolectric.buildActivity(CategoryEditActivity.class).setup();
        CategoryEditActivity act = controller.get();
        RecyclerView rv = act.findViewById(R.id.recyclerview);
        Screens.rows(rv, R.id.tv_category_name);
        List<String> expected = storedNames();
        // A drag from row 0 onto row 2 moves the first name to index 2, for example [A, B, C, D]
        // becomes [B, C, A, D].
        expected.add(2, expected.remove(0));
        // Calls the touch callback directly instead of simulating a drag gesture.
        act.touchCallback.onMove(rv, rv.getChildViewHolder(rv.getChildAt(0)), rv.getChildViewHolder(rv.getChildAt(2)));
        // The new order is written on pause, not on each move, so storedNames matches only after
        // this.
        controller.pause();
        assertEquals(expected, storedNames());

        Screens.rows(rv, R.id.tv_category_name);
        // Outside home mode a row click hands its name back to the caller and finishes.
        rv.getChildAt(1).performClick();
        assertEquals(CategoryEditActivity.Companion.getResultCodeChoose(), shadowOf(act).getResultCode());
        assertEquals(expected.get(1), shadowOf(act).getResultIntent().getStringExtra("categoryName"));
        assertTrue(act.isFinishing());
    }

    // In home mode a chosen category filters the countdown list; "all categories" shows every date again.
    @Test
    public void homeFilter() {
        // io work runs inline on the calling thread so lists load synchronously; reset in finally
        // so the global hook cannot leak into later tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            // Starts with no dates, so the list holds only the two created below.
            Screens.clearDates();
            Screens.date("Pay", Screens.day(1), "工作", 1);
            Screens.date("Gym", Screens.day(2), "生活", 2);
            // No delayed auto-remind dialog: its thread would outlive this test.
            LanguagePreference.preferences.edit().putString("AUTO_REMIND_LAST_VERSION", "5.0.0").commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screens.idle();
            View tab = CountdownTabsTest.tab(main, DateComparators.class);
            RecyclerView list = tab.findViewById(R.id.recyclerview);
            TextView button = tab.findViewById(R.id.btn_choose_category);
            button.performClick();
            // The started intent carries the home-choose flag and is reused for both activities
            // below.
            Intent home = shadowOf(main).getNextStartedActivity();

            CategoryEditActivity act = Robolectric.buildActivity(CategoryEditActivity.class, home).setup().get();
            // Home mode shows the extra all-categories row.
            assertEquals(View.VISIBLE, act.findViewById(R.id.layout_category).getVisibility());
            RecyclerView rv = act.findViewById(R.id.recyclerview);
            Screens.rows(rv, R.id.tv_category_name);
            // Finds the row by stored order, which relies on rows being shown in repository order.
            rv.getChildAt(storedNames().indexOf("工作")).performClick();
            // Drains posted work so the main tab reloads before its rows are read.
            Screens.idle();
            assertTrue(act.isFinishing());
            // Only the date in the chosen category is left, and the button shows that category's
            // localized label.
            assertEquals(Arrays.asList("Pay"), Screens.rows(list, R.id.tv_title));
            assertEquals("Work", button.getText().toString());

            act = Robolectric.buildActivity(CategoryEditActivity.class, home).setup().get();
            // Tapping the all-categories row removes the filter and brings back both dates.
            act.findViewById(R.id.layout_category).performClick();
            Screens.idle();
            assertEquals(Arrays.asList("Pay", "Gym"), Screens.rows(list, R.id.tv_title));
            assertEquals(main.getString(R.string.all_category), button.getText().toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
