package com.meldetro.countdown.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Tells the date lists to reload, through a broadcast that stays inside the app.
 */
object ListRefreshNotifier {
    private const val ACTION_REFRESH = "com.meldetro.countdown.action.REFRESH_LIST"

    fun register(context: Context, onRefresh: (Context, Intent) -> Unit): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = onRefresh(context, intent)
        }
        val filter = IntentFilter(ACTION_REFRESH)
        // From API 33 a receiver states whether it is exported; NOT_EXPORTED keeps other apps from
        // sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        return receiver
    }

    /**
     * The receiver must be one returned by register on this same context; unregisterReceiver
     * throws if it is not registered there.
     */
    fun unregister(context: Context, receiver: BroadcastReceiver?) {
        context.unregisterReceiver(receiver)
    }

    /** loading asks the lists to show their loading page while they reload. */
    fun refresh(context: Context, loading: Boolean = false) {
        val intent = Intent(ACTION_REFRESH)
        // The explicit package keeps the broadcast inside this app, even on versions where the
        // receiver is exported.
        intent.setPackage(context.packageName)
        intent.putExtra("loading", loading)
        context.sendBroadcast(intent)
    }
}
