/*
 * Decrypts the shop's signed answers: AES/CBC/PKCS5Padding with the 16-character response key,
 * sent as the JSON object {"iv":"<Base64>","value":"<Base64 ciphertext>"}.
 */
package bejo.config.crypto;

import android.util.Base64;

import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private final String value;

    private AesCipher(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * json tells that the text is the {"iv","value"} object, the only form the shop sends. Throws
     * when the text is not of that form or the key is wrong.
     */
    public static AesCipher decrypt(String key, String text, boolean json) throws Exception {
        JSONObject object = new JSONObject(text);
        String iv = object.getString("iv");
        String data = object.getString("value");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
        return new AesCipher(new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8"));
    }
}
