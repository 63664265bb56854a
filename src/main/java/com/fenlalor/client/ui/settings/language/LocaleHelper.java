/*
 * Saves the chosen language as its enum ordinal in private preferences and applies it to resources
 * and the default locale. setLocale saves a choice and applies it at once. onAttach reads the
 * saved choice back and returns a context built on that configuration.
 */
package com.fenlalor.client.ui.settings.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.fenlalor.client.core.models.Language;
import com.fenlalor.client.ui.settings.SettingsIds;

import java.util.Locale;

/**
 * Keeps the app's language (Language.ordinal()) and gives contexts in its locale. Until a language
 * is chosen the device locale stays.
 */
public class LocaleHelper {

    private static final String PREFERENCES_NAME = "locale";
    private static final String LANGUAGE_KEY = "language";

    public static Context onAttach(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Nothing saved yet: the context is returned as it came.
        if (!preferences.contains(LANGUAGE_KEY)) {
            return context;
        }
        // The stored int indexes Language.values(), so reordering the enum changes what saved
        // values mean.
        return context.createConfigurationContext(apply(context, Language.values()[preferences.getInt(LANGUAGE_KEY, 0)]));
    }

    /**
     * Russian gives RU, every other recorder language EN.
     */
    public static void setLocale(Context context, int recorderLanguageValue) {
        Language language = recorderLanguageValue == SettingsIds.ID_SYSTEM_LANGUAGE_RUS ? Language.RU : Language.EN;
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(LANGUAGE_KEY, language.ordinal()).apply();
        // The returned configuration is not used here; the updates to the resources and the
        // default locale are what takes effect.
        apply(context, language);
    }

    private static Configuration apply(Context context, Language language) {
        // The language tag is the lower-cased enum name: RU gives "ru" and EN gives "en".
        Locale locale = new Locale(language.name().toLowerCase(Locale.ROOT));
        // Changes the process-wide default locale as well, which affects locale-dependent
        // formatting outside these resources.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return configuration;
    }
}
