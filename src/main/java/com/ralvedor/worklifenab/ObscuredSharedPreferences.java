package com.ralvedor.worklifenab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored encrypted with a key derived from the package name, so
 * the preferences file holds no plain text.
 */
public class ObscuredSharedPreferences {
	private final SharedPreferences mPreferences;
	private final SecretKeySpec mKey;

	public ObscuredSharedPreferences(Context context, String name, int mode) {
		mPreferences = context.getSharedPreferences(name, mode);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
			mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getString(String key, String defValue) {
		String value = mPreferences.getString(key, null);
		return value == null ? defValue : new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	public Editor edit() {
		return new Editor(mPreferences.edit());
	}

	private byte[] crypt(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, mKey);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public class Editor {
		private final SharedPreferences.Editor mEditor;

		private Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor putString(String key, String value) {
			mEditor.putString(key, Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
			return this;
		}

		public Editor remove(String key) {
			mEditor.remove(key);
			return this;
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
