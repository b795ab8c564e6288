/*
 * Static helpers that read the consent screens' strings from resources through the given Context
 * on every call. getDescription3, getLearnMore and getMoreLearnMore put the app_name string
 * between a first and a second part, so translations supply the words around the app name.
 */
package com.gmail.bigmeapps.babywords.consent;

import android.content.Context;

import com.gmail.bigmeapps.babywords.R;

public class ConsentText {
    public static String getDescription1(Context context) {
     return   context.getResources().getString(R.string.eu_consent_description_1);
    }  public static String getDescription2(Context context) {
     return   context.getResources().getString(R.string.eu_consent_description_2);
    }
    /**
     * For example, parts "Thanks for using " and "!" around an app name "Words" give "Thanks for
     * using Words!".
     */
    public static String getDescription3(Context context) {
     String string = context.getResources().getString(R.string.eu_consent_description_3_1);
        string += context.getResources().getString(R.string.app_name);
        string +=context.getResources().getString(R.string.eu_consent_description_3_2);
        return string;
    }
    public static String getLearnMore(Context context) {
        String string = context.getResources().getString(R.string.eu_consent_learn_more_1);
        string += context.getResources().getString(R.string.app_name);
        string +=context.getResources().getString(R.string.eu_consent_learn_more_2);
        return string;
    }

    public static String getMoreLearnMore(Context context) {
        String string = context.getResources().getString(R.string.eu_consent_more_learn_more_1);
        string += context.getResources().getString(R.string.app_name);
        string +=context.getResources().getString(R.string.eu_consent_more_learn_more_2);
        return string;
    }

    public static String getMoreDescription(Context context) {
        return context.getResources().getString(R.string.eu_consent_more_description);
    }
}
