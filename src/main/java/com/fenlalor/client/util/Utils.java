package com.fenlalor.client.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class Utils {

    /**
     * Deletes the file, or the folder with everything it holds.
     */
    public static void delete(File file, Context context) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child, context);
            }
        }
        file.delete();
    }

    /**
     * Finishes the app's activities; the process is left running.
     */
    public static void closeApp(Activity activity) {
        activity.finishAffinity();
    }
}
