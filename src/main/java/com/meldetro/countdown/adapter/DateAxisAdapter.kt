/*
 * Renders a RecyclerView timeline from one flat list in which Int entries are year headers and
 * every other entry is treated as a DateBean. getItemViewType picks a layout resource id by
 * checking each entry's type. That same id decides what onCreateViewHolder inflates and which
 * branch onBindViewHolder runs. setData replaces the whole list and rebinds everything, and
 * tapping a content row opens DateCreateActivity for that entry's id.
 */
package com.meldetro.countdown.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldetro.countdown.db.bean.DateBean
import com.meldetro.countdown.base.BaseViewHolder
import com.meldetro.countdown.ui.activity.DateCreateActivity
import com.meldetro.countdown.util.DateUtil
import com.meldetro.countdown.util.LabelLocalizer
import com.meldetro.countdown.util.TextHighlighter
import com.sgzjl.asd.R

/**
 * Timeline list: year headers followed by their date entries.
 */
class DateAxisAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Display order is exactly list order, so callers must put each year header before its
     * entries; any entry that is not an Int is cast to DateBean when bound.
     */
    private val items: MutableList<Any> = mutableListOf()
    /**
     * The layout ids double as view-type values, so the inflated layout always matches the bind
     * branch without a separate mapping.
     */
    private val yearLayoutId = R.layout.item_main_dateaxis_year
    private val contentLayoutId = R.layout.item_main_dateaxis_content

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View?
        when (viewType) {
            yearLayoutId -> view = LayoutInflater.from(viewGroup.context).inflate(yearLayoutId, viewGroup, false)
            contentLayoutId -> view = LayoutInflater.from(viewGroup.context).inflate(contentLayoutId, viewGroup, false)
            else -> view = null
        }
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemView = holder.getItemView()
        val context = itemView.context

        when (holder.itemViewType) {
            yearLayoutId -> {
                // For example, header 2024 shows as "2024年" when the app language is Chinese and
                // as "2024" otherwise.
                val year = items[position].toString() + if (LabelLocalizer.instance.isChineseLanguage()) "年" else ""
                holder.setText(R.id.tv_year, year)
            }
            contentLayoutId -> {
                val data = items[position] as DateBean
                holder.setText(R.id.tv_date, DateUtil.formatMonthDay(data.timeMill))
                holder.setText(R.id.tv_title, data.title)
                holder.setText(R.id.tv_desc, data.desc)

                // Hiding rather than blanking the description stops a null or empty text from
                // leaving an empty gap in the row.
                holder.setVisibility(R.id.tv_desc, if (data.desc.isNullOrEmpty()) View.GONE else View.VISIBLE)

                holder.setOnClickListener(R.id.layout_content, DateAxisClickListener(holder, data))

                val days = DateUtil.daysBetween(data.timeMill, DateUtil.now())

                // A negative day difference hides the whole gap row instead of showing a negative
                // count.
                if (days < 0) {
                    holder.setVisible(R.id.layout_day_gap, false)
                } else {
                    holder.setVisible(R.id.layout_day_gap, true)

                    var title = context.resources.getString(R.string.time_line_content)
                    // The count fills the localized template, and the digits are then colored; for
                    // example 12 days colors the substring "12".
                    title = String.format(title, days)
                    val first = days.toString()
                    val signSpan = TextHighlighter.instance.highlightMatches(title, first, R.color.app_main_color2)

                    holder.setText(R.id.tv_days, signSpan)
                }
            }
        }
    }

    fun setData(data: List<Any>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Integers mark headers; everything else falls through to the content layout.
        if (items[position] is Int) {
            return yearLayoutId
        }
        return contentLayoutId
    }

    /**
     * Holds the holder and bean from bind time so the click opens the entry that was shown when
     * the row was bound.
     */
    private class DateAxisClickListener(
        private val holder: BaseViewHolder,
        private val bean: DateBean
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            DateCreateActivity.Launcher.start(holder.getItemView().context, true, bean.id)
        }
    }
}
