/*
 * Encrypts and decrypts strings with PBEWithMD5AndDES, using a fixed password constant, 20
 * iterations and the device's ANDROID_ID as salt. Text from encrypt decodes with decrypt only
 * where the same ANDROID_ID is read. encrypt turns UTF-8 bytes into Base64 with no line breaks,
 * and decrypt reverses those steps. Both wrap any failure, including a padding error from a
 * mismatched salt, in a RuntimeException.
 */
package com.galteren.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Used to Encrypt / Decrypt
 */
public class EncryptDecryptTools {
	private static final String ENCODING = "UTF-8";
	private static final String SECRET = "secret";

	public static String encrypt(Context appContext, String stringToEncrypt) {
		try {
            // A null input becomes an empty array and encrypts to one padding block rather than
            // returning null.
            byte[] inputBytes = stringToEncrypt != null ? stringToEncrypt.getBytes(ENCODING) : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey secretKey = keyFactory.generateSecret(new PBEKeySpec(SECRET.toCharArray()));

            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt is the UTF-8 bytes of ANDROID_ID, which ties the ciphertext to that device
            // setting.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(androidId.getBytes(ENCODING), 20));
            byte[] resultBytes = cipher.doFinal(inputBytes);

            return new String(Base64.encode(resultBytes, Base64.NO_WRAP), ENCODING);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
	
	public static String decrypt(Context appContext, String stringToDecrypt) {
		try {
            // DEFAULT decoding accepts the NO_WRAP output of encrypt as well as wrapped Base64.
            byte[] inputBytes = stringToDecrypt != null ? Base64.decode(stringToDecrypt, Base64.DEFAULT) : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey secretKey = keyFactory.generateSecret(new PBEKeySpec(SECRET.toCharArray()));

            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(androidId.getBytes(ENCODING), 20));
            byte[] resultBytes = cipher.doFinal(inputBytes);

            return new String(resultBytes, ENCODING);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
}
