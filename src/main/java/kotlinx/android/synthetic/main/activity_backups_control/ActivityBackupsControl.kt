/*
 * Extension properties on Activity that return each view of the backup control screen by id. Each
 * read calls findViewById again, so nothing is cached between reads.
 */
package kotlinx.android.synthetic.main.activity_backups_control

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.sgzjl.asd.R

// The views of layout activity_backups_control that BackupsControlActivity uses, one lookup each.
val Activity.iv_return: View get() = findViewById(R.id.iv_return)
val Activity.sw_auto_backups: CompoundButton get() = findViewById(R.id.sw_auto_backups)
val Activity.recyclerview: RecyclerView get() = findViewById(R.id.recyclerview)
val Activity.tv_empty: View get() = findViewById(R.id.tv_empty)
