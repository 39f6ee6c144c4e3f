/*
 * Provides the screen for creating a new countdown date or editing a stored one, with the mode and
 * record id taken from the launch intent. The init methods fill the form and record a snapshot of
 * the starting values in the original fields. The pickers and dialogs then change the working
 * values selectedTime, repeatMode, remindMode and mChooseCategoryName, while the switches hold
 * their own state. Saving checks the title, then writes these values on an IO thread through
 * LitePal. Back on the main thread it schedules the reminder, refreshes the list and finishes. On
 * back press, the form is compared with the snapshot to decide whether to ask before discarding.
 */
package com.meldetro.countdown.ui.activity

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView

import com.meldetro.countdown.base.BaseActivity
import com.meldetro.countdown.data.CountdownRepository
import com.meldetro.countdown.db.bean.DateBean
import com.meldetro.countdown.broadcast.ListRefreshNotifier
import com.meldetro.countdown.ToastUtil
import com.meldetro.countdown.constants.AppConstants.RemindType
import com.meldetro.countdown.constants.AppConstants.RemindType.ON_TIME
import com.meldetro.countdown.constants.AppConstants.RepeatType
import com.meldetro.countdown.constants.AppConstants.RepeatType.REPEAT_MONTH
import com.meldetro.countdown.constants.AppConstants.RepeatType.REPEAT_NONE
import com.meldetro.countdown.constants.AppConstants.RepeatType.REPEAT_WEEK
import com.meldetro.countdown.constants.AppConstants.RepeatType.REPEAT_YEAR
import com.meldetro.countdown.reminder.RemindRepository
import com.meldetro.countdown.ToastUtil.showToast
import com.meldetro.countdown.ui.custom.CalendarPickerDialog
import com.meldetro.countdown.ui.custom.LoadingDialog
import com.meldetro.countdown.util.DateUtil
import com.meldetro.countdown.util.KeyboardUtils
import com.meldetro.countdown.util.LabelLocalizer
import com.meldetro.countdown.util.WidgetUpdater
import com.sgzjl.asd.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_date_create.*

import org.litepal.LitePal

/**
 * Handles each tappable row itself through onClick. The save label in the title bar also goes
 * through onClick.
 */
class DateCreateActivity : BaseActivity(), View.OnClickListener {

  /**
   * Comes from the INTENT_IS_EDIT extra. It selects the init path, the title text, whether the
   * delete button shows, and whether saving updates or inserts.
   */
  private var isEditMode = false
  /**
   * Holds the record being edited, or 0 in create mode. Update, delete and reminder scheduling all
   * use it. Other classes can read it, but only this class sets it.
   */
  var dateId: Long = 0
    private set
  /**
   * Is first assigned by initCreateMode or initEditMode. It is later replaced by a category-screen
   * result or by the fallback in onResume.
   */
  lateinit var mChooseCategoryName: String
  /**
   * Holds the chosen day, always normalized to midnight wherever it is set, so equality checks
   * against originalTimeMill compare days only.
   */
  private var selectedTime: Long = 0
  /**
   * Together with the fields below, forms a snapshot of the starting form state that
   * hasUnsavedChanges compares against. In create mode, title and description stay empty, so
   * typing anything counts as a change.
   */
  private var originalTitle: String = ""
  private var originalDesc: String = ""
  private var originalTimeMill: Long = 0
  private var originalCategory: String = ""
  private var originalRepeat: Int = 0
  private var originalTop: Boolean = false
  private var originalTimeAxis: Boolean = false
  private var originalIsLunar: Boolean = false
  private var originalShowAppWidget: Boolean = false
  private var originalAutoRemind: Boolean = false
  private val progressDialog by lazy { LoadingDialog(this, true) }
  private val disposables = CompositeDisposable()
  private var isFirstResume = true
  /**
   * Holds the natural height of the reminder detail row, measured once in initData. It is the end
   * or start value of the expand and collapse animations.
   */
  private var remindDetailHeight = 0
  private var repeatMode: RepeatType = REPEAT_NONE
  private var remindMode: RemindType = ON_TIME
  private var originalRemindMode: RemindType = ON_TIME

  override fun getLayoutId(): Int = R.layout.activity_date_create

  // Runs first (BaseActivity calls initView, then initData): the title and delete button need isEditMode.
  override fun initView() {
    // These extra keys must match the ones Launcher.start writes.
    isEditMode = intent.getBooleanExtra("INTENT_IS_EDIT", false)
    dateId = intent.getLongExtra("INTENT_DATE_ID", 0)
    if (isEditMode) {
      initEditMode()
    } else {
      initCreateMode()
    }
  }

  override fun initData() {
    setTitle(
      getString(if (isEditMode) R.string.edit_date else R.string.create_new_date)
    )
    // Reuses the second title-bar text view as the save button, which onClick routes to saveDate.
    tv_title2.visibility = View.VISIBLE
    tv_title2.text = getString(R.string.save)
    iv_return.setOnClickListener { onBackPressed() }
    btn_delete.visibility = if (isEditMode) View.VISIBLE else View.GONE
    layout_choose_date.setOnClickListener(this)
    layout_choose_category.setOnClickListener(this)
    layout_choose_repeat.setOnClickListener(this)
    tv_title2.setOnClickListener(this)
    layout_remind_detail.setOnClickListener(this)
    btn_delete.setOnClickListener(this)

    // Passing 0 for both specs means UNSPECIFIED mode, so the measured height is the row's full
    // content height. The row can be measured this way even while it is GONE.
    layout_remind_detail.measure(0, 0)
    remindDetailHeight = layout_remind_detail.measuredHeight

    // Is registered after initView has already set the switch from the record, so loading a stored
    // value does not trigger an animation.
    sw_remind.setOnCheckedChangeListener { _, isChecked ->
      if (isChecked) {
        showRemindDetail()
      } else {
        hideRemindDetail()
      }
    }
  }

  private fun initCreateMode() {
    // Relies on at least one category matching the name stored in the app config, because it takes
    // element 0 of the lookup.
    val mainChooseCategoryName = CountdownRepository.instance.appConfig.mainChooseCategoryName
    val category = CountdownRepository.instance.getCategoriesByName(mainChooseCategoryName)[0]
    mChooseCategoryName = category.name
    tv_category_name.text = LabelLocalizer.instance.localizeCategory(this, mChooseCategoryName)
    tv_repeat_name.text = getString(repeatMode.stringRes)
    // A new date defaults to today at midnight.
    selectedTime = DateUtil.getMidnight(DateUtil.now())
    tv_choose_time.text = DateUtil.formatDate(selectedTime)
    tv_choose_time_lunar.text = DateUtil.formatLunar(selectedTime)
    originalTimeMill = selectedTime
    originalRepeat = repeatMode.value
    originalCategory = category.name
    // Reads the switch defaults from the layout, so the snapshot matches whatever the layout
    // starts with.
    originalTop = sw_top.isChecked
    originalTimeAxis = sw_add_timeaxis.isChecked
    originalIsLunar = sw_lunar.isChecked
    originalShowAppWidget = sw_show_appwidget.isChecked
    originalAutoRemind = sw_remind.isChecked
    setRemindDetailVisible(sw_remind.isChecked)
  }

  private fun initEditMode() {
    val dateList = CountdownRepository.instance.getDateById(dateId)
    // If no record matches dateId, nothing is filled in and the form stays at its layout defaults.
    if (ToastUtil.isNotEmpty(dateList)) {
      val dateBean = dateList[0]
      originalTitle = dateBean.title
      // A null description shows as an empty edit box, so it is compared as "".
      originalDesc = dateBean.desc ?: ""
      originalTimeMill = DateUtil.getMidnight(dateBean.timeMill)
      originalRepeat = dateBean.repeat
      originalCategory = dateBean.category
      originalTop = dateBean.top
      originalTimeAxis = dateBean.timeAxis
      originalIsLunar = dateBean.isLunar
      originalShowAppWidget = dateBean.showAppWidget
      originalAutoRemind = dateBean.autoRemind
      // The date is normalized to midnight for editing, and originalTimeMill with it, so a stored
      // time that is not midnight does not count as a change.
      selectedTime = DateUtil.getMidnight(dateBean.timeMill)
      et_title.setText(dateBean.title)
      et_desc.setText(dateBean.desc)
      mChooseCategoryName = dateBean.category
      tv_category_name.text = LabelLocalizer.instance.localizeCategory(this, mChooseCategoryName)
      val repeat = dateBean.repeat
      // Picks the enum whose value equals the stored int. If none matches, repeatMode keeps
      // REPEAT_NONE. If several match, the last one wins.
      for (type in RepeatType.values()) {
        if (type.value == repeat) {
          repeatMode = type
        }
      }
      tv_repeat_name.text = getString(repeatMode.stringRes)
      tv_choose_time.text = DateUtil.formatDate(dateBean.timeMill)
      tv_choose_time_lunar.text = DateUtil.formatLunar(dateBean.timeMill)
      sw_lunar.isChecked = dateBean.isLunar
      sw_top.isChecked = dateBean.top
      sw_add_timeaxis.isChecked = dateBean.timeAxis
      sw_show_appwidget.isChecked = dateBean.showAppWidget
      sw_remind.isChecked = dateBean.autoRemind
      setRemindDetailVisible(sw_remind.isChecked)
      val autoRemindTime = dateBean.autoRemindTime
      // Uses the same matching for the reminder offset: an unknown minutesBefore value leaves
      // remindMode as ON_TIME.
      for (type in RemindType.values()) {
        if (type.minutesBefore == autoRemindTime) {
          remindMode = type
        }
      }
      tv_remind_time.text = getString(remindMode.stringRes)
      // Is captured only after remindMode has been resolved from the record, so an unchanged
      // reminder choice does not count as an edit.
      originalRemindMode = remindMode
    }
  }

  /**
   * Only toggles visibility. The animated height is set separately by animateHeight.
   */
  private fun setRemindDetailVisible(visible: Boolean) {
    layout_remind_detail.visibility = if (visible) View.VISIBLE else View.GONE
  }

  private fun showRemindDetail() {
    setRemindDetailVisible(true)
    animateHeight(layout_remind_detail, 0, remindDetailHeight)
  }

  /**
   * Keeps the row visible so the collapse to height 0 can be seen. The row stays VISIBLE
   * afterwards, with a layout height of 0.
   */
  private fun hideRemindDetail() {
    setRemindDetailVisible(true)
    animateHeight(layout_remind_detail, remindDetailHeight, 0)
  }

  /**
   * Writes each animated value into layoutParams.height and reassigns the params so the view lays
   * out again. For example, with remindDetailHeight 120 the show animation steps the height from 0
   * up to 120.
   */
  private fun animateHeight(view: View, from: Int, to: Int) {
    val animator = ValueAnimator.ofInt(from, to)
    animator.addUpdateListener { animation ->
      val height = animation.animatedValue as Int
      val layoutParams = view.layoutParams
      layoutParams.height = height
      view.layoutParams = layoutParams
    }
    animator.start()
  }

  private fun saveDate() {
    // An empty title stops here with a toast. A title made only of spaces is not empty and passes.
    if (validateTitle()) {
      showLoadingDialog()
      // Reads the text on the main thread before the work moves to the IO thread.
      val title = et_title.text.toString()
      val desc = et_desc.text.toString()
      if (isEditMode) {
        //mod
        Observable.create<Int> {
          // The keys are DateBean column names, and LitePal.update writes only these columns for
          // the row whose id is dateId.
          val contentValues = ContentValues()
          contentValues.put("title", title)
          contentValues.put("desc", desc)
          contentValues.put("timeMill", selectedTime)
          contentValues.put("category", mChooseCategoryName)
          contentValues.put("repeat", repeatMode.value)
          contentValues.put("top", sw_top.isChecked)
          contentValues.put("timeAxis", sw_add_timeaxis.isChecked)
          contentValues.put("isLunar", sw_lunar.isChecked)
          contentValues.put("showAppWidget", sw_show_appwidget.isChecked)
          contentValues.put("autoRemind", sw_remind.isChecked)
          // When the reminder switch is off, the ON_TIME offset is stored regardless of what was
          // picked in the dialog.
          contentValues.put(
            "autoRemindTime",
            (if (sw_remind.isChecked) remindMode else ON_TIME).minutesBefore
          )
          LitePal.update(DateBean::class.java, contentValues, dateId)
          it.onNext(0)
          it.onComplete()
        }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe {
            // Runs on the main thread after the update. Reminder scheduling for dateId starts
            // before the screen closes.
            notifyDateSaved(dateId)
            ListRefreshNotifier.refresh(this)
            showToast(this, getString(R.string.save_successful))
            dismissProgressDialog()
            finish()
          }
          .let { disposables.add(it) }
      } else {
        //add
        Observable.create<DateBean> {
          // Builds the new record on the IO thread. createTimeMill is stamped at the moment of
          // saving, not at the moment the screen opened.
          val dateBean = DateBean()
          dateBean.title = title
          dateBean.desc = desc
          dateBean.timeMill = selectedTime
          dateBean.category = mChooseCategoryName
          dateBean.repeat = repeatMode.value
          dateBean.top = sw_top.isChecked
          dateBean.timeAxis = sw_add_timeaxis.isChecked
          dateBean.createTimeMill = DateUtil.now()
          dateBean.isLunar = sw_lunar.isChecked
          dateBean.showAppWidget = sw_show_appwidget.isChecked
          dateBean.autoRemind = sw_remind.isChecked
          dateBean.autoRemindTime = if (sw_remind.isChecked) remindMode.minutesBefore else ON_TIME.minutesBefore
          dateBean.save()
          it.onNext(dateBean)
          it.onComplete()
        }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe {
            // A non-zero id after save() is treated as a successful insert. Otherwise the screen
            // stays open, so the user can try again.
            if (it.id != 0L) {
              showToast(this, getString(R.string.create_successful))
              notifyDateSaved(it.id)
              ListRefreshNotifier.refresh(this)
              dismissProgressDialog()
              finish()
            } else {
              dismissProgressDialog()
              showToast(this, getString(R.string.create_new_date_faild))
            }
          }
          .let { disposables.add(it) }
      }
    }
  }

  private fun deleteDate() {
    CountdownRepository.instance.deleteDate(dateId)
  }

  private fun showDatePicker() {
    // The picked value is normalized to midnight before being stored, which keeps the selectedTime
    // invariant. The picker opens at the currently selected day.
    CalendarPickerDialog {
      selectedTime = DateUtil.getMidnight(it)
      tv_choose_time.text = DateUtil.formatDate(selectedTime)
      tv_choose_time_lunar.text = DateUtil.formatLunar(selectedTime)
    }.showDatePicker(this, selectedTime)
  }

  private fun showDeleteDialog() {
    val builder = AlertDialog.Builder(this)
    // The cancel action sits on the positive button, and deletion sits on the negative button.
    builder.setPositiveButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
    builder.setNegativeButton(
      getString(R.string.confirm_delete),
      { di, _ ->
        showLoadingDialog()
        // The deletion runs inside the click callback itself. The list refresh, widget refresh and
        // finish all follow it in the same call.
        deleteDate()
        showToast(this, getString(R.string.delete_successful))
        ListRefreshNotifier.refresh(this, true)
        WidgetUpdater.instance.refreshAll()
        dismissProgressDialog()
        di.dismiss()
        finish()
      })
    val alertDialog = builder.create()
    alertDialog.setTitle(getString(R.string.remind))
    alertDialog.setMessage(getString(R.string.date_delete_tips))
    // Skips showing the dialog when the activity is already finishing, since a window cannot be
    // shown for it.
    if (!isFinishing) {
      alertDialog.show()
    }
  }

  private fun showRepeatDialog() {
    val builder = AlertDialog.Builder(this)
    builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
    val alertDialog = builder.create()
    alertDialog.setTitle(getString(R.string.please_choose_repetitive_mode))
    val dialogView = View.inflate(this, R.layout.dialog_repeat_choose, null)
    val listView = dialogView.findViewById<ListView>(R.id.listview)
    listView.choiceMode = ListView.CHOICE_MODE_SINGLE
    // Keeps the values and strings arrays in the same order, so a tapped row index selects both.
    // For example, tapping row 2 sets REPEAT_MONTH and shows strings[2].
    val values = arrayOf(REPEAT_NONE, REPEAT_WEEK, REPEAT_MONTH, REPEAT_YEAR)
    val strings = arrayOf(
      getString(values[0].stringRes),
      getString(values[1].stringRes),
      getString(values[2].stringRes),
      getString(values[3].stringRes)
    )
    val arrayAdapter = ArrayAdapter<String>(this, R.layout.dialog_repeat_choose_item)
    arrayAdapter.addAll(strings.toList())
    listView.adapter = arrayAdapter
    listView.setOnItemClickListener { _, _, i, _ ->
      repeatMode = values[i]
      tv_repeat_name.text = strings[i]
      alertDialog.dismiss()
    }
    alertDialog.setView(dialogView)
    if (!isFinishing) {
      alertDialog.show()
    }
  }

  private fun showRemindTimeDialog() {
    val builder = AlertDialog.Builder(this)
    builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
    val alertDialog = builder.create()
    alertDialog.setTitle(getString(R.string.please_choose_remind_time))
    val dialogView = View.inflate(this, R.layout.dialog_repeat_choose, null)
    val listView = dialogView.findViewById<ListView>(R.id.listview)
    listView.choiceMode = ListView.CHOICE_MODE_SINGLE
    // Lists every RemindType in declaration order, so the position of a row is its index into
    // values.
    val values = RemindType.values()
    val strings = values.map { getString(it.stringRes) }
    val arrayAdapter = ArrayAdapter<String>(this, R.layout.dialog_repeat_choose_item)
    arrayAdapter.addAll(strings.toList())
    listView.adapter = arrayAdapter
    listView.setOnItemClickListener { _, _, position, _ ->
      remindMode = values[position]
      tv_remind_time.text = getString(remindMode.stringRes)
      alertDialog.dismiss()
    }
    alertDialog.setView(dialogView)
    if (!isFinishing) {
      alertDialog.show()
    }
  }

  private fun showGiveUpDialog() {
    val builder = AlertDialog.Builder(this)
    builder.setPositiveButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
    builder.setNegativeButton(
      getString(R.string.give_up_the_edit),
      { di, _ ->
        di.dismiss()
        finish()
      })
    val alertDialog = builder.create()
    alertDialog.setTitle(getString(R.string.remind))
    alertDialog.setMessage(getString(R.string.edit_save_tips))
    if (!isFinishing) {
      alertDialog.show()
    }
  }

  private fun showLoadingDialog() {
    // Dismisses any dialog that is already showing first, so repeated saves do not stack dialogs.
    // progressDialog is created lazily on the first call.
    dismissProgressDialog()
    if (!isFinishing) {
      progressDialog.show()
    }
  }

  private fun dismissProgressDialog() {
    if (progressDialog.isShowing) {
      progressDialog.dismiss()
    }
  }

  /**
   * Is called from both save paths with the id of the record that was written.
   */
  private fun notifyDateSaved(id: Long) {
    Observable.create<Int> {
      // Reminder scheduling runs off the main thread. The result is ignored, and the subscription
      // is not disposed in onDestroy, since the screen finishes right after a save.
      RemindRepository.INSTANCE.remind(this, id)
      it.onNext(0)
      it.onComplete()
    }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ }, Throwable::printStackTrace)
  }

  private fun validateTitle(): Boolean = when {
    et_title.text.toString().isEmpty() -> {
      showToast(this, getString(R.string.please_fill_in_the_title))
      false
    }
    else -> true
  }

  override fun onClick(view: View) {
    when (view.id) {
      R.id.tv_title2 -> saveDate()
      R.id.btn_delete -> showDeleteDialog()
      R.id.layout_choose_date -> showDatePicker()
      R.id.layout_choose_category -> CategoryEditActivity.startForResult(this)
      R.id.layout_choose_repeat -> showRepeatDialog()
      R.id.layout_remind_detail -> showRemindTimeDialog()
      else -> {
      }
    }
  }

  override fun onBackPressed() {
    if (hasUnsavedChanges()) {
      showGiveUpDialog()
    } else {
      finish()
    }
  }

  /**
   * Compares the category through its localized label, which is the same text tv_category_name
   * shows. The remaining checks compare the working values and switches field by field against the
   * snapshot.
   */
  private fun hasUnsavedChanges(): Boolean {
    return et_title.text.toString() != originalTitle ||
      et_desc.text.toString() != originalDesc ||
      selectedTime != originalTimeMill ||
      repeatMode.value != originalRepeat ||
      tv_category_name.text.toString() != LabelLocalizer.instance.localizeCategory(this, originalCategory) ||
      sw_top.isChecked != originalTop ||
      sw_add_timeaxis.isChecked != originalTimeAxis ||
      sw_lunar.isChecked != originalIsLunar ||
      sw_show_appwidget.isChecked != originalShowAppWidget ||
      sw_remind.isChecked != originalAutoRemind ||
      remindMode != originalRemindMode
  }

  override fun onPause() {
    super.onPause()
    // Hides the soft keyboard whenever the screen loses focus, for example when the date picker or
    // category screen takes over.
    KeyboardUtils.hideKeyboard(et_title)
  }

  override fun onResume() {
    super.onResume()
    // Fall back to the default category if the chosen one was deleted meanwhile
    if (!isFirstResume && !ToastUtil.isNotEmpty(CountdownRepository.instance.getCategoriesByName(mChooseCategoryName))) {
      // Relies on defaultCategoryNames having at least one entry.
      mChooseCategoryName = CountdownRepository.instance.defaultCategoryNames[0]
      tv_category_name.text = LabelLocalizer.instance.localizeCategory(this, mChooseCategoryName)
    }
    isFirstResume = false
  }

  override fun onDestroy() {
    // Cancels any save that is still in flight, so its main-thread callback does not touch this
    // finished screen.
    disposables.dispose()
    super.onDestroy()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Accepts only a choice result from CategoryEditActivity. Any other result, or a null intent,
    // leaves the current category unchanged.
    if (requestCode == CategoryEditActivity.requestCodeChoose && resultCode == CategoryEditActivity.resultCodeChoose) {
      if (data == null) {
        return
      }
      mChooseCategoryName = data.getStringExtra("categoryName")
      tv_category_name.text = LabelLocalizer.instance.localizeCategory(this, mChooseCategoryName)
    }
  }

  companion object Launcher {
    /**
     * With the default arguments, this opens create mode with dateId 0. For editing, pass isEdit
     * true and the record id.
     */
    fun start(mActivity: Context, isEdit: Boolean = false, dateId: Long = 0) {
      val intent = Intent(mActivity, DateCreateActivity::class.java)
      intent.putExtra("INTENT_IS_EDIT", isEdit)
      intent.putExtra("INTENT_DATE_ID", dateId)
      mActivity.startActivity(intent)
    }
  }
}
