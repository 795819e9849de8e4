package bejo.jsonapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A typed custom field with a list of string values, and static helpers that parse such fields
 * from JSON and filter them by type. Every exist and get helper delegates to existType or
 * getByType. These two apply the same test: the type must match and at least one value must be
 * non-blank after trimming. The get helpers return a new list, while findFromTag returns the first
 * field whose TagID matches.
 */
public class CustomField {
    public String key = "";
    public String title = "";
    public int TagID = -1;
    public TypeField type = TypeField.None;
    public List<String> value = new ArrayList();

    public enum TypeField {
        Audio,
        Video,
        Text,
        Download,
        None,
        Image,
        IntentJoApp,
        WebView
    }

    /**
     * A field counts as empty when it has no title, has type None or has no values. Unlike the
     * type filters, this check does not look at blank strings.
     */
    public boolean isEmpty() {
        return this.title.length() <= 0 || this.type == TypeField.None || this.value.size() <= 0;
    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed as a list of CustomField.
     */
    public static List<CustomField> jsonToCustomFields(String json) {
        List<CustomField> list = null;
        try {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<CustomField>>() {
            }.getType());
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * The list must be non-null; the first field with a matching TagID wins, and null means none
     * matched.
     */
    public static CustomField findFromTag(List<CustomField> list, int tagId) {
        for (CustomField customField : list) {
            if (customField.TagID == tagId) {
                return customField;
            }
        }
        return null;
    }

    public static boolean existDownload(List<CustomField> list) {
        return existType(list, TypeField.Download);
    }

    public static boolean existImage(List<CustomField> list) {
        return existType(list, TypeField.Image);
    }

    public static boolean existWebView(List<CustomField> list) {
        return existType(list, TypeField.WebView);
    }

    public static boolean existIntentJoApp(List<CustomField> list) {
        return existType(list, TypeField.IntentJoApp);
    }

    public static boolean existText(List<CustomField> list) {
        return existType(list, TypeField.Text);
    }

    public static boolean existAudio(List<CustomField> list) {
        return existType(list, TypeField.Audio);
    }

    public static boolean existVideo(List<CustomField> list) {
        return existType(list, TypeField.Video);
    }

    public static List<CustomField> getDownloads(List<CustomField> list) {
        return getByType(list, TypeField.Download);
    }

    public static List<CustomField> getTexts(List<CustomField> list) {
        return getByType(list, TypeField.Text);
    }

    public static List<CustomField> getVideos(List<CustomField> list) {
        return getByType(list, TypeField.Video);
    }

    public static List<CustomField> getAudios(List<CustomField> list) {
        return getByType(list, TypeField.Audio);
    }

    public static List<CustomField> getImages(List<CustomField> list) {
        return getByType(list, TypeField.Image);
    }

    public static List<CustomField> getIntentJoApp(List<CustomField> list) {
        return getByType(list, TypeField.IntentJoApp);
    }

    public static List<CustomField> getWebView(List<CustomField> list) {
        return getByType(list, TypeField.WebView);
    }

    /**
     * Example: a Video field with values [" ", "a.mp4"] is kept and one with ["", "  "] is
     * dropped. A null or empty list gives an empty list, never null.
     */
    private static List<CustomField> getByType(List<CustomField> list, TypeField typeField) {
        CustomField match;
        ArrayList arrayList = new ArrayList();
        if (!(list == null || list.isEmpty())) {
            for (CustomField field : list) {
                // The field's type is compared with equals, so a field whose type is null fails
                // here with an exception.
                if (field.type.equals(typeField)) {
                    Iterator<String> values = field.value.iterator();
                    while (true) {
                        if (!values.hasNext()) {
                            match = null;
                            break;
                        } else if (values.next().trim().length() > 0) {
                            match = field;
                            break;
                        }
                    }
                    if (match != null) {
                        arrayList.add(match);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns true as soon as one field of the type has a non-blank value. A null or empty list
     * gives false.
     */
    private static boolean existType(List<CustomField> list, TypeField typeField) {
        boolean found = false;
        if (list == null || list.isEmpty()) {
            return false;
        }
        Iterator<CustomField> fields = list.iterator();
        while (true) {
            if (fields.hasNext()) {
                CustomField next = fields.next();
                if (next.type.equals(typeField)) {
                    Iterator<String> values = next.value.iterator();
                    while (true) {
                        if (!values.hasNext()) {
                            break;
                        }
                        if (values.next().trim().length() > 0) {
                            found = true;
                            break;
                        }
                    }
                    // Leaving the outer loop here ends the scan at the first qualifying field;
                    // otherwise the next field is checked.
                    if (found) {
                        found = true;
                        break;
                    }
                } else {
                    continue;
                }
            } else {
                found = false;
                break;
            }
        }
        return found;
    }
}
