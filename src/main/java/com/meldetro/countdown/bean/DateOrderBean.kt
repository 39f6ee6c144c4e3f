package com.meldetro.countdown.bean

import com.meldetro.countdown.db.bean.DateBean

/**
 * Intro：Order date classification
 */
data class DateOrderBean(
    val year: String,
    val dateList: List<DateBean>
)
