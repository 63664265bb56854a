/*
 * One Robolectric test checking that the font manager's NORMAL and LIGHT faces load from the app's
 * assets.
 */
package com.fenlalor.client.util;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    @Test
    public void fontsComeFromAssets() {
        FontManager fonts = FontManager.getInstance(RuntimeEnvironment.getApplication());
        // A font that fails to load falls back to the default.
        Typeface normal = fonts.getTypeFace(FontManager.TYPEFACE.NORMAL);
        // A face equal to the default would mean the NORMAL font failed to load and fell back.
        assertNotEquals(Typeface.DEFAULT, normal);
        assertNotEquals(normal, fonts.getTypeFace(FontManager.TYPEFACE.LIGHT));
    }
}
