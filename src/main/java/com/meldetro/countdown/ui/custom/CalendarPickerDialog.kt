/*
 * Shows a date-picker AlertDialog built around a CalendarView and keeps its header text in step
 * with the calendar's listener events. showDatePicker must run first: it inflates the layout,
 * binds the lateinit views, registers this object as all three listeners and moves the calendar to
 * the given time. Only then can a, b or c run, since each touches those views. curYear is shared
 * with the year button and follows the latest a or b event.
 */
package com.meldetro.countdown.ui.custom

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.meldetro.countdown.util.DateUtil
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.sgzjl.asd.R
import java.util.Calendar

/**
 * selectedTimeCallback receives the Long that DateUtil.parseDate returns on each a event; the two
 * buttons only dismiss, so they never call it.
 */
class CalendarPickerDialog(
    private val selectedTimeCallback: (Long) -> Unit
) : CalendarView.k, CalendarView.o, CalendarView.p {

    // Views
    lateinit var mTextMonthDay: TextView
    lateinit var mTextYear: TextView
    lateinit var mTextLunar: TextView
    lateinit var mTextCurrentDay: TextView
    lateinit var mTextCurrentTime: TextView
    lateinit var mTextChooseYear: TextView
    lateinit var mCalendarView: CalendarView
    lateinit var toolLayout: RelativeLayout
    lateinit var mCalendarLayout: CalendarLayout

    /**
     * Read by the year button; it stays zero until showDatePicker or an a or b event sets it.
     */
    private var curYear: Int = 0

    /**
     * calendar is force-unwrapped, so a null argument throws NullPointerException on the month-day
     * text, after the lunar and year views are already visible.
     */
    override fun a(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
        mTextLunar.visibility = View.VISIBLE
        mTextYear.visibility = View.VISIBLE
        mTextMonthDay.text = "${calendar!!.c()}月${calendar.a()}日"
        mTextYear.text = calendar.h().toString()
        mTextLunar.text = calendar.b()
        curYear = calendar.h()
        mTextCurrentTime.text = "${calendar.h()}年${calendar.c()}月"
        // This runs on every such event, so one dialog can invoke the callback many times.
        val timeMillis = DateUtil.parseDate(calendar.toString())
        selectedTimeCallback(timeMillis)
    }

    override fun b(calendar: com.haibin.calendarview.Calendar) {
        curYear = calendar.h()
        mTextCurrentTime.text = "${calendar.h()}年${calendar.c()}月"
    }

    override fun c(year: Int) {
        mTextCurrentTime.text = year.toString()
    }

    fun showDatePicker(mContext: Context, timeMillis: Long) {
        val builder = AlertDialog.Builder(mContext).apply {
            setPositiveButton(mContext.getString(R.string.select_date), PositiveDismissListener.instance)
            setNegativeButton(mContext.getString(R.string.cancel), NegativeDismissListener.instance)
        }
        val datePickerAlertDialog = builder.create()

        val view = View.inflate(mContext, R.layout.dialog_date_picker, null)
        mTextMonthDay = view.findViewById<View>(R.id.tv_month_day) as TextView
        mTextYear = view.findViewById<View>(R.id.tv_year) as TextView
        mTextLunar = view.findViewById<View>(R.id.tv_lunar) as TextView
        toolLayout = view.findViewById<View>(R.id.rl_tool) as RelativeLayout
        mCalendarView = view.findViewById<View>(R.id.calendarView) as CalendarView
        mTextCurrentDay = view.findViewById<View>(R.id.tv_current_day) as TextView
        mTextCurrentTime = view.findViewById<View>(R.id.tv_current_time) as TextView
        mTextChooseYear = view.findViewById<View>(R.id.tv_choose_year) as TextView

        mTextCurrentDay.setOnClickListener { mCalendarView.k() }
        // The lambda reads mCalendarLayout only when clicked, so assigning it further down works
        // as long as that happens before the dialog can be clicked.
        mTextChooseYear.setOnClickListener {
            if (!mCalendarLayout.l()) {
                mCalendarView.n(curYear)
            } else {
                mCalendarView.n(curYear)
                mTextCurrentTime.text = curYear.toString()
            }
        }

        mCalendarLayout = view.findViewById<View>(R.id.calendarLayout) as CalendarLayout
        mCalendarView.setOnDateSelectedListener(this)
        mCalendarView.setOnWeekPageSelectorListener(this)
        mCalendarView.setOnYearChangeListener(this)

        val calendar = DateUtil.getCalendar(timeMillis)
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so March comes back as 2 and is passed on as 3.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        mCalendarView.i(year, month, day)
        mTextYear.text = mCalendarView.curYear.toString()
        curYear = mCalendarView.curYear
        mTextMonthDay.text = "${mCalendarView.curMonth}月${mCalendarView.curDay}日"
        mTextLunar.text = "今日"

        datePickerAlertDialog.setView(view)
        datePickerAlertDialog.show()
    }
}
