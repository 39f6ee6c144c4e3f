/*
 * Reads and writes text files in a named folder under the external storage root, and each
 * operation first checks that storage is mounted. readFile returns an empty string on any IO
 * error. writeFile reports success as 1 and failure as 0.
 */
package com.meldetro.countdown.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class SdCardStorage {

    /**
     * 判断SD卡是否挂载
     */
    public static boolean isSdCardMounted() {
        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取文件
     *
     * @param saveDirName 文件保存的文件夹
     * @param fileName    文件名称
     */
    public static String readFile(String saveDirName, String fileName) {
        // Lines are joined without their line breaks, so multi-line content comes back as a single
        // line. If storage is not mounted, the result is empty.
        StringBuffer strb = new StringBuffer();
        try {
            if (isSdCardMounted()) {
                File path = new File(Environment.getExternalStorageDirectory() + "/" + saveDirName + "/");
                File myFile = new File(path, fileName);
                BufferedReader r = new BufferedReader(new FileReader(myFile));
                String line;
                while ((line = r.readLine()) != null) {
                    strb.append(line);
                }
                r.close();
            }
            return strb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 写入文件
     *
     * @param saveDirName 文件保存的文件夹
     * @param data        写入的内容
     * @param fileName    文件名称
     * @return writeState 0:写文件出现异常  1：未出现异常
     */
    public static int writeFile(String saveDirName, String data, String fileName) {
        // Returns 1 even when storage is not mounted, because nothing is attempted then; only an
        // IOException gives 0. mkdir creates just the last folder level.
        try {
            if (isSdCardMounted()) {
                File path = new File(Environment.getExternalStorageDirectory() + "/" + saveDirName + "/");
                if (!path.exists()) {
                    path.mkdir();
                }
                File myFile = new File(path, fileName);
                // Opens in append mode, so a write to an existing file name adds to the end of
                // that file.
                try (FileOutputStream outputStream = new FileOutputStream(myFile, true)) {
                    outputStream.write(data.getBytes("UTF-8"));
                }
            }
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }
}
