/*
 * Shares content out of the app in three ways. A file path goes through the system share chooser.
 * The app's installed APK is shared as such a file. A drawable image goes to a WeChat chat through
 * the WeChat SDK. Files are exposed through a FileProvider whose authority is the package name
 * plus ".fileProvider"; getUriForFile throws unless such a provider is declared with a path
 * covering the file. Image shares carry a transaction string built from a prefix and the current
 * time in milliseconds.
 */
package com.meldetro.countdown.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.meldetro.countdown.ToastUtil;

import java.io.File;

public final class ShareHelper {
    public static final ShareHelper instance = new ShareHelper();

    private ShareHelper() {
    }

    /**
     * For example, prefix "img" at 12345 ms gives "img12345"; a null prefix gives just the digits.
     */
    private String appendTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }

    /**
     * 第三方应用分享文件
     */
    public final void shareFile(String path, Context mContext) {
        // A null path comes from shareApk when the package lookup failed, and the user sees a
        // toast instead of an exception.
        if (path == null) {
            ToastUtil.showToast(mContext, "文件路径无效");
            return;
        }
        String authority = mContext.getPackageName() + ".fileProvider";
        Uri fileUri = FileProvider.getUriForFile(mContext, authority, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The wildcard MIME type lets any app that accepts ACTION_SEND appear in the chooser.
        intent.setType("*/*");
        // NEW_TASK is required when mContext is not an Activity, for example an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(intent, "发送"));
    }

    public final void shareApk(Context mContext) {
        String sourceDir = null;
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
            // sourceDir is the path of the installed base APK.
            sourceDir = applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        shareFile(sourceDir, mContext);
    }

    /**
     * 分享图片给微信好友
     */
    public final void shareImageToWeChat(Context mContext, int drawableId) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        WXMediaMessage message = new WXMediaMessage();

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
        WXImageObject imageObject = new WXImageObject(bitmap);
        message.mediaObject = imageObject;
        message.setThumbImage(bitmap);
        bitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = appendTimestamp("img");
        req.message = message;
        // WXSceneSession sends the image to a single chat rather than to the timeline or
        // favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
