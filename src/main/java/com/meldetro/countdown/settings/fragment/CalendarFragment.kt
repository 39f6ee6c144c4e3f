/*
 * Shows the stored timeline dates as one list grouped by year, with a loading page while data
 * loads and an empty page when nothing comes back. initViews registers a refresh receiver,
 * installs a DateAxisAdapter on the recycler view, wires the create button and starts the first
 * load. loadGroupedDates builds the grouped list on an io thread and hands it to the adapter on
 * the main thread. Both the load subscription and the receiver are released in onDestroyView.
 */
package com.meldetro.countdown.settings.fragment

import android.content.BroadcastReceiver
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldetro.countdown.R
import com.meldetro.countdown.broadcast.ListRefreshNotifier
import com.meldetro.countdown.data.CountdownRepository
import com.meldetro.countdown.db.bean.DateBean
import com.meldetro.countdown.adapter.DateAxisAdapter
import com.meldetro.countdown.base.BaseSettingsFragment
import com.meldetro.countdown.ui.activity.DateCreateActivity
import com.meldetro.countdown.util.DateUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CalendarFragment : BaseSettingsFragment() {
    /**
     * Holds every load subscription so onDestroyView can cancel results that would otherwise reach
     * the view after it is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set in initViews and handed back to ListRefreshNotifier.unregister in onDestroyView, so
     * initViews must run before the view is destroyed or the !! there throws.
     */
    private var loadingReceiver: BroadcastReceiver? = null

    override fun getLayoutRes(): Int =
        com.sgzjl.asd.R.layout.fragment_main_dateaxis

    override fun initViews() {
        // Each refresh broadcast reloads the list, but the loading page appears only when the
        // intent has extras with "loading" set to true, so a bare broadcast refreshes without the
        // loading page.
        loadingReceiver = ListRefreshNotifier.register(requireContext()) { _, intent ->
            val isLoading = if (intent != null && intent.getExtras() != null) intent.getBooleanExtra("loading", false) else false
            loadGroupedDates(isLoading)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = DateAxisAdapter()

        requireView().findViewById<Button>(R.id.btn_start_date).setOnClickListener {
            DateCreateActivity.Launcher.start(requireActivity())
        }
        // The first load always shows the loading page.
        loadGroupedDates(true)
    }

    override fun unbindViews() {
    }

    override fun onDestroyView() {
        // Cleared before super.onDestroyView so that no pending subscriber calls requireView once
        // the view is torn down.
        compositeDisposable.clear()
        ListRefreshNotifier.unregister(requireContext(), loadingReceiver!!)
        super.onDestroyView()
        unbindViews()
    }

    private fun showLoading() {
        requireView().findViewById<View>(R.id.layout_loading_page).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
    }

    private fun showDateList() {
        requireView().findViewById<View>(R.id.layout_loading_page).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
    }

    private fun loadGroupedDates(isShowLoadingPage: Boolean) {
        if (isShowLoadingPage) showLoading()
        // Emits exactly one list and then completes: grouping runs on Schedulers.io() and the
        // consumer runs on the main thread.
        Observable.create(ObservableOnSubscribe<List<Any>> { e ->
            e.onNext(buildGroupedDates())
            e.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { groupedDateAxisItemList ->
                    showDateList()
                    // showDateList has just made the recycler visible, so an empty result hides it
                    // again and shows the empty page instead.
                    if (groupedDateAxisItemList.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
                        requireView().findViewById<View>(R.id.layout_empty_page).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.layout_empty_page).visibility = View.GONE
                    }
                    (requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter as DateAxisAdapter).setData(groupedDateAxisItemList)
                }).apply { compositeDisposable.add(this) }
    }

    // Flattens the dates into a list of year headers, each followed by that year's dates
    private fun buildGroupedDates(): List<Any> {
        val filteredDates = CountdownRepository.instance.getTimeAxisDates()
        // A sorted map keeps the year keys ascending whatever order the repository returns, while
        // dates within one year keep their repository order.
        val yearGroupedDates = sortedMapOf<Int, MutableList<DateBean>>()
        val groupedDatesList = mutableListOf<Any>()
        filteredDates.forEach { date ->
            val year = DateUtil.getYear(date.timeMill)
            if (yearGroupedDates.containsKey(year)) {
                yearGroupedDates[year]?.add(date)
            } else {
                yearGroupedDates[year] = mutableListOf(date)
            }
        }
        // Example: dates A in 2024, B in 2023 and C in 2024 come out as [2023, B, 2024, A, C], so
        // the list mixes Int year items with DateBean rows.
        yearGroupedDates.entries.forEach {
            groupedDatesList.add(it.key)
            it.value.forEach { date -> groupedDatesList.add(date) }
        }
        return groupedDatesList
    }

}
