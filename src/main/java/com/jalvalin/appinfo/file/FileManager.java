/*
 * Saves files and text into the directory from FileUtils.getExternalStorageDir and reports the
 * outcome with toasts. File saves go through copyFile, which runs FileUtils.copy on a new thread
 * and passes the result to a listener through MainApp.runOnUiThread. Text saves write on the
 * calling thread. A null storage directory shows a toast and skips the write.
 */
package com.jalvalin.appinfo.file;

import android.content.Context;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.utils.ToastUtils;

import java.io.File;

public class FileManager {

    /**
     * Returns at once; the listener may be null and receives the same src and dst files, so one
     * listener can serve several copies.
     */
    public static void copyFile(final File srcFile, final File dstFile, final onFileCopyListener listener){
        new Thread(){
            @Override
            public void run() {
                super.run();
                final boolean success = FileUtils.copy(srcFile, dstFile);
                MainApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onFileCopyFinish(success, srcFile, dstFile);
                        }
                    }
                });
            }
        }.start();
    }

    public static void saveFileToSDcard(final Context context, final File file, final String targetFileName){
        File directory = FileUtils.getExternalStorageDir();
        if(directory == null){
            ToastUtils.show(context, "无法访问外部存储");
            return;
        }
        // A null targetFileName keeps the source name: saving /data/app/base.apk with null writes
        // <storage dir>/base.apk.
        copyFile(file, new File(directory, targetFileName != null ? targetFileName : file.getName()), new onFileCopyListener() {
            @Override
            public void onFileCopyFinish(boolean success, File srcFile, File dstFile) {
                if(success){
                    ToastUtils.show(context, "文件已保存到" + dstFile.getAbsolutePath());
                }else{
                    ToastUtils.show(context, "保存失败");
                }
            }
        });
    }

    /**
     * A null path only shows a toast; whether the file exists is left to the copy.
     */
    public static void saveFileToSDcard(final Context context, final String filePath, final String targetFileName){
        if(filePath != null){
            saveFileToSDcard(context, new File(filePath), targetFileName);
        }else{
            ToastUtils.show(context, "文件不存在");
        }
    }

    /**
     * FileUtils.save runs on the calling thread. targetFileName must be non-null here, because it
     * goes straight into the File constructor.
     */
    public static void saveTextToSDcard(final Context context, final String fileContent, final String targetFileName){
        File directory = FileUtils.getExternalStorageDir();
        if(directory == null){
            ToastUtils.show(context, "无法访问外部存储");
            return;
        }
        File dstFile = new File(directory, targetFileName);
        if(FileUtils.save(fileContent, dstFile)){
            ToastUtils.show(context, "文件已保存到"+dstFile.getAbsolutePath());
        }else{
            ToastUtils.show(context, R.string.save_failure);
        }
    }

    /**
     * Callback for copyFile; success is the value FileUtils.copy returned.
     */
    public interface onFileCopyListener{
        public void onFileCopyFinish(boolean success, File srcFile, File dstFile);
    }
}
