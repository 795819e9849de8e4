/*
 * Checks the shop client's signed product call in two ways. Through the app's API object, the
 * right secret gives a decoded product and a wrong one gives no data and an error. By hand, a form
 * is signed and posted over HttpURLConnection, and its answer is decrypted with a key built from
 * the same hour. Because of that, the signature and the response key must both come from one ts
 * value.
 */
package bejo.woo;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import bejo.config.ConfigManager;
import bejo.config.crypto.AesCipher;
import bejo.config.crypto.ApiUrls;
import bejo.config.crypto.Recorder;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.JConfig;
import bejo.woo.Res.ProductModels.ResProduct;
import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The shop's signed calls and encrypted answers against the stand-in. */
public class SigningTest extends ServerTest {

    /**
     * Sends one product request and waits on the recorder's done flag, so callers read data or
     * error only after the answer has come back.
     */
    private Recorder<ResProduct> product(int id) {
        Recorder<ResProduct> r = new Recorder<>(context);
        ApiUrls.getApi(context).WO.getOneProduct(id, CacheMode.OFF_CACHE, r);
        waitFor(r::done);
        return r;
    }

    @Test
    public void signedCallIsDecrypted() {
        assertEquals("Phone X", product(40).data.product.title);
    }

    @Test
    public void wrongSecretIsRejected() {
        ConfigManager.ServerCredentials other = ConfigManager.getServerCredentials(context);
        other.secret = "not-the-secret";
        // Sets the client up again with the changed credentials, so the product call that follows
        // is signed with the wrong secret.
        WcApi.init(other, 0);
        Recorder<ResProduct> r = product(40);
        assertNull(r.data);
        assertEquals("Empty Recived Data", r.error.ErrorMessage);
    }

    /** A signed request made by hand as CONTRACT.md describes; its answer opens with the response key only while whole. */
    @Test
    public void tamperedAnswerFailsToDecrypt() throws Exception {
        String ak = context.getString(R.string.server_api_key), ac = context.getString(R.string.server_credential_1),
                port = context.getString(R.string.server_credential_4), action = "get_woo_one_product";
        // Both values round ts down: hour to a multiple of 3600, and the API key's day in the next
        // line to a multiple of 86400. For ts = 90061, hour is 90000 and the day is 86400.
        long ts = WcApi.getTimeStamp().getLifeTime(), hour = ts - ts % 3600;
        String body = post("joapp=" + action + "&id=40&v=2&user=&pass=&sign_port=" + enc(port)
                + "&API_KEY=" + JConfig.md5(ak + (ts - ts % 86400)) + "&sign=" + JConfig.md5(ac + ak + action + hour));
        // The response key is the first 16 characters of the digest of hour, credential and port,
        // using the same hour that went into sign.
        String key = JConfig.md5(hour + ac + port).substring(0, 16);
        assertTrue(AesCipher.decrypt(key, body, true).getValue().contains("\"title\":\"Phone X\""));

        JSONObject tampered = new JSONObject(body);
        String value = tampered.getString("value");
        // Dropping the last four characters of the ciphertext must make decryption throw.
        tampered.put("value", value.substring(0, value.length() - 4));
        try {
            AesCipher.decrypt(key, tampered.toString(), true);
            // fail throws an AssertionError, which catch (Exception) does not take, so a decrypt
            // that succeeds still fails the test.
            fail("a cut answer decrypted");
        } catch (Exception expected) {
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(context.getString(R.string.server_url)).openConnection();
        // setDoOutput makes HttpURLConnection send the form as a POST body.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character is never
            // split. getInputStream throws on an error status, which fails the test.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return out.toString("UTF-8");
    }
}
