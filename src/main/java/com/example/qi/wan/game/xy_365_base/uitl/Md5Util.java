/*
 * Hashes the default-charset bytes of a string with MD5 and returns the 16-byte digest as 32
 * lowercase hex digits. Any exception, including the NullPointerException from a null input, is
 * printed and yields null.
 */
package com.example.qi.wan.game.xy_365_base.uitl;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String plainStr) {
        try {
            byte[] secretBytes = plainStr.getBytes();
            // 生成一个MD5摘要计算器
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 传入字符串的字节
            md.update(secretBytes);
            // 获得摘要
            byte[] md5code = md.digest();

            final StringBuilder hexString = new StringBuilder();

            for (final byte hash : md5code) {
                final int hashint = hash & 0xff;
                // Zero padding keeps two digits per byte, so 0x05 becomes "05" instead of "5".
                if (hashint < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(hashint));
            }

            // 把摘要转换成十六进制的字符串形式
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
