/*
 * Process-wide wrapper around the "app_settings" SharedPreferences file, created once from the
 * application context. Each put commits synchronously. For a missing key the getters return false,
 * -1 or null, so a stored -1 or false looks the same as an absent key.
 */
package com.gmail.bigmeapps.babywords.settings2;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {


    private static AppSettings instance;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private AppSettings(Context context){
        mPrefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    /**
     * synchronized so that two threads cannot create two instances. Passing the application
     * context means the singleton never holds on to an activity.
     */
    public static synchronized AppSettings getInstance(Context applicationContext){
        if(instance == null){
            instance = new AppSettings(applicationContext.getApplicationContext());
        }
        return instance;
    }

    public void putInt(String key, int value){
        mEditor.putInt(key,value);
        mEditor.commit();
    }

    public void putString(String key, String value){
        mEditor.putString(key,value);
        mEditor.commit();
    }

    public void putBoolean(String key, boolean value){
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public boolean getBoolean(String key){
        return mPrefs.getBoolean(key, false);
    }



    public int getInt(String key){
        return mPrefs.getInt(key,-1);
    }

    public String getString(String key){
        return mPrefs.getString(key, null);
    }
}
