package kotlinx.android.synthetic.main.activity_appwidget_config

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.sgzjl.asd.R

// The views of layout activity_appwidget_config that AppwidgetConfigActivity uses, one lookup each.
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * Each access calls findViewById again; keep the view in a local when it is reused.
 */
val Activity.recyclerview: RecyclerView get() = findViewById(R.id.recyclerview)
