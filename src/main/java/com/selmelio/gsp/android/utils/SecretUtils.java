/*
 * Gives the hex MD5 of a string, and a symmetric scheme built on DesPKCS7Encrypter. The MD5 of the
 * key string yields 16 bytes: the first 8 are the DES key and the last 8 the IV. encrypt puts the
 * data's own MD5 in front of the data before encrypting. decrypt reverses this and returns the
 * data only if the stored digest matches, otherwise null. The Base64 variants wrap the input and
 * output of these.
 */
package com.selmelio.gsp.android.utils;

import android.util.Base64;
import android.util.Log;

import com.selmelio.gsp.android.exception.GspFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecretUtils {
  private static String TAG=SecretUtils.class.getName();


  public static String getMD5Str(String str) {
    byte[] buf=getMD5Byte(str);
    // 16 digest bytes become 32 lowercase hex characters.
    return StringUtils.hexEncode(buf);
  }

  private static byte[] getMD5Byte(String str) {
    return getMD5Byte(StringUtils.getUtf8Bytes(str) );
  }
  private static byte[] getMD5Byte(byte[]bytes) {
    byte[] digest = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(bytes);
      // 获得摘要
      digest = messageDigest.digest();
    } catch (NoSuchAlgorithmException ex) {
      Log.e(TAG,"Unsuppprt md5",ex);
    }
    // null when MD5 is unavailable; the callers then fail on it.
    return digest;
  }

  public static byte[] encrypt(String strkey, byte[] data) {
    byte[] key=getMD5Byte(strkey);

    byte[] desData = null;
    byte[] Data_L;
    // 由 数据的MD5 加上 原始数据 构成 Data_L
    byte[] dataMd5=getMD5Byte(data);
    Data_L = new byte[dataMd5.length+data.length];
    // An MD5 digest is always 16 bytes, so the fixed 16 equals dataMd5.length. For example, 5 data
    // bytes give a 21-byte Data_L, which padding raises to 24 bytes of ciphertext. A Data_L
    // already a multiple of 8 gets a whole extra 8-byte pad block.
    System.arraycopy(dataMd5, 0, Data_L, 0, 16);
    System.arraycopy(data, 0, Data_L, 16, data.length);

    byte[] keyBytes = new byte[8];
    System.arraycopy(key, 0, keyBytes, 0, 8);
    byte[] ivBytes = new byte[8];
    // Key bytes 8–15 serve as the IV. decrypt derives them the same way, so the same key string
    // must be used on both sides.
    System.arraycopy(key, 8, ivBytes, 0, 8);

    try {
      DesPKCS7Encrypter des = new DesPKCS7Encrypter(keyBytes,ivBytes);
      // ciphertext=Data_L 加密数据
      ByteArrayInputStream bais = new ByteArrayInputStream(Data_L);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      des.encrypt(bais, baos);
      desData = baos.toByteArray();
    } catch (Exception e) {
      Log.e(TAG,"encrypt error ", e);
      // Any failure in setting up the cipher or encrypting gives null instead of an exception.
      desData=null;
    }
    return desData;
  }
  public static String encryptb64(String strkey, byte[] data) {
    byte[] desData=encrypt(strkey,data);
    // NO_WRAP gives a single line with no line breaks.
    return desData==null?null:Base64.encodeToString(desData, Base64.NO_WRAP);
  }

  public static byte[] decrypt(String strkey, byte[] data) {
    byte[] key=getMD5Byte(strkey);
    byte[] keyBytes = new byte[8];
    System.arraycopy(key, 0, keyBytes, 0, 8);
    byte[] ivBytes = new byte[8];
    System.arraycopy(key, 8, ivBytes, 0, 8);


    try {
      DesPKCS7Encrypter des = new DesPKCS7Encrypter(keyBytes,ivBytes);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      des.decrypt(bais, baos);
      byte[] decrypted= baos.toByteArray();

      byte[] storedMd5=new byte[16];
      // Input shorter than 16 bytes after decryption makes the copy throw; the catch below turns
      // that into null.
      System.arraycopy(decrypted, 0, storedMd5, 0, 16);
      byte[] plainData=new byte[decrypted.length-16];
      System.arraycopy(decrypted, 16, plainData, 0, decrypted.length-16);
      byte[] actualMd5=getMD5Byte(plainData);

      boolean md5Matches=true;
      // All 16 digest bytes are compared. A wrong key or corrupted data almost surely gives a
      // mismatch, which returns null.
      for(int i=0;i< actualMd5.length;i++) {
        if(actualMd5[i]!= storedMd5[i]) {
          md5Matches=false;
          break;
        }
      }
      if(md5Matches) {
        return plainData;
      }
    } catch (Exception e) {
      Log.e(TAG,"decrypt error",e);
    }
    return null;
  }
  public static String decryptb64(String strkey, String data) throws GspFormatException {
    // Malformed Base64 throws GspFormatException to the caller, while a failed decryption or
    // digest check returns null.
    byte[] b64=StringUtils.base64Decode(data);
    byte[] desData=decrypt(strkey,b64);
    return desData==null?null:StringUtils.stringForUtf8(desData);
  }

}
