/*
 * Drives the main countdown list: it loads the main dates, refreshes their day counts and sorts
 * them on an io thread, then shows them in a HomeAdapter with pinned dates in a banner header.
 * Refresh broadcasts, sort menu choices and the first setup all reload through loadData, which
 * also updates the category label and asks widgets to refresh. A one-time tips bar is inflated and
 * its height is animated open, then closed again on click. The nested DateComparator orders dates
 * by day count, placing non-negative counts ahead of negative ones.
 */
package com.meldetro.countdown.settings.fragment

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldetro.countdown.R
import com.meldetro.countdown.ToastUtil
import com.meldetro.countdown.broadcast.ListRefreshNotifier
import com.meldetro.countdown.constants.AppConstants
import com.meldetro.countdown.constants.AppConstants.SortType
import com.meldetro.countdown.data.CountdownRepository
import com.meldetro.countdown.db.bean.DateBean
import com.meldetro.countdown.adapter.HomeAdapter
import com.meldetro.countdown.base.BaseSettingsFragment
import com.meldetro.countdown.ui.activity.CategoryEditActivity
import com.meldetro.countdown.ui.activity.DateCreateActivity
import com.meldetro.countdown.util.DateUtil
import com.meldetro.countdown.util.DayCountSorter
import com.meldetro.countdown.util.DensityUtil
import com.meldetro.countdown.util.WidgetUpdater

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Comparator

class DateComparators : BaseSettingsFragment(), PopupMenu.OnMenuItemClickListener {

    /**
     * Holds the load subscriptions so that onDestroyView can drop any pending results before the
     * view goes away.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Registered in initViews and unregistered in onDestroyView; the !! there relies on initViews
     * having run first.
     */
    private var loadingReceiver: BroadcastReceiver? = null

    // The list adapter installed on the recycler view in initViews()
    private val countdownAdapter: HomeAdapter
        get() = requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter as HomeAdapter

    /**
     * Keeps only the dates whose top flag is set, in list order. A non-empty result adds the
     * banner header and passes it the dates, while an empty result clears the header, so
     * un-pinning the last date removes the banner.
     */
    private fun updateTopBanner(dates: List<DateBean>) {
        val topDates = mutableListOf<DateBean>().apply {
            dates.forEach { date ->
                if (date.top) {
                    add(date)
                }
            }
        }

        if (ToastUtil.isNotEmpty(topDates)) {
            setupBanner()
            countdownAdapter.setHeadDates(topDates)
        } else {
            countdownAdapter.clearHeader()
        }
    }

    private fun setupBanner() {
        countdownAdapter.addHeader(com.sgzjl.asd.R.layout.item_home_banner, requireActivity())
    }


    private fun updateCategoryButton() {
        // Uses the nullable view, so a call made after the view is destroyed does nothing instead
        // of throwing.
        view?.findViewById<TextView>(R.id.btn_choose_category)?.let {
            it.text = CountdownRepository.instance.getMainCategoryDisplayName(requireContext())
        }
    }

    private fun updateEmptyState(dateList: List<DateBean>) {
        // Called from the io-thread part of loadData, so the visibility change is posted to the UI
        // thread, and the nullable activity and view turn a late call into a no-op.
        activity?.runOnUiThread {
            if (dateList.isEmpty()) {
                view?.findViewById<RecyclerView>(R.id.recyclerview)?.visibility = View.GONE
                view?.findViewById<View>(R.id.layout_empty_page)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<RecyclerView>(R.id.recyclerview)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.layout_empty_page)?.visibility = View.GONE
            }
        }
    }

    override fun getLayoutRes(): Int =
        com.sgzjl.asd.R.layout.fragment_main_countdown


    private fun showLoadingPage() {
        requireView().findViewById<View>(R.id.layout_loading_page).visibility = View.VISIBLE
    }

    private fun hideLoadingPage() {
        requireView().findViewById<View>(R.id.layout_loading_page).visibility = View.GONE
    }

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.home_title).text = DateUtil.getTodayText(requireContext())
        // Each broadcast reloads the list, showing the loading page only when the intent's extras
        // carry "loading" as true.
        loadingReceiver = ListRefreshNotifier.register(requireContext()) { _, intent ->
            val isLoading = if (intent != null && intent.getExtras() != null) intent.getBooleanExtra("loading", false) else false
            loadData(isLoading)
        }

        requireView().findViewById<TextView>(R.id.btn_choose_category).setOnClickListener {
            // The category label itself is refreshed by updateCategoryButton on the next loadData.
            CategoryEditActivity.startForResult(requireActivity(), true)
        }
        requireView().findViewById<TextView>(R.id.iv_sort).setOnClickListener {
            showSortMenu()
        }
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerview)
        val layoutManager: RecyclerView.LayoutManager = linearLayoutManager
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = HomeAdapter()
        requireView().findViewById<Button>(R.id.btn_start_date).setOnClickListener {
            DateCreateActivity.Launcher.start(requireActivity())
        }
        // The first load always shows the loading page.
        loadData(true)
    }

    override fun unbindViews() {
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        ListRefreshNotifier.unregister(requireContext(), loadingReceiver!!)
        super.onDestroyView()
        unbindViews()
    }

    private fun loadData(isShowLoadingPage: Boolean) {
        if (isShowLoadingPage) showLoadingPage()
        // Runs on the calling thread before the async load starts, so the label changes even if
        // the load is later cancelled.
        updateCategoryButton()
        Observable.create(ObservableOnSubscribe<List<DateBean>> { e ->
            val dateList = CountdownRepository.instance.getMainDates()
            // The empty or list state is set here from the unsorted list, before the consumer
            // runs; the loading page is hidden only later in the consumer.
            updateEmptyState(dateList)
            // Day counts are refreshed before the gap-time sort so that the sort sees current
            // values, and the list emitted below is the same dateList object.
            DayCountSorter.instance.updateDayCounts(dateList)
            DayCountSorter.instance.sortByGapTime(dateList)
            e.onNext(dateList)
            e.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { dateList ->
                    countdownAdapter.replaceDates(dateList)
                    // Order in the consumer: replace rows, then rebuild the banner, then maybe
                    // show the tips, and hide the loading page last.
                    updateTopBanner(dateList)
                    showDefaultTips()
                    hideLoadingPage()
                }).apply { compositeDisposable.add(this) }
        // Widget refresh is requested right away on the calling thread, without waiting for the
        // async load to finish.
        WidgetUpdater.instance.refreshAll()
    }

    // Shows the default-tips bar once, expanding it and collapsing it again on click
    private fun showDefaultTips() {
        // Clearing AppConstants.isShowDefaultTips at once means later reloads skip this block
        // while the flag stays false, so the bar is inflated at most once.
        if (AppConstants.BackupFlag.instance.isEnabled() && AppConstants.isShowDefaultTips) {
            AppConstants.isShowDefaultTips = false
            // With attachToRoot set to true, inflate returns the container rather than the new
            // layout, hence the findViewById for the tips view.
            val tipsView = LayoutInflater.from(requireActivity())
                    .inflate(com.sgzjl.asd.R.layout.include_load_default_tips,
                            view?.findViewById<RelativeLayout>(R.id.layout_container), true)
                    .findViewById<View>(com.sgzjl.asd.R.id.layout_default_tips)
            // Expands from 0 to 45 dp converted to pixels; for example, a density of 2.0 gives a
            // target height of 90 px.
            animateViewHeight(tipsView, 0, DensityUtil.instance.dpToPx(45.0f, requireContext()))
            requireView().findViewById<LinearLayout>(R.id.layout_default_tips).setOnClickListener {
                // A click collapses the bar from 45 dp back to 0 height, but the view stays
                // attached to the container.
                animateViewHeight(tipsView, DensityUtil.instance.dpToPx(45.0f, requireContext()), 0)
            }
        }
    }


    /**
     * Each of the three known items stores its sort order first; any other id stores nothing.
     * Every click then reloads with the loading page, and the method returns false.
     */
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        when (menuItem?.itemId) {
            com.sgzjl.asd.R.id.menu_gap_time -> {
                CountdownRepository.instance.setMainSortOrder(SortType.SORT_GAP_TIME)
            }

            com.sgzjl.asd.R.id.menu_create_time -> {
                CountdownRepository.instance.setMainSortOrder(SortType.SORT_CREATE_TIME)
            }

            com.sgzjl.asd.R.id.menu_target_time -> {
                CountdownRepository.instance.setMainSortOrder(SortType.SORT_TARGET_TIME)
            }
        }
        loadData(true)
        return false
    }

    /**
     * Sorts non-negative day counts ascending first, then negative counts from closest to zero
     * outward. Example: counts [-5, 3, 0, -1] sort to [0, 3, -1, -5].
     */
    class DateComparator : Comparator<DateBean> {
        override fun compare(d1: DateBean, d2: DateBean): Int {
            val day1: Long = d1.dayCount
            val day2: Long = d2.dayCount
            if (day1 < 0 && day2 >= 0) return 1
            if (day1 >= 0 && day2 < 0) return -1
            // When both counts are negative, a larger count (nearer zero) comes first, and equal
            // negatives fall through to return 0.
            if (day1 < 0 && day2 < 0) {
                if (day1 < day2) return 1
                if (day1 > day2) return -1
            }
            return when {
                day1 > day2 -> 1
                day1 < day2 -> -1
                else -> 0
            }
        }
    }

    private fun showSortMenu() {
        PopupMenu(requireActivity(), requireView().findViewById<TextView>(R.id.iv_sort)).run {
            menuInflater.inflate(com.sgzjl.asd.R.menu.main_sort_pop, menu)
            setOnMenuItemClickListener(this@DateComparators)
            // The popup is shown only while the fragment is attached and its activity is not
            // finishing.
            activity?.let {
                if (!it.isFinishing) show()
            }
        }
    }

    /**
     * Animates over ValueAnimator's default duration, and the listener writes each frame's value
     * as the view's height in pixels.
     */
    private fun animateViewHeight(updatedView: View, startValue: Int, targetValue: Int) {
        ValueAnimator.ofInt(startValue, targetValue)
                .apply {
                    addUpdateListener(HeightUpdateListener(updatedView))
                    start()
                }
    }

    private class HeightUpdateListener(private val updatedView: View) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            updatedView.apply {
                // The params are assigned back through setLayoutParams, which requests a new
                // layout, because changing the height field alone does not resize the view on
                // screen.
                val layoutParams = layoutParams
                layoutParams.height = animation.animatedValue as Int
                setLayoutParams(layoutParams)
            }
        }
    }


}
