/*
 * Joins arrays and collections with a delimiter, writing null elements as empty. It also converts
 * between strings and UTF-8 bytes and URL-codes them. It writes bytes as lowercase hex, and
 * decodes standard and URL-safe Base64, turning decoder failures into GspFormatException.
 */
package com.selmelio.gsp.android.utils;

import android.util.Base64;

import com.selmelio.gsp.android.exception.GspFormatException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils {
    /**
     * ["a", null, "c"] joined with "," gives "a,,c". A null array gives null and an empty array
     * gives "".
     */
    public static <T> String join(T[] col,String delim) {
        String s;
        if(col==null) {
            s=null;
        }else {
            StringBuilder sb=new StringBuilder();
            for (int i=0;i< col.length;i++) {
                if(i>0) {
                    sb.append(delim);
                }
                if(col[i]!=null) {
                    sb.append(col[i]);
                }
            }
            s=sb.toString();
        }
        return  s;
    }
    /**
     * Same rules as the array form, in the collection's iteration order.
     */
    public static String join(Collection<?> col,String delim) {
        String s;
        if(col==null) {
            s=null;
        }else {
            StringBuilder sb=new StringBuilder();
            Iterator<?> i=col.iterator();
            boolean first=true;
            while (i.hasNext()) {
                Object o=i.next();
                if(!first) {
                    sb.append(delim);
                }
                if(o!=null) {
                    sb.append(o.toString());
                }
                first=false;
            }
            s=sb.toString();
        }
        return  s;
    }

    public static boolean isNullOrEmpty(String s) {
        return s==null||s.isEmpty();
    }
    public static String urlEnocdeUtf8 (String s) {
        // A null input returns null; if the encoding were rejected, the initial "" would be
        // returned. For example, "a b&c" becomes "a+b%26c".
        String enc = "";
        try {
            enc = s==null?null:URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        return enc;
    }
    public static String urlDecodeUtf8(String s) {
        String dec = "";
        try {
            // Turns "+" back into a space. A malformed %-escape makes URLDecoder throw
            // IllegalArgumentException, which is not caught here.
            dec =s==null?null:  URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        return dec;
    }
    public static byte[] getUtf8Bytes(String s){
        byte[] bs=null;
        try {
            // Unlike the URL helpers, there is no null check, so a null string throws
            // NullPointerException.
            bs=s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return bs;
    }
    public static String stringForUtf8(byte[] buf){
        String s=null;
        try {
            s=new String(buf , "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return s;
    }
    static char hexEncode4bit(int c) {
        // Maps 0–9 to '0'–'9' and 10–15 to 'a'–'f'. For example, 12 gives 12+'a'-10, which is 'c'.
        return (char) (c<10 ? c+'0' : c+'a'-10);
    }
    public static String hexEncode(byte[] buf) {
        if(buf==null)return null;
        StringBuilder builder = new StringBuilder(buf.length << 1);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xff makes the byte unsigned. A byte of 0xAB (-85 signed) becomes 171,
            // whose high nibble 10 gives 'a' and low nibble 11 gives 'b', so the output is "ab".
            int b = buf[i]&0xff;
            builder.append ( hexEncode4bit(b>>4) );
            builder.append ( hexEncode4bit(b&0xF) );
        }
        return builder.toString();
    }


    public static byte[] base64Decode(byte[] s) throws GspFormatException {
        byte[] buf=null;
        try {
            // Android's decoder throws IllegalArgumentException on bad input. Catching
            // RuntimeException turns that into a GspFormatException, and the original cause is
            // dropped.
            buf= Base64.decode(s,Base64.NO_WRAP);
        }catch (RuntimeException ex){
            throw new GspFormatException("Bad base64 issue");
        }
        return buf;
    }

    public static byte[] base64Decode(String s) throws  GspFormatException{
        // getBytes uses the platform charset, which is enough for ASCII Base64 text. A null string
        // throws NullPointerException.
        return StringUtils.base64Decode(s.getBytes());
    }

    /**
     @note   web safe decode JUST use it to decode web-safe-base64 string
     */
    public static byte[] webSafeBase64Decode(byte[] buf) throws GspFormatException {
        byte[] decodebuf=null;
        try {
            // URL_SAFE expects '-' and '_' in place of '+' and '/'.
            decodebuf= Base64.decode(buf, Base64.URL_SAFE);
        }catch (RuntimeException ex){
            throw new GspFormatException("Bad base64 issue");
        }
        return decodebuf;
    }

    /**
     @note web safe decode JUST use it to decode web-safe-base64 string
     */
    public static byte[] webSafeBase64Decode(String s) throws GspFormatException {
        return StringUtils.webSafeBase64Decode(s.getBytes());
    }

    /**
     @note web safe base64 decode JUST use it to decode web-safe-base64 string
     */
    public static String webSafeBase64DecodeToString(String s) throws GspFormatException {
        byte[] buf=StringUtils.webSafeBase64Decode(s);
        // The decoded bytes are read as UTF-8 text.
        return StringUtils.stringForUtf8(buf);
    }

}
