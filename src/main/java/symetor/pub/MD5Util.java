package symetor.pub;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class MD5Util {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * A random string of len letters and digits.
	 */
	public static String genRandomNum(int len) {
		// Picks from 62 letters and digits; len 0 gives "".
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(CHARS.charAt(r.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMD5String(String s) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(s.getBytes("utf-8"));
			// Signum 1 keeps the digest positive, and %032x restores the leading zeros BigInteger
			// drops. On failure the result is "".
			return String.format("%032x", new BigInteger(1, md5.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
