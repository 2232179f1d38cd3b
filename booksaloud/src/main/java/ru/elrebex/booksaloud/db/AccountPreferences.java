/*
 * Stores account data in a private shared preferences file: the email, the app token, the Facebook
 * and VK tokens, and a flag saying whether the SKU list was uploaded. Each setter opens its own
 * editor and commits one change, and each getter returns null for a key never written.
 */
package ru.elrebex.booksaloud.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class AccountPreferences {

    SharedPreferences prefs;

    /**
     * These string values are the keys on disk; changing one leaves values already stored under
     * the old key unreadable.
     */
    private final String PREF_EMAIL = "PREF_EMAIL";
    private final String PREF_PSWD = "PREF_PSWD";
    private final String PREF_FB_TOKEN = "PREF_FB_TOKEN";
    private final String PREF_VK_TOKEN = "PREF_FK_TOKEN";
    private final String PREF_BOOKS_ALOWD_TOKEN = "PREF_BOOKS_ALOWD_TOKEN";
    private final String PREF_SKU_LIST_UPLOADED = "PREF_SKU_LIST_UPLOADED";

    private final String ACCOUNT_PREFERENCE = "ACCOUNT_PREFERENCES";

    public AccountPreferences(Context ctx)
    {
        if(prefs == null)
            prefs = ctx.getSharedPreferences(ACCOUNT_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread; its success result is not checked here or
     * in the other setters.
     */
    public void setSkuListUploaded(boolean isUploaded){
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_SKU_LIST_UPLOADED, isUploaded);
        editor.commit();
    }

    /**
     * Only the email is kept; the app token stands for the account. The password is not stored,
     * and one stored earlier is removed in the same commit.
     */
    public void saveCredentials(String email, String password) {

        Editor edit = prefs.edit();
        edit.putString(PREF_EMAIL, email);
        edit.remove(PREF_PSWD);

        edit.commit();
    }

    public void saveFB_Token(String fbToken) {

        Editor edit = prefs.edit();
        edit.putString(PREF_FB_TOKEN, fbToken);

        edit.commit();
    }

    public void saveVK_Token(String vkToken) {

        Editor edit = prefs.edit();
        edit.putString(PREF_VK_TOKEN, vkToken);

        edit.commit();
    }

    public void saveAPP_Token(String appToken) {

        Editor edit = prefs.edit();
        edit.putString(PREF_BOOKS_ALOWD_TOKEN, appToken);

        edit.commit();
    }

    public boolean isCredentialsEmpty() {
        return TextUtils.isEmpty(prefs.getString(PREF_EMAIL, null)) || TextUtils.isEmpty(prefs.getString(PREF_PSWD, null));
    }

    /**
     * An empty string counts as no token, so saving "" on sign-out makes this return true, the
     * same as a key that was never set.
     */
    public boolean isAppTokenEmpty() {
        return TextUtils.isEmpty(prefs.getString(PREF_BOOKS_ALOWD_TOKEN, null));
    }

    /**
     * Returns null if nothing was saved, or an empty string once sign-out has stored one.
     */
    public String getEmail() {
        return prefs.getString(PREF_EMAIL, null);
    }

    public String getPassword() {
        return prefs.getString(PREF_PSWD, null);
    }

    public String getFBToken() {
        return prefs.getString(PREF_FB_TOKEN,null);
    }

    public String getVKToken() {
        return prefs.getString(PREF_VK_TOKEN, null);
    }

    public String getAppToken() {
        return prefs.getString(PREF_BOOKS_ALOWD_TOKEN, null);
    }

}
