/*
 * Static helpers for the JSON API layer. They read org.json values with fallbacks instead of
 * exceptions, read text files, check the network and compute MD5 hex digests. Lookups return "",
 * null, -1 or the given default when the object is null, a key is missing or a type does not
 * match. ShowDebugs controls whether the caught exceptions are printed.
 */
package bejo.jsonapi;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JConfig {
    public static boolean ShowDebugs = false;

    /**
     * Both a missing key and an empty string give def.
     */
    public static String GetJsonString(JSONObject jo, String key, String def) {
        String result = GetJsonString(jo, key);
        return (result == null || result.isEmpty()) ? def : result;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            // Any active network, even one not yet connected, counts as connected, and any
            // exception counts as offline.
            if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * ApiTask reads the cache through this method; the file must exist, otherwise FileInputStream
     * throws.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File file = new File(filePath);
        FileInputStream fileInputStream = new FileInputStream(file);
        String text = convertStreamToString(fileInputStream);
        fileInputStream.close();
        return text;
    }

    public static String convertStreamToString(InputStream inputStream) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            // Every line, the last one included, ends with "\n" in the result, so "a" with no
            // trailing newline comes back as "a\n".
            sb.append(readLine).append("\n");
        }
        bufferedReader.close();
        return sb.toString();
    }

    /**
     * Hashes the text bytes in the platform default charset and writes each of the 16 digest bytes
     * as two lowercase hex digits, giving 32 characters.
     */
    public static final String md5(String text) {
        String fallback = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 255 turns a negative byte into 0 to 255; a single-digit result such
                // as "a" is padded to "0a".
                String hexString = Integer.toHexString(b & 255);
                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The empty fallback is returned only if the MD5 algorithm is unavailable.
            return fallback;
        }
    }

    public static String GetJsonString(JSONObject jo, String key) {
        String fallback = "";
        try {
            // A null object or a missing key gives "" without calling getString.
            return jo == null ? fallback : !jo.has(key) ? fallback : jo.getString(key);
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
            return fallback;
        }
    }

    public static String GetJsonString(JSONArray ja, int index) {
        String fallback = "";
        try {
            // An index out of range throws JSONException, which gives "".
            return ja == null ? fallback : ja.getString(index).toString();
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
            return fallback;
        }
    }

    /**
     * A missing key or an element that fails mid-loop keeps the elements collected so far, and a
     * null object gives an empty list.
     */
    public static List<String> GetStringArray(JSONObject jo, String key) {
        ArrayList arrayList = new ArrayList();
        if (jo != null) {
            try {
                JSONArray jsonArray = jo.getJSONArray(key);
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                if (ShowDebugs) {
                    e.printStackTrace();
                }
            }
        }
        return arrayList;
    }

    public static int GetJsonInt(JSONObject jo, String key) {
        // The default value here is -1.
        return GetJsonInt(jo, key, -1);
    }

    public static int GetJsonInt(JSONObject jo, String key, int def) {
        try {
            if (jo != null && jo.has(key)) {
                return jo.getInt(key);
            }
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
        }
        return def;
    }

    public static long GetJsonLong(JSONObject jo, String key, long def) {
        try {
            if (jo != null && jo.has(key)) {
                return jo.getLong(key);
            }
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
        }
        return def;
    }

    public static List<Integer> GetJsonArrayInt(JSONObject jo, String key) {
        try {
            ArrayList arrayList = new ArrayList();
            JSONArray jsonArray = GetJsonArray(jo, key);
            for (int i = 0; i < jsonArray.length(); i++) {
                // The cast needs every element to be stored as an Integer; for example [1, 2.5]
                // fails on 2.5 and the whole method returns null.
                arrayList.add((Integer) jsonArray.get(i));
            }
            return arrayList;
        } catch (Exception e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static JSONObject GetJsonObject(JSONObject jo, String key) {
        if (jo == null) {
            return null;
        }
        try {
            return jo.getJSONObject(key);
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static JSONObject GetJsonObject(JSONArray ja, int index) {
        if (ja == null) {
            return null;
        }
        try {
            return ja.getJSONObject(index);
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static JSONArray GetJsonArray(JSONArray ja, int index) {
        if (ja == null) {
            return null;
        }
        try {
            return ja.getJSONArray(index);
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static JSONArray GetJsonArray(JSONObject jo, String key) {
        if (jo == null) {
            return null;
        }
        try {
            // Unlike GetJsonObject, a missing key is checked first and gives null directly.
            if (jo.has(key)) {
                return jo.getJSONArray(key);
            }
            return null;
        } catch (JSONException e) {
            if (ShowDebugs) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns null for text that is not a JSON object, for example an array or an empty string.
     */
    public static JSONObject GetJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            if (!ShowDebugs) {
                return null;
            }
            e.printStackTrace();
            return null;
        }
    }

    public static boolean GetJsonBoolean(JSONObject jo, String key, boolean def) {
        boolean result = def;
        if (jo != null) {
            try {
                // A missing key or a value that cannot be read as a boolean throws JSONException,
                // so def is kept.
                result = jo.getBoolean(key);
            } catch (JSONException e) {
                if (ShowDebugs) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * def, an int, is returned as a float only for a null object. A missing key gives -1.0f
     * whatever def is. A string that Float.parseFloat rejects lets its NumberFormatException reach
     * the caller.
     */
    public static float GetJsonFloat(JSONObject jo, String key, int def) {
        if (jo == null) {
            return def;
        }
        try {
            return Float.parseFloat(jo.getString(key));
        } catch (JSONException e) {
            return -1.0f;
        }
    }
}
