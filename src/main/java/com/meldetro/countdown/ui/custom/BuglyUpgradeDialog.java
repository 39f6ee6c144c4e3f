/*
 * Dialog that shows the pending upgrade reported by Beta.getUpgradeInfo(): its title, version and
 * new-feature text. Cancel just closes the dialog. Download calls Beta.startDownload(), shows a
 * toast on the host context and then closes. onStart makes the window background transparent.
 */
package com.meldetro.countdown.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meldetro.countdown.ToastUtil;
import com.sgzjl.asd.R;
import com.tencent.bugly.beta.Beta;

public final class BuglyUpgradeDialog extends Dialog {
    private Context context;

    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Replaces the default window background with a transparent color, so only the
            // inflated layout draws.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public BuglyUpgradeDialog(Context mContext) {
        super(mContext);
        this.context = mContext;
    }

    public final Context getHostContext() {
        return this.context;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_bugly_upgrade);
        TextView titleView = (TextView) findViewById(com.meldetro.countdown.R.id.tv_title);
        titleView.setText(Beta.getUpgradeInfo().title);
        TextView versionView = (TextView) findViewById(com.meldetro.countdown.R.id.tv_info);
        StringBuilder sb = new StringBuilder();
        // The label ends in "V", so a versionName of "1.2" is shown right after it as "V1.2".
        sb.append("最新版本：V");
        sb.append(Beta.getUpgradeInfo().versionName);
        versionView.setText(sb.toString());
        TextView featureView = (TextView) findViewById(com.meldetro.countdown.R.id.tv_content);
        featureView.setText(Beta.getUpgradeInfo().newFeature);
        ((Button) findViewById(com.meldetro.countdown.R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        ((Button) findViewById(com.meldetro.countdown.R.id.btn_download)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The download is started before the toast and dismiss, so closing the dialog
                // comes last.
                Beta.startDownload();
                // Uses the context given to the constructor, read back through getHostContext.
                ToastUtil.showToast(BuglyUpgradeDialog.this.getHostContext(), "正在后台更新...");
                dismiss();
            }
        });
    }
}
