/*
 * Runs the app's main screen. It shows four fragments in a pager, chosen by four tab views that
 * recolour themselves, and an add button that opens DateCreateActivity. Every touch passes through
 * dispatchTouchEvent first, so a tap on the add icon acts like a click on the add tab layout.
 * initView builds the pager and tabs, selects the first tab, and may queue a one-time reminder
 * notice on a timer thread. The back key must be pressed twice within two seconds to finish the
 * activity.
 */
package com.meldetro.countdown.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meldetro.countdown.R.id
import com.meldetro.countdown.ToastUtil
import com.meldetro.countdown.adapter.TabPagerAdapter
import com.meldetro.countdown.base.BaseActivity
import com.meldetro.countdown.settings.fragment.CalendarFragment
import com.meldetro.countdown.settings.fragment.DateComparators
import com.meldetro.countdown.settings.fragment.MineFragment
import com.meldetro.countdown.settings.fragment.SettingsFragment
import com.meldetro.countdown.ui.custom.NoScollViewPager
import com.meldetro.countdown.util.LanguagePreference
import com.meldetro.countdown.util.WidgetUpdater
import com.sgzjl.asd.R
import com.tencent.bugly.beta.Beta

class MainActivity : BaseActivity() {
    /**
     * Zero until the first back press, so the first press always shows the toast.
     */
    private var lastBackPressTime: Long = 0 // 最后点击返回按钮的时间
    /**
     * Set by a down event inside the add icon and cleared on any up event, so only a down and up
     * that both land inside the icon trigger the click.
     */
    private var addIconPressed = false
    override fun initData() {
        WidgetUpdater.instance.refreshAll()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The icon's on-screen rectangle is only tested while the icon is visible; otherwise every
        // event goes straight to normal dispatch.
        if (findViewById<View>(id.iv_add_icon).visibility == View.VISIBLE) {
            val touchX = ev.x
            val touchY = ev.y
            val location = IntArray(2)
            findViewById<View>(id.iv_add_icon).getLocationOnScreen(location)
            val topY = location[1]
            val bottomY = topY + findViewById<View>(id.iv_add_icon).measuredHeight
            val left = location[0]
            val right = left + findViewById<View>(id.iv_add_icon).measuredWidth
            // Bounds are exclusive. With the icon at (100, 1800) and a measured size of 120x120, a
            // down at x=150, y=1850 lies within 100..220 by 1800..1920, so it is consumed and
            // child views never see it.
            if (ev.action == MotionEvent.ACTION_DOWN && touchX > left && touchX < right && touchY > topY && touchY < bottomY) {
                addIconPressed = true
                return true
            } else if (ev.action == MotionEvent.ACTION_UP && addIconPressed && touchX > left && touchX < right && touchY > topY && touchY < bottomY) {
                addIconPressed = false
                // Reuses the click listener set on the add layout in initView rather than opening
                // the screen directly.
                findViewById<View>(id.layout_tab_add).performClick()
                return true
            }
            // A press that ends off the icon does not count for a later release.
            if (ev.action == MotionEvent.ACTION_UP) {
                addIconPressed = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getLayoutId(): Int {
        return R.layout.content_main
    }

    override fun initView() {
        val fragmentList: MutableList<Fragment> = ArrayList()
        fragmentList.add(DateComparators())
        fragmentList.add(CalendarFragment())
        fragmentList.add(MineFragment())
        fragmentList.add(SettingsFragment())

        findViewById<NoScollViewPager>(id.viewpager).adapter = TabPagerAdapter(supportFragmentManager, fragmentList)
        // Equal to the page count, so all four fragments stay created while switching tabs.
        findViewById<NoScollViewPager>(id.viewpager).offscreenPageLimit = fragmentList.size
        findViewById<View>(id.tab_1).setOnClickListener { highlightTab(0) }
        findViewById<View>(id.tab_2).setOnClickListener { highlightTab(1) }
        findViewById<View>(id.tab_3).setOnClickListener { highlightTab(2) }
        findViewById<View>(id.tab_4).setOnClickListener { highlightTab(3) }

        // Sets the initial pager page and the tab colours together so they start in step.
        highlightTab(0)


        findViewById<View>(id.layout_tab_add).setOnClickListener {
            DateCreateActivity.start(this)
        }
        Beta.checkUpgrade(false, false)

        showAutoRemindDialog()
    }

    fun handleBackPress() {
        // Example: a press at 10000 ms shows the toast and stores that time. The next press at
        // 11500 ms is 1500 ms later, which is not over 2000, so the activity finishes.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) { //2秒钟内再按返回键就会退出程序，否则，吐出提示
            ToastUtil.showToast(this, "再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }
    //按两次返回键退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //KeyEvent.KEYCODE_BACK)按下的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            this.handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    private fun highlightTab( index: Int) {
        // Clearing every tab first leaves only the chosen tab highlighted.
        resetTabs()
        findViewById<NoScollViewPager>(id.viewpager).setCurrentItem(index, false)
        // An index outside 0..3 returns here after the pager has already moved, leaving every tab
        // in its reset colours.
        val linearLayout = when (index) {
            0 -> findViewById<LinearLayout>(id.tab_1)
            1 -> findViewById<LinearLayout>(id.tab_2)
            2 -> findViewById<LinearLayout>(id.tab_3)
            3 -> findViewById<LinearLayout>(id.tab_4)
            else -> return
        }
        // Assumes each tab layout holds its icon at child 0 and its label at child 1; any other
        // children make these casts throw.
        val iv = linearLayout.getChildAt(0) as ImageView
        iv.isSelected = true
        val tv = linearLayout.getChildAt(1) as TextView
        tv.setTextColor(Color.parseColor("#ff838d"))
    }

    /**
     * Undoes the styling from highlightTab on all four tabs: the icon is deselected and the label
     * returns to the default text colour.
     */
    private fun resetTabs() {
        val linearLayout1 = findViewById<LinearLayout>(id.tab_1)
        val iv1 = linearLayout1.getChildAt(0) as ImageView
        iv1.isSelected = false
        val tv1 = linearLayout1.getChildAt(1) as TextView
        tv1.setTextColor(Color.parseColor("#333333"))

        val linearLayout2 = findViewById<LinearLayout>(id.tab_2)
        val iv2 = linearLayout2.getChildAt(0) as ImageView
        iv2.isSelected = false
        val tv2 = linearLayout2.getChildAt(1) as TextView
        tv2.setTextColor(Color.parseColor("#333333"))

        val linearLayout3 = findViewById<LinearLayout>(id.tab_3)
        val iv3 = linearLayout3.getChildAt(0) as ImageView
        iv3.isSelected = false
        val tv3 = linearLayout3.getChildAt(1) as TextView
        tv3.setTextColor(Color.parseColor("#333333"))

        val linearLayout4 = findViewById<LinearLayout>(id.tab_4)
        val iv4 = linearLayout4.getChildAt(0) as ImageView
        iv4.isSelected = false
        val tv4 = linearLayout4.getChildAt(1) as TextView
        tv4.setTextColor(Color.parseColor("#333333"))
    }
    /*
   * 首次启动时提示自动提醒功能
   * */
    private fun showAutoRemindDialog() {
        // A non-empty stored value means the notice was already handled, so it appears at most
        // once per stored preference.
        if (!TextUtils.isEmpty(autoRemindLastVersion)) return
        // The 1.5 s wait runs off the main thread, while the dialog must be built on the UI
        // thread, hence runOnUiThread.
        Thread {
            Thread.sleep(1500)
            runOnUiThread {
                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setNegativeButton(getString(R.string.cancel), DialogCancelListener) // 取消
                builder.setPositiveButton("去看看", DialogInterface.OnClickListener { dialogInterface, i ->
                    RemindSettingActivity.Companion(null).start(this@MainActivity)
                    dialogInterface.dismiss()
                })
                val alertDialog = builder.create()
                alertDialog.setTitle("自动提醒功能来啦！")
                alertDialog.setMessage("已为您自动开启日历提醒功能，快来设置界面看看吧~。（提醒功能在每个日期事件中可单独控制哦）")
                // Showing is skipped if the activity is finishing by then, yet the flag below is
                // still written, so the notice is not retried.
                if (!isFinishing) alertDialog.show()
                autoRemindLastVersion = "5.0.0"
            }
        }.start()
    }


    /**
     * Reads and writes go through the LanguagePreference delegate under this key, with an empty
     * string as the default.
     */
    private var autoRemindLastVersion: String by LanguagePreference("AUTO_REMIND_LAST_VERSION", "")

    companion object Launcher {
        // Starts this screen from any Context with no extras.
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
