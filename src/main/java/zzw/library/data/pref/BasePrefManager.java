/*
 * Base for preference managers: it holds a Context, a SharedPreferences store and a Gson instance
 * for subclasses, and clear() wipes every entry asynchronously.
 */
package zzw.library.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class BasePrefManager {
    protected Context mContext;
    protected Gson mGson;
    protected SharedPreferences mPref;

    public BasePrefManager(Context context, SharedPreferences pref, Gson gson) {
        mContext = context;
        mPref = pref;
        mGson = gson;
    }

    public void clear() {
        mPref.edit().clear().apply();
    }
}
