package com.nz.baseutils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the locale of the activity's and the application's resources at once, so the next
 * getString already reads the new language. Saving the choice is left to the caller.
 */
public class LanguageUtil {

    public static void initI18(Activity activity, Locale locale) {
        update(activity.getResources(), locale);
        update(activity.getApplicationContext().getResources(), locale);
    }

    private static void update(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
