/*
 * Supplies pages for a header ViewPager that shows DateBean cards, backed by the item list of
 * BaseHeadPagerAdapter, which is filled once in init. With three or more entries, getCount reports
 * Int.MAX_VALUE and instantiateItem maps each position back with a modulo, so the pager cycles
 * endlessly; with fewer entries it pages normally. Each page is inflated fresh, styled by the sign
 * of dayCount, added to the container and returned as its own key, which isViewFromObject and
 * destroyItem depend on. Returning POSITION_NONE makes the pager rebuild every page on
 * notifyDataSetChanged.
 */
package com.meldetro.countdown.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldetro.countdown.DCApplication
import com.meldetro.countdown.constants.AppConstants.RepeatType
import com.meldetro.countdown.db.bean.DateBean
import com.meldetro.countdown.base.BaseHeadPagerAdapter
import com.meldetro.countdown.ui.activity.DateCreateActivity
import com.meldetro.countdown.util.DateUtil
import com.sgzjl.asd.R
import kotlin.math.abs

/**
 * Intro：Home page header cycle Adapter
 */
class HeadPagerAdapter(headList: List<DateBean>) : BaseHeadPagerAdapter() {

    /**
     * The base list is cleared before copying, so only the entries passed to the constructor are
     * shown.
     */
    init {
        getItems().clear()
        getItems().addAll(headList)
    }

    /**
     * This is the real entry count, unlike getCount, which can report the virtual looping size.
     */
    override fun getPageCount(): Int {
        return getItems().size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // if TopList size less than three, not scroll
        return if (getItems().size < 3) getItems().size else Int.MAX_VALUE
    }

    /**
     * Marking every page as changed forces new views after a data change instead of keeping stale
     * cards.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context

        // The view is inflated unattached, then added manually at the end, as instantiateItem must
        // add its page to the container itself.
        val rootView = LayoutInflater.from(container.context).inflate(R.layout.item_home_head, container, false)
        // The modulo maps a virtual position to an entry; for example, with 5 entries position 7
        // shows entry 2. An empty list gives a count of 0, so this line is not reached and the
        // modulo never divides by zero.
        val data = getItems()[position % getItems().size] as DateBean

        rootView.findViewById<TextView>(R.id.tv_title).text = data.title
        // An empty description is replaced by a placeholder string so the field is never blank.
        rootView.findViewById<TextView>(R.id.tv_desc).text =
            if (TextUtils.isEmpty(data.desc)) DCApplication.instance.getContext().getString(R.string.lazy_nothing_write) else data.desc

        // Lunar entries show a calendar prefix plus the lunar date; others show the long solar
        // date.
        rootView.findViewById<TextView>(R.id.tv_time).text =
            if (data.isLunar) DCApplication.instance.getContext().getString(R.string.chinese_calendar) + DateUtil.formatLunar(data.timeMill) else DateUtil.formatLongDate(
                data.timeMill
            )

        // A negative dayCount marks a past date: for example, -15 shows "15" in color5, with the
        // tv_old label and the unit visible.
        if (data.dayCount < 0) {
            rootView.findViewById<TextView>(R.id.tv_day).text = abs(data.dayCount).toString()
            rootView.findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(container.context, R.color.app_main_color5))
            rootView.findViewById<RelativeLayout>(R.id.layout_title)
                .setBackgroundColor(ContextCompat.getColor(container.context, R.color.app_main_color5))
            rootView.findViewById<TextView>(R.id.tv_old).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_unit).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_unit).setTextColor(ContextCompat.getColor(container.context, R.color.app_main_color5))
        } else if (data.dayCount == 0L) {
            rootView.findViewById<TextView>(R.id.tv_day).text = DCApplication.instance.getContext().getString(R.string.today)
            rootView.findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(container.context, R.color.app_main_color3))
            rootView.findViewById<RelativeLayout>(R.id.layout_title)
                .setBackgroundColor(ContextCompat.getColor(container.context, R.color.app_main_color3))
            rootView.findViewById<TextView>(R.id.tv_old).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.tv_unit).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_day).text = data.dayCount.toString()
            rootView.findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(container.context, R.color.app_main_color3))
            rootView.findViewById<RelativeLayout>(R.id.layout_title)
                .setBackgroundColor(ContextCompat.getColor(container.context, R.color.app_main_color3))
            rootView.findViewById<TextView>(R.id.tv_old).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.tv_unit).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_unit).setTextColor(ContextCompat.getColor(container.context, R.color.app_main_color3))
        }

        // A repeat value that matches none of the four RepeatType values leaves the label empty.
        val repeatStr = when (data.repeat) {
            RepeatType.REPEAT_NONE.value -> context.resources.getString(R.string.no_repeat)
            RepeatType.REPEAT_WEEK.value -> context.resources.getString(R.string.repeat_every_week)
            RepeatType.REPEAT_MONTH.value -> context.resources.getString(R.string.repeat_every_month)
            RepeatType.REPEAT_YEAR.value -> context.resources.getString(R.string.repeat_every_year)
            else -> ""
        }
        rootView.findViewById<TextView>(R.id.tv_repeat).text = repeatStr

        rootView.setOnClickListener(HeadClickListener(container, data))

        container.addView(rootView)
        return rootView
    }

    /**
     * Pages use their own root view as the key, so identity comparison is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Uses the pager container's context to launch the editor for this entry's id.
     */
    private class HeadClickListener(private val container: ViewGroup, private val bean: DateBean) : View.OnClickListener {
        override fun onClick(view: View) {
            DateCreateActivity.Launcher.start(container.context, true, bean.id)
        }
    }

}
