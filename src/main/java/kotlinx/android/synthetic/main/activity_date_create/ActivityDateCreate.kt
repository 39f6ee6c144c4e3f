/*
 * Extension properties on Activity that return the views of the date editing screen by id, with a
 * fresh findViewById on every read. The caller's import picks this package, which matters because
 * iv_return also exists in another layout package with the same Activity receiver.
 */
package kotlinx.android.synthetic.main.activity_date_create

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.sgzjl.asd.R

// The views of layout activity_date_create that DateCreateActivity uses, one lookup each.
val Activity.tv_title2: TextView get() = findViewById(R.id.tv_title2)
val Activity.iv_return: View get() = findViewById(R.id.iv_return)
val Activity.btn_delete: View get() = findViewById(R.id.btn_delete)
val Activity.layout_choose_date: View get() = findViewById(R.id.layout_choose_date)
val Activity.layout_choose_category: View get() = findViewById(R.id.layout_choose_category)
val Activity.layout_choose_repeat: View get() = findViewById(R.id.layout_choose_repeat)
val Activity.layout_remind_detail: View get() = findViewById(R.id.layout_remind_detail)
/**
 * The toggles are typed as CompoundButton, so callers can read or set isChecked and attach change
 * listeners whether the layout uses a Switch or a CheckBox.
 */
val Activity.sw_remind: CompoundButton get() = findViewById(R.id.sw_remind)
val Activity.sw_top: CompoundButton get() = findViewById(R.id.sw_top)
val Activity.sw_add_timeaxis: CompoundButton get() = findViewById(R.id.sw_add_timeaxis)
val Activity.sw_lunar: CompoundButton get() = findViewById(R.id.sw_lunar)
val Activity.sw_show_appwidget: CompoundButton get() = findViewById(R.id.sw_show_appwidget)
val Activity.tv_category_name: TextView get() = findViewById(R.id.tv_category_name)
val Activity.tv_repeat_name: TextView get() = findViewById(R.id.tv_repeat_name)
val Activity.tv_choose_time: TextView get() = findViewById(R.id.tv_choose_time)
val Activity.tv_choose_time_lunar: TextView get() = findViewById(R.id.tv_choose_time_lunar)
val Activity.tv_remind_time: TextView get() = findViewById(R.id.tv_remind_time)
/**
 * Typed as EditText, so callers get the entered text as an Editable and can edit it in place.
 */
val Activity.et_title: EditText get() = findViewById(R.id.et_title)
val Activity.et_desc: EditText get() = findViewById(R.id.et_desc)
