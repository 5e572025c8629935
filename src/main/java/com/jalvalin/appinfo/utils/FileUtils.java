/*
 * File helpers for human-readable sizes, taking the name from a path, copying bytes, saving text,
 * and app directories on external storage. copy and save both write through a FileOutputStream. On
 * an error they log it and return false, and they try to delete the target when they did not
 * finish. The directory getters create missing folders with mkdirs and return the File either way.
 */
package com.jalvalin.appinfo.utils;

import android.os.Environment;

import com.jalvalin.appinfo.application.Dbg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class FileUtils {
    
    public static String makeFileSize(long size){
        DecimalFormat f1 = new DecimalFormat(",###.##");
        // Units step by 1024, and DecimalFormat groups thousands and keeps at most two decimals:
        // 1023 gives "1023B", 1536 gives "1.5K", and 5,000,000,000 gives "4.66G".
        if(size < 1024) {
            return (size+"B");
        }
        else if(size < 1024*1024) {
            return f1.format(size / 1024.0) + "K";
        }
        else if(size < 1024*1024*1024) {
            return f1.format(size / 1024.0 / 1024.0) + "M";
        }
        else {
            return f1.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
        }
    }
    
    public static String getFileName(String path){
        if(path != null){
            // Only '/' counts as a separator: "a/b.txt" gives "b.txt" and "b.txt" gives itself,
            // while a path ending in '/', such as "a/", falls through to null.
            int index = path.lastIndexOf("/");
            if(index != -1 && index < path.length()-1){  //有路径
                return path.substring(index+1);
            }
            else if(index == -1){  //无路径
                return path;
            }
        }
        return null;
    }
    
    public static boolean copy(File fromFile, File toFile) {
        if(fromFile == null || toFile == null){
            return false;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        boolean success = false;
        try {
            input = new FileInputStream(fromFile);
            output = new FileOutputStream(toFile);
            // Copies in 100 KB chunks, flushing after each write; success is set only once the
            // whole input has been read.
            byte[] buf = new byte[1024*100];
            int count;
            while((count = input.read(buf)) != -1){
                output.write(buf, 0, count);
                output.flush();
            }
            success = true;
        }
        catch (Exception ex) {
            Dbg.print("copy", ex.toString());
        }
        finally {
            // Each stream is closed in its own try, so a failed close on output still lets input
            // be closed before the cleanup below.
            if(output != null){
                try {
                    output.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(input != null){
                try {
                    input.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 失败时删除不完整的目标文件
            if(!success && toFile.exists() == true){
                toFile.delete();
            }
        }
        return success;
    }
    
    /**
     * 保存字符串内容到文件中
     * @param content  要保存的字符串内容
     * @param toFile  目标文件
     * @return  是否保存成功
     */
    public static boolean save(String content, File toFile) {
        if(content == null || toFile == null){
            return false;
        }
        FileOutputStream output = null;
        boolean success = false;
        try {
            output = new FileOutputStream(toFile);
            // getBytes uses the platform default charset, and FileOutputStream replaces any
            // existing content of toFile.
            output.write(content.getBytes());
            success = true;
        }
        catch (Exception ex) {
            Dbg.print("copy", ex.toString());
        }
        finally {
            if(output != null){
                try {
                    output.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 失败时删除不完整的目标文件
            if(!success && toFile.exists() == true){
                toFile.delete();
            }
        }
        return success;
    }
    
    public static File getExternalStorageDir() {
        File dir = Environment.getExternalStorageDirectory();
        // Falls back to a fixed /sdcard path when the platform returns null.
        return dir==null ? new File("/sdcard") : dir;
    }
    
    public static File getApplicationDir() {
        File dir = new File(getExternalStorageDir(), "com.jalvalin.appinfo");
        if(dir.exists() == false){
            dir.mkdirs();
        }
        return dir;
    }
    
    public static File getAndroidDataDir() {
        // Unlike getApplicationDir, this reads Environment directly, without the null fallback.
        final File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.jalvalin.appinfo");
        if(dir.exists() == false){
            dir.mkdirs();
        }
        return dir;
    }
    
    /** 获取临时文件目录 */
    public static File getAndroidTempDir(){
        File dir = getAndroidDataDir();
        if(dir != null){
            // The temp folder sits inside the data directory and is created on first use.
            File temp = new File(dir.getAbsolutePath()+"/temp");
            if(temp.exists() == false){
                temp.mkdirs();
            }
            return temp;
        }
        return new File("/sdcard/temp");
    }
}
