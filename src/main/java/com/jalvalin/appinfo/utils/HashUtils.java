/*
 * Hashing helpers for files and strings: MessageDigest digests rendered as lowercase hex, and
 * CRC32 checksums of files as hex text or as a long. Files are streamed in 1 KB blocks, so only a
 * small buffer is held at a time. Errors are printed rather than thrown. The text forms then
 * return an empty string, and the long form returns 0.
 */
package com.jalvalin.appinfo.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.CRC32;

public class HashUtils {

    /** 
     * 计算文件哈希值
     * @param file 文件对象
     * @param algoName 算法名称(例如：MD5、SHA-1)
     * @return 哈希值
     */
    public static String calcFileHash(File file, String algoName) {
        // A missing path or a directory gives an empty string before any stream is opened.
        if (!file.isFile()) {
            return "";
        }

        String hash = "";
        byte[] readbuf = new byte[1024];
        FileInputStream input = null;
        try {
            // getInstance throws for an unknown algorithm name, and the catch below turns that,
            // like any read error, into the empty hash.
            MessageDigest md = MessageDigest.getInstance(algoName);        
            input = new FileInputStream(file);
            int len;
            while ((len = input.read(readbuf, 0, 1024)) != -1) {
                md.update(readbuf, 0, len);
            }

            byte[] hashValue = md.digest();
            hash = bytesToHexString(hashValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.close(input);
        }

        return hash;
    }
    
    /**
     * 从文件中计算Md5值
     * @param file 文件对象
     * @return 32位MD5
     */
    public static String calcFileMd5(File file) {
        return calcFileHash(file, "MD5");
    }
    
    public static String calcFileMd5(String path) {
        if (path != null) {
            return calcFileMd5(new File(path));
        }
        return "";
    }

    /** 计算字符串哈希值 */
    public static String calcStringHash(String value, String algoName) {
        if (value == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algoName);
            // getBytes uses the platform default charset, so the same text can hash differently
            // where that charset differs.
            md.update(value.getBytes());
            byte[] hashValue = md.digest();
            return bytesToHexString(hashValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
        
    /**
     * 从字符串中计算Md5值
     * @param source 字符串
     * @return 32位MD5
     */
    public static String calcMd5(String source) {
        return calcStringHash(source, "MD5");
    }

    /**
     * 从字符串中计算16位Md5值
     * @param source 字符串
     * @return 16位MD5
     */
    public static String calcMd5For16Bit(String source) {
        String md5 = calcMd5(source);
        // Hex chars 8 to 23 are digest bytes 4 through 11; an empty result from a failed hash is
        // returned as is.
        if (md5.length() == 32) {  // 当MD5值为32位时
            md5 = md5.substring(8, 24);  // 取中间16位
        }
        return md5;
    }

    private static String bytesToHexString(byte[] data) {
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder();
            int temp;
            for (int i = 0; i < data.length; i++) {
                // Masking turns the signed byte into 0..255, so -1 becomes 255 and prints "ff".
                // Values below 16 get a leading zero, so 0x0a prints "0a" and every byte takes
                // exactly two chars.
                temp = data[i] & 0xff;
                String text = Integer.toHexString(temp);
                if (text.length() < 2) {
                    sb.append(0);
                }
                sb.append(text);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 获取文件的CRC32校验码
     * @param file 文件对象
     * @return CRC32校验码
     */
    public static String getFileCRC32(File file) {
        CRC32 crc32 = new CRC32();
        BufferedInputStream input = null;

        try {
            input = new BufferedInputStream(new FileInputStream(file));
            int length;
            byte[] buffer = new byte[1024];

            while ((length = input.read(buffer)) != -1) {
                crc32.update(buffer, 0, length);
            }
            // toHexString adds no leading zeros, so a CRC of 0x00ab12cd comes out as "ab12cd", six
            // chars rather than eight.
            return Long.toHexString(crc32.getValue());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }
    
    /**
     * 获取文件的CRC32校验码
     * @param file 文件对象
     * @return long类型的CRC32校验码
     */    
    public static long calcFileCRC32Value(File file) {
        CRC32 crc32 = new CRC32();
        BufferedInputStream input = null;

        try {
            input = new BufferedInputStream(new FileInputStream(file));
            int length;
            byte[] buffer = new byte[1024];

            while ((length = input.read(buffer)) != -1) {
                crc32.update(buffer, 0, length);
            }
            return crc32.getValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // 0 is also the CRC32 of an empty file, so this return value alone does not tell a failure
        // from empty input.
        return 0;
    }
}
