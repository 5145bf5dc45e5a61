package com.elrevan.googleplay;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * API-说明：MD5 摘要
 */
public class MD5 {

    private static MappedByteBuffer[] mappedByteBuffers;
    private static int bufferCount;

    /**
     * The message is encoded with the platform default charset, so non-ASCII text can hash
     * differently under another charset. Returns null only when MD5 is unavailable.
     */
    public static String getMD5(String message) {
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要
            md.update(message.getBytes());
            // 获得MD5摘要的16进制字符串
            return getHashString(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each digest byte becomes two lowercase hex digits, high nibble first. Masking each nibble
     * with 0xf removes sign extension, so 0x0A gives "0a" and 0xF3 gives "f3". MD5 yields 32
     * characters.
     */
    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString();
    }



    /**
     * Produces the same digest as getMD5 but in uppercase, for example "0A" rather than "0a".
     */
    public static String md5(String string) {
        byte[] hash = null;
        // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update( string.getBytes() );
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        // 遍历哈希数组
        for (byte aByte : hash) {
            // 转化为16进制
            if ((aByte & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(aByte & 0xFF));
        }
        return hex.toString().toUpperCase();
    }





    /**
     * 获取assets目录下文件的md5
     */
    public static String getFileMd5(Context act, String fileName) {
        // The asset is read in 1024-byte chunks, so large files never need to fit in memory. Any
        // failure, including a missing asset, returns null. The asset is closed either way.
        // 打开一个文件
        try (InputStream input = act.getAssets().open(fileName)) {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest digest = MessageDigest.getInstance("md5");
            // 创建一个缓冲区
            byte[] buffer = new byte[1024];
            // 判断文件是否结束
            int readLen = 0;
            while ((readLen = input.read(buffer)) != -1) {
                // 将缓冲区内存放的内容 写入摘要
                digest.update(buffer, 0, readLen);
            }
            StringBuffer buf = new StringBuffer();
            // 完成摘要计算，获得文件摘要byte数组
            byte[] result = digest.digest();
            // 根据byte数组，生成32位16进制的字符串
            for (int offset = 0; offset < result.length; offset++) {
                int temp = result[offset];
                // byte 转为 int 时会进行符号扩展，高位补1，
                // 所以必须得对 b与0xFF 做一个与运算
                String str = Integer.toHexString(temp & 0xFF);
                // Padding turns 0x05 into "05", which keeps the output at 32 lowercase characters.
                if (str.length() == 1) {
                    buf.append("0" + str);
                } else {
                    buf.append(str);
                }
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取file目录下文件的md5
     */
    public static String getFileMd5(File file) {
        // Works like the asset version but reads from a File. Any exception, such as a missing or
        // unreadable file, returns null. The file is closed either way.
        try (FileInputStream input = new FileInputStream(file)) {
            StringBuffer buf = new StringBuffer();
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] buffer = new byte[1024];
            //判断文件是否结束
            int readLen = 0;
            while ((readLen = input.read(buffer)) != -1) {
                //将缓冲区内存放的内容 写入到摘要里面
                digest.update(buffer, 0, readLen);
            }
            //完成摘要计算，获得文件摘要byte数组
            byte[] result = digest.digest();
            //根据byte数组，生成32位16进制的字符串
            for (int offset = 0; offset < result.length; offset++) {
                int temp = result[offset];
                //byte 转为 int 时会进行符号扩展，高位补1，
                //所以必须得对 b与0xFF 做一个与运算
                String str = Integer.toHexString(temp & 0xFF);
                if (str.length() == 1) {
                    buf.append("0" + str);
                } else {
                    buf.append(str);
                }
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
