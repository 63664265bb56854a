/*
 * One Robolectric test of choosing Russian on the language screen. The value reaches the fake
 * recorder, and the activity finishes and starts a new one. The test builds that new activity from
 * the started intent to check its locale and the checked choice. The default locale is saved for
 * each test instance and restored afterwards.
 */
package com.fenlalor.client.ui.settings.language;

import static com.fenlalor.client.StartApp.*;
import static com.fenlalor.client.ui.settings.SettingsUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.MainActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Restored so that a default changed during the language switch cannot reach later tests.
        Locale.setDefault(locale);
    }

    /** Russian goes to the recorder, the activity restarts in Russian and shows it chosen. */
    @Test
    public void language() throws Exception {
        start();
        tap(R.id.settings_language, R.id.settings_language_ru);
        idleUntil(() -> recorder.settings.get(66562) == 17039873);
        assertTrue(activity.isFinishing());
        // setup takes the new activity through create, start and resume with the intent the old
        // one started.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("ru", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        idleUntil(() -> destination(activity) == R.id.realtimeFragment);
        menu(R.string.settings);
        tap(R.id.settings_language);
        assertTrue(checked(R.id.settings_language_ru));
    }
}
