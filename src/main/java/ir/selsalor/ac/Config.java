/*
 * Gathers the static helpers the screens call, so they share no object state; the one state kept
 * between calls is the CountDownTimer parked in a counter view's tag. Launch parameters are read
 * from intent extras first and then from the query of a VIEW link, and each typed getter falls
 * back to a default. OpenIntent turns a JSON description into an Intent and starts it. Web links
 * are tried in Chrome, then in any browser, and a toast appears when no app takes them.
 * setPopupCustom sends each custom field's value to one of these openers, chosen by the field's
 * type. The dialog builders call back through InputDialogEvent and SelectDialogEvent and leave
 * closing the dialog to those handlers.
 */
package ir.selsalor.ac;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import bejo.jsonapi.CustomField;
import bejo.jsonapi.JConfig;
import bejo.woo.WcApi;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import ir.selsalor.ac.adapters.AdapterSelectDialog;
import ir.selsalor.ac.adapters.InputDialogEvent;
import ir.selsalor.ac.adapters.SelectDialogEvent;

/**
 * Static helpers shared by the screens: intent extras, dialogs, toasts and snackbars, links,
 * text and price formatting, preferences.
 */
public class Config {

    /**
     * The String extra, or the literal "" when it is absent or empty.
     */
    public static String getIntentString(Activity activity, String key) {
        // getStringExtra also gives null when the key holds a value of another type, so that case
        // ends as "" too.
        String value = activity.getIntent().getStringExtra(key);
        // Null and empty both become "", so callers can test isEmpty() without checking for null
        // first.
        return (value == null || value.isEmpty()) ? "" : value;
    }

    /**
     * The String[] extra, or an empty array when it is absent.
     */
    public static String[] getIntentStringArray(Activity activity, String key) {
        String[] value = activity.getIntent().getStringArrayExtra(key);
        // A new zero-length array lets callers loop over the result without a null check.
        return value == null ? new String[0] : value;
    }

    /**
     * The int extra, or 0 when it is absent or not an int (a guest's "0").
     */
    public static int getIntentInt(Activity activity, String key) {
        // getExtras() is null when the intent carries no extras at all, so the guard keeps get()
        // from running on null.
        Bundle extras = activity.getIntent().getExtras();
        Object value = extras == null ? null : extras.get(key);
        // Only a boxed Integer counts. A String "5" or a Long gives 0, unlike getIntentAndDataInt,
        // which parses text.
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The query parameter param of the link when the intent's action is action, else "".
     */
    public static String getIntentPathString(Activity activity, String action, String param) {
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        // action is the receiver of equals, so a null intent action just fails the test.
        // getQueryParameter throws on opaque URIs such as mailto:, which is why isHierarchical is
        // checked first.
        if (action.equals(intent.getAction()) && data != null && data.isHierarchical()) {
            String value = data.getQueryParameter(param);
            // A parameter given with no value comes back as "". An absent one is null and falls
            // through to the final "".
            if (value != null)
                return value;
        }
        return "";
    }

    /**
     * The raw value goes through toString, so an int extra 12 gives "12". def is used only when
     * neither the extras nor the link have the key.
     */
    public static String getIntentAndDataString(Activity activity, String key, String def) {
        Object value = getIntentAndData(activity, key);
        return value == null ? def : value.toString();
    }

    public static int getIntentAndDataInt(Activity activity, String key, int def) {
        Object value = getIntentAndData(activity, key);
        // Extras put by OpenIntent keep their int type and return here directly. Link parameters
        // are always text and go on to parsing.
        if (value instanceof Integer)
            return (Integer) value;
        if (value == null)
            return def;
        try {
            // A link "?id=%2042" decodes to " 42", which trims and parses to 42. "abc", "4.5" or a
            // number beyond int range throws and gives def.
            return Integer.parseInt(value.toString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getIntentAndDataBoolean(Activity activity, String key, boolean def) {
        Object value = getIntentAndData(activity, key);
        if (value instanceof Boolean)
            return (Boolean) value;
        // The comparison ignores case, so "TRUE" is true. Any other text, such as "1" or "yes",
        // gives def.
        if (value != null && value.toString().equalsIgnoreCase("true"))
            return true;
        if (value != null && value.toString().equalsIgnoreCase("false"))
            return false;
        return def;
    }

    public static Object getIntentAndDataObject(Activity activity, String key, Object def) {
        Object value = getIntentAndData(activity, key);
        // The value is returned as stored, with no conversion. An int extra stays an Integer and a
        // link parameter stays a String.
        return value == null ? def : value;
    }

    /**
     * The extra named key, else the same-named query parameter of a VIEW link, else null.
     */
    private static Object getIntentAndData(Activity activity, String key) {
        Intent intent = activity.getIntent();
        // An extra wins over the link when both carry the key. getExtras() cannot be null here
        // because hasExtra was true.
        if (intent.hasExtra(key))
            return intent.getExtras().get(key);
        Uri data = intent.getData();
        // Only ACTION_VIEW links count. getQueryParameter decodes the value and gives null for an
        // absent parameter, which the typed getters treat as missing.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null && data.isHierarchical())
            return data.getQueryParameter(key);
        return null;
    }

    /**
     * Opens the screen that the JSON names, e.g.
     * {"activity": "OnePageActivity", "extras": {"id": 12}}; the class is relative to this
     * package or a full name. fromUi false (push service) starts it in a new task.
     */
    public static void OpenIntent(String json, Context context, View anchor, boolean fromUi) {
        JSONObject jo = JConfig.GetJsonObject(json);
        // A null result from JConfig, e.g. for text that is not a JSON object, ends the call
        // without starting anything.
        if (jo == null)
            return;
        String name = JConfig.GetJsonString(jo, "activity", "");
        // Strips ".Config" from the class name to get this package, "ir.selsalor.ac", so
        // "OnePageActivity" resolves to ir.selsalor.ac.OnePageActivity.
        String pkg = Config.class.getName().substring(0, Config.class.getName().lastIndexOf('.'));
        Class<?> target;
        try {
            // The name is tried relative to this package first and then as a full class name. When
            // neither exists, nothing is started and nothing is reported.
            target = Class.forName(pkg + "." + name);
        } catch (ClassNotFoundException e) {
            try {
                target = Class.forName(name);
            } catch (ClassNotFoundException e2) {
                return;
            }
        }
        Intent intent = new Intent(context, target);
        JSONObject extras = JConfig.GetJsonObject(jo, "extras");
        if (extras != null) {
            // Walks every key of "extras"; the type of each value decides which putExtra overload
            // is used.
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = extras.opt(key);
                // Unboxing to int selects the int overload, so getIntentInt and
                // getIntentAndDataInt later see an Integer. Booleans are kept the same way.
                if (value instanceof Integer)
                    intent.putExtra(key, (int) (Integer) value);
                else if (value instanceof Boolean)
                    intent.putExtra(key, (boolean) (Boolean) value);
                else
                    intent.putExtra(key, String.valueOf(value));
            }
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and the
        // framework throws without it. When fromUi is false, a new task is used even for an
        // Activity.
        if (!fromUi || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (anchor != null) {
            // The anchor view is the source of the scale-up animation. Without one, the screen
            // opens with the default transition.
            startActivityAnimation((Activity) context, intent, anchor);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Starts the intent with a scale-up animation from origin.
     */
    public static void startActivityAnimation(Activity activity, Intent intent, View origin) {
        if (origin == null) {
            activity.startActivity(intent);
            return;
        }
        // The new window grows from the origin's bounds; 0,0 is the view's own top-left corner,
        // and the width and height are its size.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(origin, 0, 0, origin.getWidth(), origin.getHeight());
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void OpenURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the URI, e.g. an unknown scheme, so the user gets a toast
            // instead of a crash.
            showToastDefault(context, context.getString(R.string.config_no_app));
        }
    }

    /**
     * Opens the URL in Chrome, or in any browser when Chrome cannot take it.
     */
    public static void openURLChroum(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage limits resolution to Chrome. A missing or disabled Chrome throws
        // ActivityNotFoundException, which hands the link to OpenURL, and OpenURL shows a toast if
        // nothing handles it.
        intent.setPackage("com.android.chrome");
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            OpenURL(context, url);
        }
    }

    public static boolean checkChrome(Context context) {
        return PermissionsManager.checkInstalledApp(context, "com.android.chrome");
    }

    /**
     * Shows the page in a full-screen dialog holding a WebView; Back goes back in the page first.
     */
    public static void OpenURLInApp(Context context, String url, boolean useCache, boolean javaScript) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        final WebView web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(javaScript);
        // LOAD_NO_CACHE always fetches from the network. LOAD_DEFAULT uses cached pages when they
        // have not expired.
        web.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        // Setting any WebViewClient keeps clicked links inside this WebView instead of sending
        // them to an outside browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        dialog.setContentView(web);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Both the down and the up event are consumed, so the dialog does not close. Only
                // the up event navigates, so one press goes back one page. With no history, false
                // lets Back close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        web.goBack();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    public static void shareTxt(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.config_share)));
    }

    public static void showImage(Context context, String[] images) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        // The whole array goes in as one String[] extra under the viewer's own key.
        intent.putExtra(ImageViewerActivity.IntentKeys.IMAGES, images);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showImage(Context context, List<String> images) {
        // toArray copies the list into a new array for the array overload.
        showImage(context, images.toArray(new String[0]));
    }

    /**
     * Plays the video full screen in the jiecao player.
     */
    public static void playVideoOnline(Context context, String title, String url) {
        JCVideoPlayerStandard.startFullscreen(context, JCVideoPlayerStandard.class, url, title);
    }

    /**
     * Makes button open a popup of the fields; a chosen entry opens its value by the field's
     * type. eachValue true gives one entry per value (image fields always show all their
     * values together), false one entry per field, opening its first value.
     */
    public static void setPopupCustom(final View button, final List<CustomField> fields, final boolean eachValue) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every click, so the popup reflects the current contents of fields.
                // Each menu item's id is set to rows.size() just before its add, so the id always
                // equals the row's index.
                final List<Pair<CustomField, List<String>>> rows = new ArrayList<>();
                PopupMenu popup = new PopupMenu(button.getContext(), button);
                for (CustomField field : fields) {
                    List<String> values = new ArrayList<>();
                    // Values that are null or blank are dropped and the rest are trimmed. A field
                    // left with none gets no menu entry.
                    for (String value : field.value)
                        if (value != null && value.trim().length() > 0)
                            values.add(value.trim());
                    if (values.isEmpty())
                        continue;
                    // Example: with eachValue true, a Video field with values "a" and "b" gives
                    // entries "Title (1)" and "Title (2)". An Image field with the same values
                    // gives one entry "Title" holding both, so the viewer shows them together. A
                    // single value never gets a number.
                    if (!eachValue || field.type == CustomField.TypeField.Image || values.size() == 1) {
                        popup.getMenu().add(Menu.NONE, rows.size(), Menu.NONE, field.title);
                        rows.add(new Pair<>(field, values));
                    } else {
                        for (int i = 0; i < values.size(); i++) {
                            popup.getMenu().add(Menu.NONE, rows.size(), Menu.NONE, field.title + " (" + (i + 1) + ")");
                            // subList(i, i + 1) is a one-element view of values. values is not
                            // changed afterwards, so the view stays valid.
                            rows.add(new Pair<>(field, values.subList(i, i + 1)));
                        }
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Pair<CustomField, List<String>> row = rows.get(item.getItemId());
                        Context context = button.getContext();
                        // For a numbered entry this is its only value. With eachValue false it is
                        // the first of the field's values.
                        String value = row.second.get(0);
                        switch (row.first.type) {
                            case Video:
                                playVideoOnline(context, row.first.title, value);
                                break;
                            case Image:
                                // Images pass the whole list, not only the first value, so the
                                // viewer can page through them.
                                showImage(context, row.second);
                                break;
                            case WebView:
                                OpenURLInApp(context, value, true, true);
                                break;
                            case IntentJoApp:
                                // The value is JSON text for OpenIntent. The button acts as the
                                // animation anchor, and fromUi is true because this runs from a
                                // click.
                                OpenIntent(value, context, button, true);
                                break;
                            default:
                                // Types not matched above open the value as a link in an outside
                                // app.
                                OpenURL(context, value);
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    public static Toast showToastDefault(Context context, String text) {
        return showToastDefault(context, text, Gravity.NO_GRAVITY);
    }

    /**
     * Shows a long toast with its own view (so getView() is never null) and returns it.
     */
    public static Toast showToastDefault(Context context, String text, int gravity) {
        // 12 dp in pixels. At density 2.0 this is 24 px, giving a 24 px corner radius, 48 px
        // horizontal padding and 24 px vertical padding.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        // ARGB color: a dark gray with alpha 0xE0 out of 0xFF, so it is mostly opaque.
        background.setColor(0xE0323232);
        background.setCornerRadius(pad);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(2 * pad, pad, 2 * pad, pad);
        view.setBackgroundDrawable(background);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // NO_GRAVITY keeps the system's default position. Any other gravity places the toast there
        // with zero offsets.
        if (gravity != Gravity.NO_GRAVITY)
            toast.setGravity(gravity, 0, 0);
        toast.show();
        // Returned so the caller can cancel the toast early or change its view.
        return toast;
    }

    public static void showSnackbarDefault(Context context, View view, String text) {
        showSnackbarDefault(context, view, text, null, Snackbar.LENGTH_LONG, null, null);
    }

    /**
     * Shows a snackbar on view (the activity's content when view is null) with an optional
     * action and callback.
     */
    public static void showSnackbarDefault(Context context, View view, String text, String actionText, int duration, View.OnClickListener action, Snackbar.Callback callback) {
        // android.R.id.content is the activity's root content frame, a valid parent for
        // Snackbar.make.
        if (view == null && context instanceof Activity)
            view = ((Activity) context).findViewById(android.R.id.content);
        // With neither a view nor an Activity there is nothing to attach to, so nothing is shown.
        if (view == null)
            return;
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // The action button appears only when both its text and its listener are given.
        if (actionText != null && action != null)
            snackbar.setAction(actionText, action);
        if (callback != null)
            snackbar.addCallback(callback);
        snackbar.show();
    }

    /**
     * A message dialog; with onOk its OK button runs onOk and a Cancel button is added.
     */
    public static void showConfirm(String title, CharSequence message, Context context, final View.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // A null or empty title leaves the dialog without a title bar.
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        if (onOk == null) {
            // With no listener, OK just closes the dialog and no Cancel button is added.
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getButton(which) hands the positive Button to the listener as its view. The
                    // AlertDialog still closes itself after the click.
                    onOk.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * A question dialog with one button per pair; a click closes it and runs the listener.
     */
    public static Dialog showQuest(String title, String message, Context context, List<Pair<String, View.OnClickListener>> buttons) {
        LinearLayout bar = new LinearLayout(context);
        // END aligns the buttons right in left-to-right layouts and left in right-to-left ones.
        bar.setGravity(Gravity.END);
        // The dialog is created before the buttons exist so each click listener can capture it and
        // dismiss it. bar is the same LinearLayout the buttons are added to below, so they appear
        // inside the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(bar).create();
        for (final Pair<String, View.OnClickListener> pair : buttons) {
            // The borderless style makes the buttons look like a dialog's own buttons.
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            button.setText(pair.first);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so a listener that opens
                    // another dialog does not stack it on this one.
                    dialog.dismiss();
                    if (pair.second != null)
                        pair.second.onClick(v);
                }
            });
            bar.addView(button);
        }
        dialog.show();
        return dialog;
    }

    public static Dialog showQuest(int title, int message, Context context, List<Pair<String, View.OnClickListener>> buttons) {
        // Resolves the two string resources and delegates to the String overload.
        return showQuest(context.getString(title), context.getString(message), context, buttons);
    }

    /**
     * A text dialog (EditText input_dialog_text, and a RatingBar unless hideRating). OK calls
     * event.onOK and leaves the dialog open; the handler dismisses it.
     */
    public static void showInputDialog(Context context, String title, String text, InputDialogEvent event) {
        showInputDialog(context, title, text, event, false);
    }

    public static void showInputDialog(Context context, String title, String text, final InputDialogEvent event, boolean hideRating) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        final EditText input = (EditText) view.findViewById(R.id.input_dialog_text);
        final RatingBar rating = (RatingBar) view.findViewById(R.id.input_dialog_rating);
        input.setText(text);
        // GONE removes the rating from the layout, but rating.getRating() is still read and passed
        // on OK.
        if (hideRating)
            rating.setVisibility(View.GONE);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit with the field and the dialog, e.g. to let the handler
                // enable or disable OK.
                event.onChangeText(input, dialog);
            }
        });
        // AlertDialog creates its buttons only when shown, so getButton must come after show().
        // The new listener replaces the default one that closes the dialog, which is why OK leaves
        // it open.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed untrimmed, with the rating in stars as a float.
                event.onOK(dialog, input.getText().toString(), rating.getRating());
            }
        });
        // Runs after the OK listener is in place, so the handler can adjust the buttons, e.g.
        // disable OK until text is entered.
        event.onShow(dialog);
    }

    public static void showSelectDialogPair(Context context, String title, List<Pair<String, String>> items, boolean cancelable, SelectDialogEvent<Integer> event) {
        showSelectDialogPair(context, title, items, cancelable, event, R.layout.select_dialog_row);
    }

    /**
     * A list dialog of (title, value) rows in rowLayout. A tap calls event.onSelect and leaves
     * the dialog open; a cancel calls event.onCancel.
     */
    public static void showSelectDialogPair(Context context, String title, List<Pair<String, String>> items, boolean cancelable, final SelectDialogEvent<Integer> event, int rowLayout) {
        ListView list = new ListView(context);
        list.setAdapter(new AdapterSelectDialog(context, rowLayout, items, event));
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(list)
                .setCancelable(cancelable)
                .create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items. The dialog is passed so the handler decides when to
                // close it.
                event.onSelect(position, dialog);
            }
        });
        // The cancel listener fires on Back or an outside touch when the dialog is cancelable, not
        // when code calls dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                event.onCancel(dialog);
            }
        });
        dialog.show();
    }

    public static void showSelectDialogCustomString(Context context, String title, List<String> items, boolean cancelable, SelectDialogEvent<Integer> event) {
        List<Pair<String, String>> rows = new ArrayList<>();
        // Each string becomes a row with an empty second value.
        for (String item : items)
            rows.add(new Pair<>(item, ""));
        showSelectDialogPair(context, title, rows, cancelable, event);
    }

    public static ProgressDialog getProgressDialog(Context context, int message, boolean show) {
        return getProgressDialog(context, message, show, false);
    }

    /**
     * A spinner dialog showing message; it is shown at once when show is true. Back always
     * cancels it; a touch outside does only when cancelOnTouchOutside is true.
     */
    public static ProgressDialog getProgressDialog(Context context, int message, boolean show, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(message));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back always cancels the spinner; only touches outside depend on the flag.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // With show false, the caller shows the dialog later, e.g. right before starting a
        // request.
        if (show)
            dialog.show();
        return dialog;
    }

    /**
     * A full-screen dialog with the app's icon and name, closed after C.DelaySplash seconds.
     */
    public static void Splash(final Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_splash);
        ((ImageView) dialog.findViewById(R.id.splash_icon)).setImageResource(activity.getApplicationInfo().icon);
        dialog.show();
        // Three seconds is the fallback. Text that does not parse, or a null value whose trim()
        // throws, is caught and keeps it.
        int seconds = 3;
        try {
            seconds = Integer.parseInt(C.DelaySplash.trim());
        } catch (Exception e) {
        }
        // new Handler() binds to the calling thread's Looper, so Splash must run on the main
        // thread or another Looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may already be closed, or the activity finishing. Dismissing only
                // when both checks pass avoids touching a window that is going away. seconds *
                // 1000L is computed as a long.
                if (dialog.isShowing() && !activity.isFinishing())
                    dialog.dismiss();
            }
        }, seconds * 1000L);
    }

    /**
     * Warns with a toast when Google Play services, which push needs, are not installed.
     */
    public static void showAlertGooglePlayService(Activity activity) {
        if (!PermissionsManager.checkInstalledApp(activity, "com.google.android.gms"))
            showToastDefault(activity, activity.getString(R.string.config_no_play_services));
    }

    /**
     * Counts down to timedown, an end time in server epoch seconds, showing the days, hours,
     * minutes and seconds left in counter; the counter hides when the time is over.
     */
    public static void startTimeDown(final LinearLayout counter, long timedown) {
        // Cancels a timer still parked in the tag from an earlier call, so a reused counter never
        // runs two timers writing to it.
        if (counter.getTag() instanceof CountDownTimer)
            ((CountDownTimer) counter.getTag()).cancel();
        counter.removeAllViews();
        // Seconds remaining. Example: timedown 1000 and a getLifeTime() of 400 give 600, which
        // becomes a 600000 ms timer below.
        long left = timedown - WcApi.getTimeStamp().getLifeTime();
        if (left <= 0) {
            counter.setVisibility(View.GONE);
            return;
        }
        final TextView text = new TextView(counter.getContext());
        counter.addView(text);
        counter.setVisibility(View.VISIBLE);
        // Ticks once a second for left seconds; each tick rewrites the single TextView.
        CountDownTimer timer = new CountDownTimer(left * 1000, 1000) {
            @Override
            public void onTick(long millis) {
                // Example: s = 90061 gives 90061/86400 = 1 day, 90061/3600 % 24 = 1 hour, 90061/60
                // % 60 = 1 minute and 90061 % 60 = 1 second. Locale.US keeps the digits Latin.
                long s = millis / 1000;
                text.setText(String.format(Locale.US, counter.getContext().getString(R.string.config_time_down),
                        s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
            }

            @Override
            public void onFinish() {
                counter.setVisibility(View.GONE);
            }
        };
        // Parking the timer in the tag lets the next call on this counter cancel it.
        counter.setTag(timer);
        timer.start();
    }

    /**
     * The price with grouped digits, plus " " and the currency (R.string.fee) when a Context is
     * given; text that is no number comes back as it is ("" for null).
     */
    public static String feeFormat(Context context, String fee) {
        String number;
        try {
            // US symbols keep ',' for grouping and '.' for decimals on every device locale. The
            // pattern keeps at most two decimals and drops trailing zeros: "1234567.5" gives
            // "1,234,567.5", "2500.00" gives "2,500", and "0.125" gives "0.12" under the default
            // half-even rounding.
            number = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(fee.trim()));
        } catch (Exception e) {
            // Null throws inside trim() and gives "". Text such as "call us" fails parsing and
            // comes back unchanged, without a currency.
            return fee == null ? "" : fee;
        }
        // A null context gives the bare number, e.g. for sums shown inside other text.
        return context == null ? number : number + " " + context.getString(R.string.fee);
    }

    public static String feeFormat(Context context, int fee) {
        return feeFormat(context, String.valueOf(fee));
    }

    public static CharSequence htmlString(String html) {
        // Null is shown as empty text instead of reaching fromHtml.
        return Html.fromHtml(html == null ? "" : html);
    }

    public static String getShortString(String html, int maxLen, String suffix) {
        return getShortString(html, maxLen, suffix, false);
    }

    /**
     * The HTML as plain text, cut to maxLen (0 or less: no limit) with suffix added when cut;
     * alwaysSuffix adds the suffix in every case (a separator between joined values).
     */
    public static String getShortString(String html, int maxLen, String suffix, boolean alwaysSuffix) {
        // fromHtml drops tags and decodes entities, and trim removes the spacing that block tags
        // leave. Example: "<p>Tea &amp; cake</p>" gives "Tea & cake".
        String text = Html.fromHtml(html == null ? "" : html).toString().trim();
        // Example: "Hello world" with maxLen 5 and suffix "..." gives "Hello...". Text of 5
        // characters or fewer is returned whole.
        if (maxLen > 0 && text.length() > maxLen)
            return text.substring(0, maxLen) + suffix;
        return alwaysSuffix ? text + suffix : text;
    }

    /**
     * The color resource as "#RRGGBB".
     */
    public static String getColorHex(Context context, int color) {
        // The mask drops the alpha byte and %06X pads to six digits. 0xFF3F51B5 gives "#3F51B5"
        // and 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, color));
    }

    /**
     * The id of the resource name of type defType, or def when there is none.
     */
    public static int getStringResourceByName(Context context, String defType, String name, int def) {
        // getIdentifier returns 0 when no resource has that name and type, which is mapped to def.
        int id = context.getResources().getIdentifier(name, defType, context.getPackageName());
        return id != 0 ? id : def;
    }

    /**
     * Screen width and height in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null is rejected before matching. The pattern must match the whole text, so surrounding
        // spaces fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNumeric(String text) {
        // isDigitsOnly tests each character with Character.isDigit, so "-5" and "1.5" fail while
        // non-Latin digits pass. Null and empty are false.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int GetVersionCode(Context context) {
        try {
            // Reads this package's own versionCode. If the lookup fails, the value compiled into
            // BuildConfig is used.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_CODE;
        }
    }

    public static String readPref(Context context, String key, String def) {
        // Reads the app's default preferences file and returns def when the key was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public static void savePref(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once, so readPref sees the new value right
        // away, and writes to disk in the background.
        editor.apply();
    }
}
