/*
 * Decodes a URL-safe Base64 string and decrypts it with AES in ECB mode with PKCS5 padding,
 * returning the plaintext read as UTF-8. The static decrypt method does all of the work, so it can
 * be called without running the task.
 */
package app.ui;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptTask extends AsyncTask<String, String, String> {

	/**
	 * The secret must be a valid AES key length (16, 24 or 32 bytes) or init throws
	 * InvalidKeyException. Ciphertext that is not a whole number of blocks, or that has bad
	 * padding, makes doFinal throw.
	 */
	public static String decrypt(String toDecrypt, byte[] secret) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		SecretKeySpec secretKey = new SecretKeySpec(secret, "AES");

		aes.init(Cipher.DECRYPT_MODE, secretKey);
		// URL_SAFE expects '-' and '_' in place of '+' and '/', and NO_WRAP matches input with no
		// line breaks.
		byte[] encrypted = Base64.decode(toDecrypt, Base64.URL_SAFE | Base64.NO_WRAP);
		return new String(aes.doFinal(encrypted), "UTF-8");
	}

	@Override
	protected String doInBackground(String... params) {
		throw new AbstractMethodError();
	}

	public interface Callback {}
}
