package com.meldetro.countdown

import java.util.Locale

class AppConfig {
    /**
     * isChinese compares language codes only, so every zh region counts as Chinese.
     */
    companion object {
        /** Whether the device's language is Chinese. */
        fun isChinese(): Boolean = Locale.getDefault().language == Locale.CHINESE.language

        /** The project holds no purchase, so ads are never switched off. */
        fun isAdFree(): Boolean = false
    }
}
