/*
 * Shows the DVR archive list in a RecyclerView and routes the adapter's per-item actions to
 * downloads, playback, sharing, emergency marking and deletion. An ArchiveLoader fills the list,
 * either from the DVR or from the locally cached list, and a swipe restarts it. Downloads run in
 * DownloadService. Its broadcasts are received between onResume and onPause, and they mark the
 * item as stored locally, refresh the list, save the cache and may open the file. Emergency
 * marking and deletion call the DVR service through Completable streams whose subscriptions go
 * into the inherited disposable container, and deleting emergency items first needs a confirming
 * dialog.
 */
package com.fenlalor.client.ui.archive.list;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.Archive;
import com.fenlalor.client.core.network.DownloadService;
import com.fenlalor.client.core.network.Url;
import com.fenlalor.client.ui.root.CoreFragment;
import com.fenlalor.client.util.DividerItemDecoration;
import com.fenlalor.client.util.Utils;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the loader callbacks and as the adapter's action listener, so item taps in
 * ArchiveAdapter call back into open, share, favorite, download and delete here.
 */
public class ArchiveListFragment extends CoreFragment implements LoaderManager.LoaderCallbacks<List<Archive>>, ArchiveActionListener {

    private final static String TAG = ArchiveListFragment.class.getName();

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created in onCreateView. The loader callbacks, the download receiver and onPause all use it,
     * so they rely on the view having been created first.
     */
    private ArchiveAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Contextual action mode for selection. onPause finishes it and then sets it to null.
     */
    private ActionMode actionMode;
    /**
     * Filter button in the shared toolbar. onResume looks it up and onPause hides it again.
     */
    private ImageView filterIcon;

    private static final String CATEGORY_EXTRA_NAME = "name";

    /**
     * The same id is used by initLoader and restartLoader, so a swipe refresh replaces the
     * existing loader instead of adding a second one.
     */
    private final static int LOADER_ARCHIVE_LIST = 0;

    public ArchiveListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Drops any selection and rebinds every row when the fragment handles a configuration change
     * itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recyclerView.invalidate();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_archive, container, false);
        adapter = new ArchiveAdapter(getMainActivity(), this);

        recyclerView = rootView.findViewById(R.id.archive_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getMainActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ArchiveListFragment.OnScrollListener(getMainActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getMainActivity()));

        // initLoader reuses a loader already kept for this id and redelivers its last result, so
        // only the swipe below forces a fresh load.
        getLoaderManager().initLoader(LOADER_ARCHIVE_LIST, null, this);

        mSwipeRefreshLayout = rootView.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    // restartLoader discards the current loader and calls onCreateLoader again,
                    // which shows the footer. onLoadFinished later turns this spinner off.
                    getLoaderManager().restartLoader(LOADER_ARCHIVE_LIST, null, ArchiveListFragment.this);
                }
        );

        return rootView;
    }


    public void onResume() {
        super.onResume();

        toolbar.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_realtime).setVisibility(View.GONE);
        getMainActivity().changeMenuState();

        // Looked up on every resume. onPause reads this field, so onPause depends on onResume
        // having run.
        filterIcon = toolbar.findViewById(R.id.ic_filter);
        filterIcon.setVisibility(View.VISIBLE);
        filterIcon.setOnClickListener(view -> showFilterDialog());
        toolbar.invalidate();
        // Registered here and unregistered in onPause. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getMainActivity().registerReceiver(downloadReceiver,
                new IntentFilter(DownloadService.NOTIFICATION)
        );


    }

    @Override
    public void onPause() {
        super.onPause();

        toolbar.setVisibility(View.VISIBLE);
        adapter.clearSelection();
        // Ends any contextual selection so the fragment comes back with the normal toolbar.
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = null;

        filterIcon.setVisibility(View.GONE);

        getMainActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public Loader<List<Archive>> onCreateLoader(int id, Bundle args) {
        // showing loader
        adapter.showFooter();
        // The loader receives this fragment so it can check the DVR connection from its background
        // thread.
        return new ArchiveLoader(getMainActivity(), this, getDvrService());
    }

    @Override
    public void onLoadFinished(Loader<List<Archive>> loader, List<Archive> data) {
        // hiding loader
        adapter.hideFooter();
        // Stops the swipe spinner whether the load came from initLoader or from a swipe.
        mSwipeRefreshLayout.setRefreshing(false);
        // hide and show the list again before setting the new items
        recyclerView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // data is either the DVR list or the cached list of downloaded files, depending on the
        // connection at load time.
        adapter.setItems(data, true);
    }

    @Override
    public void onLoaderReset(Loader<List<Archive>> loader) {
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.archive);
    }

    @Override
    public void open(ArchiveAdapter.ViewHolder viewHolder) {
        // Without a local copy the file must be downloaded first, which needs the DVR. Passing
        // true makes the download receiver open the file once it is saved. While offline, the tap
        // does nothing.
        if(!viewHolder.archive.hasLocalFile()){
            if (! isConnectedToDvr()) {
                return;
            }
            downloadFile(viewHolder, true);
        } else {
            openPlayback(viewHolder.archive);
        }
    }

    @Override
    public void share(ArchiveAdapter.ViewHolder viewHolder) {
        // Only downloaded files can be shared. For any other item the call is ignored.
        if(viewHolder.archive.hasLocalFile()) {
            sharePlayback(viewHolder.archive);
        }
    }

    @Override
    public void favorite(ArchiveAdapter.ViewHolder viewHolder) {
        // Wraps the item in a one-element list so the bulk marking methods also serve a single
        // item. The flag flips only after the DVR confirms.
        List<Archive> selectedArchives = Collections.singletonList(viewHolder.archive);

        if (viewHolder.archive.isEmergency()) {
            unMarkEmergency(selectedArchives);
        } else {
            markEmergency(selectedArchives);
        }
    }

    @Override
    public void download(ArchiveAdapter.ViewHolder viewHolder) {
        // While offline the tap is ignored, even when the file is already stored.
        if (! isConnectedToDvr()) {
            return;
        }
        if(!viewHolder.archive.hasLocalFile()) {
            downloadFile(viewHolder, false);
        } else {
            Toast.makeText(getContext(), "File already downloaded /Fenlalor/"
                    +  viewHolder.archive.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void delete(ArchiveAdapter.ViewHolder viewHolder) {
        // false means not yet confirmed, so an emergency item first brings up the confirmation
        // dialog in deleteFiles.
        deleteFiles(Collections.singletonList(viewHolder.archive), false);
    }

    /**
     * Handles DownloadService status broadcasts while the fragment is resumed. Items are matched
     * by name, so the name sent in downloadFile must equal what findItem compares against.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadService.STATUS downloadStatus = (DownloadService.STATUS) intent.getSerializableExtra(DownloadService.DATA_STATUS);
            String itemName = intent.getStringExtra(DownloadService.DATA_NAME);
            Bundle extra = intent.getBundleExtra(DownloadService.DATA_EXTRA);

            // If no adapter item matches the name, the broadcast is dropped.
            Archive itemToUpdate = adapter.findItem(itemName);
            if (itemToUpdate == null || adapter.getList() == null)
                return;
            // The position is taken before any refresh. It is -1 when the item is not in the
            // current list, and in that case notifyItemChanged below is skipped.
            int itemPosition = adapter.getList().indexOf(itemToUpdate);

            if (downloadStatus == DownloadService.STATUS.SUCCESS) {
                // Changes the shared Archive object, so both the adapter list and the cache saved
                // below see the new state.
                itemToUpdate.setHasLocalFile(true);

                recyclerView.invalidate();
                adapter.clearSelection();
                adapter.notifyDataSetChanged();

                Toast.makeText(getContext(),  getContext().getString(R.string.file_saved) + itemToUpdate.getName(), Toast.LENGTH_LONG).show();
                // Passes every item, not only the filtered ones. saveArchive keeps only those that
                // have local files.
                ArchiveLoader.saveArchive(getContext(), adapter.getAllItems());

                // The extra bundle carries the open flag set in downloadFile: it is true when the
                // download came from open() and false when it came from download().
                if (extra.getBoolean("open", false))
                    openPlayback(itemToUpdate);
            }
            else if (downloadStatus == DownloadService.STATUS.FAIL) {
            }
            if (itemPosition >=0 )
                adapter.notifyItemChanged(itemPosition);

            // While offline, the whole list is also redrawn and any selection is dropped.
            if (! isConnectedToDvr()) {
                Log.d(TAG, "There is no connection to DVR but we updated adapter.");
                recyclerView.invalidate();
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Flips one row's selection and syncs the action mode. At zero selected it ends the mode and
     * restores the toolbar. Otherwise it hides the toolbar and shows the count as the title.
     * actionMode must already be started.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        return true;
    }

    public void showFilterDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getMainActivity());

        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(
                        getMainActivity(),
                        android.R.layout.select_dialog_item);
        // Items are added in this order and the clicked index goes to ArchiveFilters.fromOrdinal,
        // so this order must match the ordinals that method maps. For example, index 0 is the
        // FAVORITE entry.
        arrayAdapter.add(getResources().getString(ArchiveFilters.FAVORITE.getResourceId()));
        arrayAdapter.add(getResources().getString(ArchiveFilters.VIDEO.getResourceId()));
        arrayAdapter.add(getResources().getString(ArchiveFilters.PHOTO.getResourceId()));
        arrayAdapter.add(getResources().getString(ArchiveFilters.ALL.getResourceId()));

        builderSingle.setAdapter(arrayAdapter,
                (dialog, which) -> adapter.filterList(ArchiveFilters.fromOrdinal(which))
        );
        builderSingle.show();
    }

    private void downloadFile(ArchiveAdapter.ViewHolder viewHolder, boolean openAfterDownload) {
        // Only one download can run at a time. While DownloadService reports one in progress, the
        // request is refused with a toast.
        if (DownloadService.hasDownloadInProgress()) {
            Toast.makeText(getContext(), R.string.download_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("open", openAfterDownload);

        Intent intent = new Intent(getMainActivity(), DownloadService.class);
        intent.putExtra(DownloadService.DATA_NAME,viewHolder.archive.getName());
        // The URL is the DVR download base followed by the archive's file field. The destination
        // is the local path that playback, sharing and deletion also read.
        intent.putExtra(DownloadService.DATA_URL, Url.getDvrUrlDownload() + viewHolder.archive.file);
        intent.putExtra(DownloadService.DATA_DESTINATION, viewHolder.archive.getLocalFilePath());
        intent.putExtra(DownloadService.DATA_EXTRA, bundle);

        getMainActivity().startService(intent);
    }

    private void openPlayback(Archive archive) {
        startOuterAction(archive, Intent.ACTION_VIEW);
    }

    private void sharePlayback(Archive archive) {
        startBinaryOuterAction(archive, Intent.ACTION_SEND);
    }

    /**
     * Builds a view-style intent with the content URI as its data. The MIME type is video/mp4 for
     * videos and any image type otherwise, and read access to the URI is granted to the receiving
     * app.
     */
    private void startOuterAction(Archive archive, String action) {
        File playbackFile = new File(archive.getLocalFilePath());
        // setReadable(true, false) grants read access to all users, not only the owner.
        playbackFile.setReadable(true, false);
        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri playbackFileUri = FileProvider.getUriForFile(getMainActivity(),
                "com.fenlalor.client2.provider", playbackFile);
        Intent intent = new Intent(action, playbackFileUri);

        if (archive.isVideo) {
            intent.setDataAndType(playbackFileUri, "video/mp4");
        } else {
            intent.setDataAndType(playbackFileUri, "image/*");
        }
        intent.putExtra("name", archive.getName());

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Works like startOuterAction but for send-style intents: the URI goes into EXTRA_STREAM and
     * only the type is set, because ACTION_SEND reads the stream extra rather than the intent
     * data.
     */
    private void startBinaryOuterAction(Archive archive, String action) {
        File playbackFile = new File(archive.getLocalFilePath());
        playbackFile.setReadable(true, false);
        Uri playbackFileUri = FileProvider.getUriForFile(getMainActivity(),
                "com.fenlalor.client2.provider", playbackFile);

        Intent intent = new Intent(action);

        if (archive.isVideo) {
            intent.setType("video/mp4");
        } else {
            intent.setType("image/*");
        }
        // add the URI to the Intent
        intent.putExtra(Intent.EXTRA_STREAM, playbackFileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }

    /**
     * Needs a DVR connection and sends all names in one call. Once the DVR confirms, on the main
     * thread, it sets the flag on each Archive and redraws. An error only logs, and nothing
     * changes locally.
     */
    private void markEmergency(final List<Archive> archiveFiles) {
        if (! isConnectedToDvr()) {
            return;
        }
        List<String> filesNames = new ArrayList<>();
        for (Archive archive: archiveFiles) {
            filesNames.add(archive.getName());
        }
        getDvrService().markEmergency(filesNames)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable.add(d);
                            }

                            @Override
                            public void onComplete() {
                                Log.i(TAG, "markEmergency success");
                                for (Archive archive: archiveFiles) {
                                    archive.setEmergency(true);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "", e);
                            }
                        }
                );
    }

    /**
     * Mirrors markEmergency but clears the flag once the DVR confirms.
     */
    private void unMarkEmergency(final List<Archive> archiveFiles) {
        if (! isConnectedToDvr()) {
            return;
        }
        List<String> filesNames = new ArrayList<>();
        for (Archive archive: archiveFiles) {
            filesNames.add(archive.getName());
        }
        getDvrService().unMarkEmergency(filesNames)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable.add(d);
                            }

                            @Override
                            public void onComplete() {
                                Log.i(TAG, "unmarkEmergency success");
                                for (Archive archive: archiveFiles) {
                                    archive.setEmergency(false);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "", e);
                            }
                        }
                );

    }

    /**
     * Deletes in two passes. With confirmed false, any emergency item brings up a dialog, and its
     * Remove button calls this method again with confirmed true, which skips the check. For
     * example, [a, b(emergency)] first shows the dialog, and after Remove the second call deletes
     * both.
     */
    private void deleteFiles(final List<Archive> archiveFiles, boolean confirmed) {
        boolean isEmergency = false;
        List<String> filesNames = new ArrayList<>();
        for (Archive archive: archiveFiles) {
            if (! confirmed) {
                if (archive.isEmergency()) {
                    isEmergency = true;
                }
            }
            filesNames.add(archive.getName());
        }

        if (isEmergency) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getMainActivity());

            getMainActivity().runOnUiThread(() -> {
                AlertDialog deleteConfirmDialog = builderSingle.create();

                deleteConfirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss());

                deleteConfirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.remove),
                        (dialog, i) -> {
                            dialog.dismiss();
                            deleteFiles(archiveFiles, true);
                        });
                deleteConfirmDialog.setMessage(getResources().getString(R.string.remove_file));
                // The dialog is not cancelable, so only Cancel or Remove closes it.
                deleteConfirmDialog.setCancelable(false);
                deleteConfirmDialog.show();
            });
        }
        else {
            // Offline, only the local copies and the list entries are removed. Online, the DVR
            // must confirm the delete before the local cleanup runs.
            if (! isConnectedToDvr()) {
                deleteLocalFileAndRefreshAdapter(archiveFiles);
            } else {
                // Local cleanup waits for the DVR's success. On error the list is left unchanged
                // and only a log is written.
                getDvrService().deleteArchiveFileByNames(filesNames)
                        .subscribe(
                                new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        Log.i(TAG, "deleteArchiveFileByNames onSubscribe");
                                        disposable.add(d);
                                    }

                                    @Override
                                    public void onComplete() {
                                        Log.i(TAG, "deleteArchiveFileByNames success");
                                        deleteLocalFileAndRefreshAdapter(archiveFiles);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e(TAG, "deleteArchiveFileByNames error", e);
                                    }
                                }
                        );
            }
        }
    }

    /**
     * Deletes each local file and catches a failure per file, so the remaining files are still
     * tried. It then removes the items from the visible list and from the adapter's stored items,
     * and rewrites the cache.
     */
    private void deleteLocalFileAndRefreshAdapter(List<Archive> archiveFiles){
        for (Archive archive : archiveFiles){
            Log.d(TAG, "About deleting file " + archive.getLocalFilePath());
            try {
                Utils.delete(new File(archive.getLocalFilePath()), getMainActivity());
            } catch (Exception e) {
                Log.e(TAG, "Can't delete file " + archive.getLocalFilePath(), e);
            }
        }
        adapter.getList().removeAll(archiveFiles);
        adapter.removeItems(archiveFiles);
        adapter.notifyDataSetChanged();
        // The whole list is saved, not only what the filter shows. saveArchive keeps the cache for
        // an empty list, which here would bring the deleted files back, so that cache is dropped.
        if (adapter.getAllItems().isEmpty()) {
            getContext().getSharedPreferences(ArchiveLoader.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit().remove(ArchiveLoader.ARCHIVE_LIST_KEY).apply();
        }
        ArchiveLoader.saveArchive(getContext(), adapter.getAllItems());
    }

    /**
     * Tracks vertical scrolling and forwards onScrolled to the base class only for moves that are
     * mainly vertical.
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener {

        int totalDy = 0;
        /**
         * Starts as 100 dp and the constructor converts it to pixels. At density 2.0 it becomes
         * 200.
         */
        float maxDY = 100;
        int visibleItemCount, totalItemCount, pastVisibleItems;

        public OnScrollListener(Context context) {
            maxDY = maxDY * context.getResources().getDisplayMetrics().density;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            visibleItemCount = linearLayoutManager.getChildCount();
            totalItemCount = linearLayoutManager.getItemCount();
            pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

            // Adds up scroll distance in both directions.
            totalDy += Math.abs(dy);

            // Tests for a mainly vertical move: dy² > 3·dx² means the move is steeper than 60°
            // from horizontal. For example, dx=10, dy=20 gives 400 > 300 and passes, while dx=10,
            // dy=15 gives 225 < 300 and does not.
            if (dy * dy > 3 * dx * dx) {
                super.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    }
}
