/*
 * Shows the encrypted backup files found in the app's backup folder on external storage, newest
 * first, and lets the user delete one or restore it. A tap opens a restore confirmation, and the
 * item menu offers a delete confirmation. Restoring reads and decrypts the file, parses it with
 * Gson and imports categories and dates on an io thread. The main thread then schedules reminders
 * for the imported dates and broadcasts a list refresh. backupFiles is the adapter's data and is
 * edited in step with notify calls on deletion, and every RxJava subscription goes into one
 * CompositeDisposable disposed in onDestroy.
 */
package com.meldetro.countdown.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldetro.countdown.ToastUtil
import com.meldetro.countdown.bean.DataBackupBean
import com.meldetro.countdown.constants.AppConstants
import com.meldetro.countdown.data.CountdownRepository
import com.meldetro.countdown.db.bean.Category
import com.meldetro.countdown.db.bean.DateBean
import com.meldetro.countdown.broadcast.ListRefreshNotifier
import com.meldetro.countdown.reminder.RemindRepository
import com.meldetro.countdown.adapter.BackupAdapter
import com.meldetro.countdown.base.BaseActivity
import com.meldetro.countdown.util.AesCipher
import com.meldetro.countdown.util.SdCardStorage
import com.meldetro.countdown.util.WidgetUpdater
import com.google.gson.Gson
import com.sgzjl.asd.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_backups_control.*
import java.io.File

class BackupsControlActivity : BaseActivity() {

    private val disposables = CompositeDisposable()

    /**
     * Holds the .docdb files listed in initData; the same list is handed to BackupAdapter, so
     * positions here match adapter positions.
     */
    private val backupFiles = ArrayList<File>()

    override fun getLayoutId(): Int {
        return R.layout.activity_backups_control
    }

    override fun initView() {
        setTitle(getString(R.string.backup_management))
        iv_return.setOnClickListener {
            finish()
        }
        sw_auto_backups?.setChecked(CountdownRepository.instance.appConfig.autoBackups)
        // Each toggle writes the switch's current state straight to the repository's auto-backup
        // setting.
        sw_auto_backups.setOnCheckedChangeListener { buttonView, isChecked ->
            CountdownRepository.instance.setAutoBackups(sw_auto_backups.isChecked)
        }
    }

    override fun initData() {
        // If the folder is missing or is not a directory, nothing is listed and the adapter is
        // never set, leaving the list and empty views as the layout declares them.
        val dir = File("${Environment.getExternalStorageDirectory()}/${AppConstants.instance.backupDirName}")
        if (dir.exists() && dir.isDirectory) {
            // listFiles returns null when the directory cannot be read; the list then stays empty.
            dir.listFiles()?.forEach {
                // Only files ending in .docdb count as backups; any other file in the folder is
                // ignored.
                if (it.name.endsWith(".docdb")) {
                    backupFiles.add(it)
                }
            }
            backupFiles.sortWith(FileTimeComparator())

            // Visibility only changes when there is at least one file; an empty list keeps the
            // layout's initial state.
            if (backupFiles.isNotEmpty()) {
                recyclerview.visibility = View.VISIBLE
                tv_empty.visibility = View.GONE
            }

            recyclerview.layoutManager = LinearLayoutManager(this)
            recyclerview.adapter = BackupAdapter(backupFiles)
            (recyclerview.adapter as BackupAdapter).let {
                it.setOnItemMenuClick { popView, path, position ->
                    showItemMenu(popView, path, position)
                }
                it.setOnItemClick {
                    showRestoreDialog(it)
                }
            }
        }
    }

    // Newest backups first
    class FileTimeComparator : Comparator<File> {
        /**
         * Example: with o1 modified at 200 and o2 at 100, o2 < o1 gives -1, so the newer o1 sorts
         * ahead.
         */
        override fun compare(o1: File, o2: File): Int {
            return if (o2.lastModified() < o1.lastModified()) {
                -1
            } else if (o2.lastModified() == o1.lastModified()) {
                0
            } else {
                1
            }
        }
    }

    private fun showItemMenu(view: View, filePath: String, position: Int) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.menuInflater.inflate(R.menu.backups_list_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_delete) {
                showDeleteDialog(filePath, position)
            }
            return@setOnMenuItemClickListener false
        }
        // The menu is skipped once the activity is finishing, the same guard the dialogs use.
        if (!isFinishing) {
            popupMenu.show()
        }
    }

    private fun showDeleteDialog(filePath: String, position: Int) {
        var builder = AlertDialog.Builder(this).apply {
            setNegativeButton("取消", DeleteDialogCancelListener)
            setPositiveButton("确认") { dialog, which ->
                deleteBackupFile(filePath, position)
                dialog.dismiss()
            }
        }
        val dialog = builder.create().apply {
            setTitle("删除提醒")
            setMessage("确认删除该备份记录吗？\n(删除后无法再恢复)")
        }
        if (!isFinishing) {
            dialog.show()
        }
    }

    private fun showRestoreDialog(filePath: String) {
        var builder = AlertDialog.Builder(this).apply {
            setNegativeButton("取消", RestoreDialogCancelListener)
            setPositiveButton("恢复") { dialog, which ->
                restoreBackupFile(filePath)
                dialog.dismiss()
            }
        }
        val dialog = builder.create().apply {
            setTitle("恢复提醒")
            setMessage("确认恢复该备份数据吗？\n(相同数据将被合并)")
        }
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * A missing file does nothing at all, with no toast and no list change.
     */
    private fun deleteBackupFile(filePath: String, position: Int) {
        val file = File(filePath)
        if (file.exists()) {
            if (file.delete()) {
                ToastUtil.showToast(this, "删除成功")
                // position comes from the adapter's menu callback and indexes backupFiles
                // directly. notifyItemRangeChanged then rebinds the rows after it: removing index
                // 1 of 4 leaves size 3 and rebinds the 3 - 1 = 2 rows that moved up.
                backupFiles.removeAt(position)
                recyclerview.adapter?.notifyItemRemoved(position)
                recyclerview.adapter?.notifyItemRangeChanged(position, backupFiles.size - position)
                // Removing the last backup swaps the list for the empty view.
                if (backupFiles.isEmpty()) {
                    recyclerview.visibility = View.GONE
                    tv_empty.visibility = View.VISIBLE
                }
            } else {
                ToastUtil.showToast(this, "删除失败")
            }
        }
    }

    private fun restoreBackupFile(filePath: String) {
        val file = File(filePath)
        if (!file.exists()) {
            ToastUtil.showToast(this, "恢复数据失败，该文件不存在")
            return
        }
        val fileName = file.name
        // The read goes through SdCardStorage with the backup folder name and the file name rather
        // than the full filePath.
        val fileData = SdCardStorage.readFile(AppConstants.instance.backupDirName, fileName)
        var decryptData = AesCipher.decrypt(fileData)
        // A null or empty decryption result and a Gson parse exception both end in the same
        // data-error toast, and nothing is imported.
        if (decryptData != null && !decryptData.isEmpty()) {
            try {
                val dataBackupBean = Gson().fromJson(decryptData, DataBackupBean::class.java)
                restoreFromBean(dataBackupBean)
            } catch (e: Exception) {
                ToastUtil.showToast(this, "恢复数据失败，文件数据异常")
            }
        } else {
            ToastUtil.showToast(this, "恢复数据失败，文件数据异常")
        }
    }

    private fun restoreFromBean(dataBackupBean: DataBackupBean) {
        val dateList = dataBackupBean.dateList
        val categoryList = dataBackupBean.categoryList
        // The toast appears before the import starts; the import itself runs off the main thread.
        ToastUtil.showToast(this, "正在恢复数据请稍候...")
        val disposable = Observable.create(RestoreDataLoader(categoryList, dateList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<DateBean>> {
                    // Runs on the main thread with the dates returned by importDates, which are
                    // the ones handed on for reminders.
                    override fun accept(result: List<DateBean>) {
                        ToastUtil.showToast(this@BackupsControlActivity, "恢复数据成功")
                        remindDates(result)
                        ListRefreshNotifier.refresh(this@BackupsControlActivity, true)
                    }
                }, Consumer<Throwable> {
                    ToastUtil.showToast(this, "恢复数据失败，文件数据异常")
                })
        disposables.add(disposable)
    }

    private class RestoreDataLoader(
            private val categories: List<Category>,
            private val dates: List<DateBean>
    ) : ObservableOnSubscribe<List<DateBean>> {
        /**
         * Categories are imported before dates, and widgets are refreshed after both imports and
         * before the imported dates are emitted once.
         */
        override fun subscribe(it: ObservableEmitter<List<DateBean>>) {
            CountdownRepository.instance.importCategories(categories)
            val importDates = CountdownRepository.instance.importDates(dates)
            WidgetUpdater.instance.refreshAll()
            it.onNext(importDates)
            it.onComplete()
        }
    }

    private fun remindDates(dates: List<DateBean>) {
        // Reminder scheduling also runs on the io scheduler. The emitted 0 only signals completion
        // and is dropped by EmptyConsumer, while errors are just printed.
        val disposable = Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(it: ObservableEmitter<Int>) {
                RemindRepository.INSTANCE.remindDates(dates, this@BackupsControlActivity)
                it.onNext(0)
                it.onComplete()
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyConsumer, Consumer<Throwable> { it.printStackTrace() })
        disposables.add(disposable)
    }

    /**
     * Disposing drops the results of any restore or reminder work still pending, so their
     * callbacks do not run after destruction.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private object EmptyConsumer : Consumer<Any> {
        override fun accept(anyResult: Any) {}
    }

    private object RestoreDialogCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DeleteDialogCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    companion object Launcher {
        /**
         * Starts this screen from the given Context with no extras.
         */
        fun launch(mContext: Context) {
            val intent = Intent(mContext, BackupsControlActivity::class.java)
            mContext.startActivity(intent)
        }
    }
}
