/*
 * Loads two Roboto typefaces from app assets on first use and applies them to view trees. apply
 * walks a ViewGroup recursively and sets the typeface and line spacing on each TextView it
 * reaches; other views are left unchanged. Each typeface is cached in a field after its first
 * load. A failed asset load falls back to the platform default typeface. getInstance returns the
 * instance held by Application.
 */
package com.fenlalor.client.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalor.client.Application;

@SuppressWarnings("WeakerAccess")
public class FontManager {

    private Typeface normal;
    private Typeface light;
    private AssetManager assetManager;

    public FontManager(Context context) {
        assetManager = context.getAssets();
    }

    public static FontManager getInstance(Context context) {
        if (context == null)
            throw new NullPointerException("Context must not be null");

        if (!((Application) context.getApplicationContext() instanceof android.app.Application))
            throw new RuntimeException(
                    "Application must be instance of " + Application.class.getSimpleName());

        return Application.getFontManager(context);
    }

    public void apply(View v, TYPEFACE tf) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0, count = group.getChildCount(); i < count; i++)
                apply(group.getChildAt(i), tf);
        } else if (v instanceof TextView) {
            TextView text = (TextView) v;
            text.setTypeface(getTypeFace(tf));
            // Adds no extra spacing and sets lines to 1.2 times their normal height.
            text.setLineSpacing(0, 1.2F);
        }
    }

    public void apply(View v, TYPEFACE tf, float lineSpaceAdd, float lineSpaceMult) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0, count = group.getChildCount(); i < count; i++)
                apply(group.getChildAt(i), tf);
        } else if (v instanceof TextView) {
            TextView text = (TextView) v;
            text.setTypeface(getTypeFace(tf));
            text.setLineSpacing(lineSpaceAdd, lineSpaceMult);
        }
    }

    public Typeface getTypeFace(TYPEFACE tf) {
        Typeface typeface = null;
        // The cached field is reassigned on each call, but createTypeFaceIfNeed returns a non-null
        // typeface unchanged, so each style's asset is read at most once per instance.
        switch (tf) {
            case NORMAL:
                normal = createTypeFaceIfNeed(normal, TYPEFACE.NORMAL);
                typeface = normal;
                break;
            case LIGHT:
                light = createTypeFaceIfNeed(light, TYPEFACE.LIGHT);
                typeface = light;
                break;
        }
        return typeface;
    }

    private Typeface createTypeFaceIfNeed(Typeface sourceTypeFace, TYPEFACE loadingTypeface) {
        if (sourceTypeFace == null) {
            try {
                sourceTypeFace = Typeface.createFromAsset(assetManager, loadingTypeface.path());
            } catch (RuntimeException e) {
                sourceTypeFace = Typeface.defaultFromStyle(Typeface.DEFAULT.getStyle());
            }
        }
        return sourceTypeFace;
    }

    public enum TYPEFACE {
        NORMAL, LIGHT;

        String path() {
            switch (this) {
                case NORMAL:
                    return "RobotoRegular.ttf";
                case LIGHT:
                    return "RobotoLight.ttf";
                // No constant reaches this branch, but Java requires a return on every path of the
                // switch.
                default:
                    return "RobotoRegular.ttf";
            }
        }
    }
}
