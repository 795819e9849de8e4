/*
 * Keeps the login state in the private SharedPreferences file "login". Key U holds the username, P
 * the password and D the author response as JSON. The same username and password are also mirrored
 * onto the shared API object from ApiUrls.getApi. saveUSER writes that state, getUSER reads and
 * parses it back, checkLogin tests that it is complete, and LogOut clears both the file and the
 * API fields. The login and register screens are started for a result with
 * LoginActivity.REQUEST_CODE, so the calling Activity gets both outcomes in one onActivityResult
 * branch.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Author;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResAuthors;

import com.google.gson.Gson;

import ir.selsalor.ac.adapters.InputDialogEvent;
import ir.selsalor.ac.store.StoreActivity;

import java.util.ArrayList;
import java.util.List;

public class Login {
    /**
     * A snapshot of the stored credentials. It holds empty strings and a null author when nothing
     * has been saved.
     */
    public static class USER {
        public Author author = null;
        public String User = "", Pass = "";

    }

    /**
     * Writes with commit, so the values are on disk before the method returns. It also sets UN and
     * PW on the API object, so later calls use the new credentials without reading preferences
     * again. A null data stores "", which leaves getUSER with no author.
     */
    public static void saveUSER(final Context this_, String UN, String PW, ResAuthors data) {
        SharedPreferences share = this_.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor d = share.edit();
        d.putString("U", UN);
        d.putString("P", PW);
        d.putString("D", data == null ? "" : data.StrJSON());
        JsonAPI api = ApiUrls.getApi(this_);
        api.UN = UN;
        api.PW = PW;
        d.commit();
    }

    /**
     * True only when a stored author, username and password are all present.
     */
    public static boolean checkLogin(Context this_) {
        USER u = getUSER(this_);
        if (u == null) return false;
        if (u.author == null) return false;
        if (u.Pass.isEmpty() || u.User.isEmpty())
            return false;
        return true;

    }

    /**
     * Gson returns null for the empty default of D, so a user without a saved response comes back
     * with only its name and password. When authors is present it must hold at least one entry,
     * and only the first is used.
     */
    public static USER getUSER(Context this_) {
        SharedPreferences share = this_.getSharedPreferences("login", Context.MODE_PRIVATE);
        USER u = new USER();
        u.User = share.getString("U", "");
        u.Pass = share.getString("P", "");
        ResAuthors res = new Gson().fromJson(share.getString("D", ""), ResAuthors.class);
        if (res == null) return u;
        if (res.hasError()) return u;
        if (res.authors != null)
            u.author = res.authors.get(0);
        return u;
    }

    /**
     * Clears the API credentials first, then removes every key in the "login" file.
     */
    public static void LogOut(Context this_) {
        ApiUrls.getApi(this_).UN = "";
        ApiUrls.getApi(this_).PW = "";
        SharedPreferences share = this_.getSharedPreferences("login", Context.MODE_PRIVATE);
        share.edit().clear().commit();
    }

    /**
     * this_ must be an Activity: the cast is what allows startActivityForResult.
     */
    public static void showLOGIN(final Context this_) {
        Intent login = new Intent(this_, LoginActivity.class);
        ((Activity) this_).startActivityForResult(login, LoginActivity.REQUEST_CODE);

    }

    /**
     * Shows a dialog with exit, register and login buttons that the user must answer.
     */
    public static void showLOGINorEXIT(final Context this_) {
        List<Pair<String, View.OnClickListener>> btns = new ArrayList<>();
        View.OnClickListener btn_exit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getClass().equals matches the exact class only, so subclasses of MainActivity or
                // StoreActivity fall through to a plain finish().
                if (this_.getClass().equals(MainActivity.class)) {
                    ((MainActivity) this_).FINISH_STRONG();
                } else if (this_.getClass().equals(StoreActivity.class)) {
                    ((StoreActivity) this_).FINISH_STRONG();
                } else
                    ((Activity) this_).finish();
            }
        };
        View.OnClickListener btn_register = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent register = new Intent(this_, RegisterActivity.class);
                ((Activity) this_).startActivityForResult(register, LoginActivity.REQUEST_CODE);

            }
        };
        View.OnClickListener btn_login = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(this_, LoginActivity.class);
                ((Activity) this_).startActivityForResult(login, LoginActivity.REQUEST_CODE);

            }
        };
        btns.add(new Pair<>(this_.getString(R.string.exit_label), btn_exit));
        btns.add(new Pair<>(this_.getString(R.string.register_short), btn_register));
        btns.add(new Pair<>(this_.getString(R.string.login), btn_login));

        Dialog dlg = Config.showQuest(this_.getString(R.string.error), this_.getString(R.string.login_should), this_, btns);
        // Neither the back key nor a touch outside closes the dialog, so one of the three buttons
        // must be chosen.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

    }

    /**
     * Sends the user to login when no credentials are stored. Otherwise it opens a one-line input
     * dialog prefilled with the current display name.
     */
    public static void editUserNickName(final Context this_) {
        final USER user = getUSER(this_);
        if (user.User.isEmpty() || user.Pass.isEmpty()) {
            showLOGIN(this_);
            return;
        }
        Config.showInputDialog(this_, this_.getString(R.string.edit_nickname), "", new InputDialogEvent() {

            @Override
            public void onOK(Dialog d, String txt, float rate) {
                saveNikeName(user, this_, txt, d);
                super.onOK(d, txt, rate);
            }

            @Override
            public void onShow(Dialog d) {
                TextView input = (TextView) d.findViewById(R.id.input_dialog_text);
                input.setLines(1);
                input.setMaxLines(1);
                input.setMaxEms(1);
                input.setSingleLine(true);
                input.setText(JA_Config.getAuthorName(user.author));
                InputFilter[] FilterArray = new InputFilter[1];
                // Setting this array replaces any earlier filters on the field, capping input at
                // 25 characters.
                FilterArray[0] = new InputFilter.LengthFilter(25);
                input.setFilters(FilterArray);
                super.onShow(d);
            }

            @Override
            public void onChangeText(EditText editText, Dialog d) {
                super.onChangeText(editText, d);
            }
        }, true);

    }

    /**
     * Checks the length (at least 4) and the network before dismissing the input dialog, so a
     * rejected name leaves the dialog open for correction. The progress dialog is shown in onStart
     * and dismissed in the error, logout and success callbacks.
     */
    protected static void saveNikeName(final USER u, final Context this_, String Nikname_, final Dialog dialog) {
        if (Nikname_.length() < 4) {
            Config.showToastDefault(this_, this_.getString(R.string.is_short_string));
            return;
        }
        if (!JConfig.isNetworkConnected(this_)) {
            Config.showToastDefault(this_, this_.getString(R.string.connect_network));
            return;
        }
        dialog.dismiss();

        final ProgressDialog progress = Config.getProgressDialog(this_, R.string.waiting, false, false);
        ApiUrls.getApi(this_).SetUserNickname(Nikname_, new ApiCallback<ResAuthors>(this_) {
            @Override
            public void onError(String message, ApiError err) {
                progress.dismiss();
                Config.showToastDefault(this_, err.ErrorMessage);
                super.onError(message, err);
            }

            @Override
            public void onLogout(String url_) {
                super.onLogout(url_);
                progress.dismiss();

            }

            @Override
            public void onStart() {
                progress.show();
                super.onStart();
            }

            @Override
            public void onSuccess(ResAuthors data) {
                progress.dismiss();
                if (data.authors.size() == 1) {
                    USER us = getUSER(this_);
                    // Re-saves the stored username and password together with the new response, so
                    // getUSER returns the updated author before the host screen refreshes its
                    // account view.
                    Login.saveUSER(this_, us.User, us.Pass, data);
                    if (this_ instanceof MainActivity)
                        ((MainActivity) this_).initUserAccount();
                    else if (this_ instanceof StoreActivity)
                        ((StoreActivity) this_).initUserAccount();

                }
                super.onSuccess(data);
            }
        });

    }
}
