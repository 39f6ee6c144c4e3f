/*
 * Lets the user bind a home-screen widget to one saved date. It reads the widget id from the
 * launching intent and loads the dates into a list off the main thread. On a tap it stores the
 * widget-to-date pairing, refreshes the widgets and returns the id with an OK result. The
 * cancelled result set while the layout is requested stands until a tap replaces it, and the load
 * subscription is cleared in onDestroy.
 */
package com.meldetro.countdown.ui.activity

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldetro.countdown.data.CountdownRepository
import com.meldetro.countdown.db.bean.DateBean
import com.meldetro.countdown.adapter.DateAdapter
import com.meldetro.countdown.base.BaseActivity
import com.meldetro.countdown.util.DayCountSorter
import com.meldetro.countdown.util.WidgetUpdater
import com.sgzjl.asd.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_appwidget_config.*

class AppwidgetConfigActivity : BaseActivity() {

    // Casts the adapter on every read, so it only works after initData has installed a
    // DateAdapter.
    private val chooseAdapter: DateAdapter
        get() = recyclerview.adapter as DateAdapter

    private val disposables = CompositeDisposable()

    var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
        private set

    override fun getLayoutId(): Int {
        // The widget is cancelled unless a date gets picked
        setResult(RESULT_CANCELED)
        return R.layout.activity_appwidget_config
    }

    override fun initView() {
        setupToolbar(toolbar, "选择需要显示的日期")
    }

    override fun initData() {
        intent.extras?.let {
            widgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // Without an id from the host there is no widget to configure, so the activity closes with
        // the cancelled result already set.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = DateAdapter()
        chooseAdapter.setOnItemClickListener { dateId ->
            CountdownRepository.instance.saveAppWidget(widgetId.toLong(), dateId)
            WidgetUpdater.instance.refreshAll()
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            setResult(RESULT_OK, resultValue)
            finish()
        }
        val disposable = Observable.create(DateListLoader)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<DateBean>> {
                    override fun accept(dates: List<DateBean>) {
                        chooseAdapter.replaceDates(dates)
                    }
                })
        disposables.add(disposable)
    }

    private object DateListLoader : ObservableOnSubscribe<List<DateBean>> {
        /**
         * Runs on the io scheduler: day counts are updated first, then the list is sorted, and
         * that same list object is emitted once before completing.
         */
        override fun subscribe(it: ObservableEmitter<List<DateBean>>) {
            val dates = CountdownRepository.instance.mainDates
            DayCountSorter.instance.updateDayCounts(dates)
            DayCountSorter.instance.sortByGapTime(dates)
            it.onNext(dates)
            it.onComplete()
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
