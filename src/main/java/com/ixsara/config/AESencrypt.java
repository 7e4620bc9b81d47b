package com.ixsara.config;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the values the app stores. The key's UTF-8 bytes are padded with zeros or
 * cut to 16 bytes (AES-128); AES/ECB/PKCS5Padding; the result is Base64 text without line breaks.
 */
public class AESencrypt {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encrypt2PHP(String key, String text) {
		try {
			byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF_8), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
