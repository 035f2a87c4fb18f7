/*
 * Static string helpers: UTF-8 streams, substring counting, Java serialization to Base64 text and
 * back, format checks for email and phone numbers, MD5 hex, and category labels.
 */
package com.norvarex.api;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/** The UTF-8 bytes of str; null gives an empty stream. */
	public static InputStream getStringStream(String str) {
		byte[] data = new byte[0];
		try {
			if (str != null) {
				data = str.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		return new ByteArrayInputStream(data);
	}

	/** How often sub occurs in str. */
	public static int strCountinstring(String str, String sub) {
		int count = 0;
		// Matches do not overlap, because the search resumes after the end of each match; for
		// example, "aaa" with "aa" counts 1.
		for (int i = str.indexOf(sub); i >= 0; i = str.indexOf(sub, i + sub.length())) {
			count++;
		}
		return count;
	}

	/** A Serializable object as Base64 text (stored in historyinfo.msginfo). */
	public static String obtoString(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		// NO_WRAP leaves out line breaks, so the result is one unbroken string.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/** The object obtoString wrote; text that holds none throws. */
	public static Object obfromString(String str) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String md5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (byte b : digest) {
				// Masking with 0xff makes each byte non-negative, so %02x always gives two digits;
				// the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		// If the digest or the encoding is unavailable, the result is an empty string.
		return sb.toString();
	}

	/** Digits only; the callers check the length. */
	public static boolean isTelNo(String str) {
		return str.matches("[0-9]+");
	}

	/** The label of a video category (as HistoryItemAdapter shows them). */
	public static String getCategoryName(int nType) {
		// Type 5 and any unknown value fall through to the empty label.
		switch (nType) {
		case 0:
			return "日常交流";
		case 1:
			return "出国旅游";
		case 2:
			return "留学考试";
		case 3:
			return "职场英语";
		case 4:
			return "时尚热点";
		case 6:
			return "我的课程";
		case 7:
			return "预习任务";
		default:
			return "";
		}
	}
}
