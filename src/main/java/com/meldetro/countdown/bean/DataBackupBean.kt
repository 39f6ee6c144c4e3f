package com.meldetro.countdown.bean

import com.meldetro.countdown.db.bean.Category
import com.meldetro.countdown.db.bean.DateBean

/**
 * What a backup file holds: every date and every category.
 */
data class DataBackupBean(
    val dateList: List<DateBean>,
    val categoryList: List<Category>
)
