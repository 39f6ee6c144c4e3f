/*
 * Lets the user pick, add, rename, delete and drag-reorder countdown categories, either returning
 * the chosen name to the calling activity or switching the home screen's category. initView loads
 * the categories and reads the launch flag, then initData wires the RecyclerView to a
 * CategoryAdapter and a CategoryTouchCallback. Each add, rename or delete goes through
 * CountdownRepository, after which refreshCategories reloads the list into both the adapter and
 * the touch callback. Positions are written from categoryList, the list read at start, before each
 * add, rename or delete and again whenever the activity pauses.
 */
package com.meldetro.countdown.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldetro.countdown.ToastUtil
import com.meldetro.countdown.data.CountdownRepository
import com.meldetro.countdown.db.bean.Category
import com.meldetro.countdown.broadcast.ListRefreshNotifier
import com.meldetro.countdown.touch.CategoryTouchCallback
import com.meldetro.countdown.adapter.CategoryAdapter
import com.meldetro.countdown.base.BaseActivity
import com.sgzjl.asd.R

class CategoryEditActivity : BaseActivity() {

    /**
     * Loaded once in initView and handed to CategoryTouchCallback as the same instance.
     * refreshCategories does not reassign it, so position saves always use this list.
     */
    lateinit var categoryList: MutableList<Category>
    /**
     * Shared by the add and edit dialogs. Opening either dialog rebinds it to that dialog's
     * freshly inflated field, so a positive-button handler reads the field of the dialog opened
     * most recently.
     */
    lateinit var mEditCategoryName: EditText
    /**
     * When true, tapping a category sets the home screen's category instead of returning a result,
     * and the all-categories row is shown.
     */
    var isHomeChoose: Boolean = false
        private set

    companion object {
        val requestCodeChoose = 17
        val resultCodeChoose = 34
        val EXTRA_IS_HOME_CHOOSE = "INTENT_IS_HOME_CHOOSE" //是否要为首页分类切换

        /**
         * Callers should compare the result against resultCodeChoose; the chosen name comes back
         * under the "categoryName" extra.
         */
        fun startForResult(mActivity: Activity, homeChoose: Boolean = false) {
            val intent = Intent(mActivity, CategoryEditActivity::class.java)
            intent.putExtra(EXTRA_IS_HOME_CHOOSE, homeChoose)
            mActivity.startActivityForResult(intent, requestCodeChoose)
        }

    }


    /**
     * 显示所有分类的布局
     */
    private fun showCategoryLayout() {
        findViewById<RelativeLayout>(R.id.layout_category).visibility = View.VISIBLE

    }


    /**
     * 打开删除分类弹窗
     */
    private fun openDeleteDialog(category: Category) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), null)
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setTitle(getString(R.string.delete_alert))
        alertDialog.setMessage(getString(R.string.delete_category_tips))
        if (!isFinishing) {
            alertDialog.show()
        }
        // The listener is set after show() because AlertDialog creates its buttons only when
        // shown. Replacing the default listener also stops the automatic dismiss, so the dialog
        // closes only through the explicit dismiss call.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            CountdownRepository.instance.deleteCategory(category)
            // The delete runs first, then positions are saved from categoryList and the list is
            // reloaded from the repository.
            CountdownRepository.instance.updateCategoryPositions(categoryList)
            refreshCategories()
            ToastUtil.showToast(this, getString(R.string.delete_successful))
            ListRefreshNotifier.refresh(this, true)
            alertDialog.dismiss()
        }
    }

    /**
     * 打开修改分类弹窗
     */
    private fun openEditDialog(category: Category) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), null)
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null)
        val alertDialog = alertDialogBuilder.create()
        val view = View.inflate(this, R.layout.dialog_add_category, null)
        mEditCategoryName = view.findViewById(R.id.et_category_name)
        mEditCategoryName.setText(category.name)
        alertDialog.setTitle(getString(R.string.edit_category))
        alertDialog.setView(view)
        if (!isFinishing) {
            alertDialog.show()
        }
        // As in the delete dialog, this listener is set after show(). Returning early on an empty
        // name leaves the dialog open for another try.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The name is used as typed, without the trim that the add dialog applies.
            val cName = mEditCategoryName.text.toString()
            if (cName.isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.category_name_empty))
                return@setOnClickListener
            }

            // If a category with this name already exists, the rename is refused and the dialog
            // stays open.
            val isCategoryExists = CountdownRepository.instance.isCategoryExists(cName)

            if (isCategoryExists) {
                ToastUtil.showToast(this, getString(R.string.category_exist))
            } else {
                category.name = cName
                CountdownRepository.instance.updateCategoryName(category)
                CountdownRepository.instance.updateCategoryPositions(categoryList)
                refreshCategories()
                alertDialog.dismiss()
            }

        }

    }

    /**
     * 打开分类的菜单（包含删除，修改两个操作）
     */
    private fun openPopupMenu(view: View, category: Category) {
        val popupMenu = PopupMenu(this, view)
        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.category_list_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_edit -> openEditDialog(category)
                R.id.menu_delete -> openDeleteDialog(category)
            }
            // Returning false reports the item click as not consumed; the chosen dialog has
            // already been opened.
            false
        }
        if (!isFinishing) {
            popupMenu.show()
        }
    }


    /**
     * 将新添加的分类写入到数据库中
     *
     * @param editName 新建分类名称
     */
    private fun saveNewCategory(editName: String) {
        //更新一下之前的顺序
        CountdownRepository.instance.updateCategoryPositions(categoryList)
        // Positions are saved before addCategory, so the current order is stored before the new
        // category is written.
        CountdownRepository.instance.addCategory(editName)

        refreshCategories()

    }

    /**
     * 获取分类适配器对象
     *
     * @return 分类适配器对象
     */
    private val categoryAdapter: CategoryAdapter
        get() {
            val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
            // Valid only after initData sets a CategoryAdapter; earlier calls fail the cast.
            return recyclerview.adapter as CategoryAdapter
        }


    /**
     * 刷新列表
     */

    private fun refreshCategories() {

        //重新获取新的分类列表
        val categories = CountdownRepository.instance.getCategories()


        // Both consumers get the same freshly loaded list, so the adapter's display and the touch
        // callback's reordering stay in step.
        categoryAdapter.replaceCategories(categories)
        touchCallback.replaceCategories(categories)


    }


    override fun getLayoutId(): Int {
        return R.layout.activity_category_edit
    }

    private fun bindClickListeners() {
        //返回点击
        findViewById<ImageView>(R.id.iv_return).setOnClickListener { finish() }
        //添加分类
        findViewById<RelativeLayout>(R.id.layout_add_category).setOnClickListener { openAddCategoryDialog() }
        //所有分类点击切换
        findViewById<RelativeLayout>(R.id.layout_category).setOnClickListener {
            // Choosing the all-categories row stores the all_category string as the home category,
            // signals a refresh through ListRefreshNotifier and closes the screen.
            CountdownRepository.instance.setMainChooseCategory(getString(R.string.all_category))
            ListRefreshNotifier.refresh(this, true)
            finish()
        }

    }

    /**
     * Assigned in initData. refreshCategories uses it, so it must not run before initData.
     */
    lateinit var touchCallback: CategoryTouchCallback

    private fun openAddCategoryDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton(getString(R.string.Ok), null)
        builder.setNegativeButton(getString(R.string.cancel), null)
        val dialog = builder.create()
        val view = View.inflate(this, R.layout.dialog_add_category, null)
        mEditCategoryName = view.findViewById(R.id.et_category_name)
        dialog.setTitle(getString(R.string.add_new_category))
        dialog.setView(view)
        if (!isFinishing) {
            dialog.show()
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The name is trimmed, so input made only of spaces counts as empty and is rejected
            // with a toast.
            val cName = mEditCategoryName.text.toString().trim()
            if (cName.isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.category_name_empty))
                return@setOnClickListener
            }

            // A duplicate name keeps the dialog open. Only a new name is saved and closes the
            // dialog.
            if (CountdownRepository.instance.isCategoryExists(cName)) {
                ToastUtil.showToast(this, getString(R.string.category_exist))
            } else {
                saveNewCategory(cName)
                dialog.dismiss()
            }

        }
    }


    override fun initView() {
        // This is the same list instance later given to the adapter and to CategoryTouchCallback.
        categoryList = CountdownRepository.instance.getCategories() as MutableList<Category>
        // Read here, as BaseActivity runs initView before initData, so isHomeChoose is set before
        // initData decides whether to show the all-categories row.
        isHomeChoose = intent.getBooleanExtra(EXTRA_IS_HOME_CHOOSE, false)
    }

    override fun initData() {

        setTitle(getString(R.string.choose_category))
        bindClickListeners()
        if (isHomeChoose) {
            showCategoryLayout()  //显示所有分类
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter must be set before categoryAdapter is read on the next line, because that
        // getter casts recyclerview.adapter.
        recyclerView.adapter = CategoryAdapter()
        categoryAdapter.replaceCategories(categoryList)

        // In home-choose mode the choice is stored in the repository and a refresh is signalled.
        // Otherwise the name is returned as a result with resultCodeChoose. Both paths finish the
        // activity.
        categoryAdapter.setOnClickListener { categoryName ->
            if (isHomeChoose) {
                CountdownRepository.instance.setMainChooseCategory(categoryName)
                ListRefreshNotifier.refresh(this, true)
            } else {
                val intent = Intent()
                intent.putExtra("categoryName", categoryName)
                setResult(resultCodeChoose, intent)
            }
            finish()
        }

        categoryAdapter.setOnItemMenuClickListener { view, category ->
            openPopupMenu(view, category)
        }

        // Built with categoryList, so this callback starts on the same list the adapter shows.
        // ItemTouchHelper then routes drag gestures on the RecyclerView to it.
        touchCallback = CategoryTouchCallback(categoryList)
        ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView)


    }

    public override fun onPause() {
        super.onPause()
        // Saving on every pause writes the positions from categoryList whenever the user leaves
        // the screen, including through finish().
        CountdownRepository.instance.updateCategoryPositions(categoryList)
    }

}
