/*
 * Loads the archive list off the main thread. When the fragment reports a DVR connection the list
 * comes from the DVR, otherwise from a JSON copy in shared preferences. Each DVR fetch is written
 * back to that copy, keeping only downloaded items, so the offline list holds just files that can
 * still be opened. The fragment also calls the static save method after downloads and deletes.
 */
package com.fenlalor.client.ui.archive.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenlalor.client.core.models.Archive;
import com.fenlalor.client.core.services.DvrService;
import com.fenlalor.client.ui.root.CoreAsyncTaskLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArchiveLoader extends CoreAsyncTaskLoader<List<Archive>> {
    public static final String TAG = ArchiveLoader.class.getName();

    public static final String SHARED_PREFERENCES_NAME = "archive";
    public static final String ARCHIVE_LIST_KEY = "archiveList";

    private DvrService dvrService;
    private ArchiveListFragment archiveListFragment;

    public ArchiveLoader(Context context, ArchiveListFragment archiveListFragment, DvrService dvrService) {
        super(context);
        this.dvrService = dvrService;
        this.archiveListFragment = archiveListFragment;
    }

    @Override
    public List<Archive> loadInBackground() {
        // The connection is checked at each load, so successive reloads can switch between the DVR
        // and the cache.
        if (archiveListFragment.isConnectedToDvr()) {
            List<Archive> archiveList = dvrService.getArchiveSync();
            saveArchive(getContext(), archiveList);
            return archiveList;
        } else {
            return restoreArchive(getContext());
        }
    }

    /**
     * A null context or a null or empty list changes nothing. For example, 5 archives with 2
     * downloaded store a JSON array of those 2. If none is downloaded, an empty array replaces the
     * old copy.
     */
    public static void saveArchive(Context context, List<Archive> archive) {
        if  (context != null &&
                archive != null &&
                archive.size() > 0
            ) {
            List<Archive> archiveToSave = new ArrayList<>();

            for (Archive localArchive : archive) {
                if (localArchive.hasLocalFile()) {
                    archiveToSave.add(localArchive);
                }
            }

            SharedPreferences sharedPref = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            Gson gson = new Gson();
            String json = gson.toJson(archiveToSave);
            Log.d(TAG, "Saved archive: " + json);
            editor.putString(ARCHIVE_LIST_KEY, json);
            editor.apply();
        }
    }

    /**
     * When nothing is stored, or the stored text is read by Gson as null, an immutable empty list
     * is returned.
     */
    public static List<Archive> restoreArchive(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        Type type = new TypeToken<ArrayList<Archive>>() {
        }.getType();

        Gson gson = new Gson();
        List<Archive> archive = gson.fromJson(sharedPref.getString(ARCHIVE_LIST_KEY, ""), type);

        if (archive == null) {
            return Collections.emptyList();
        }
        return archive;
    }
}
