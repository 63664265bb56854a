/*
 * Feeds a RecyclerView with archive rows, followed by an optional loading footer in the last
 * position. It keeps two lists: itemList, the full set captured the first time items arrive or
 * after a clean reload, and archiveList, the list currently shown. filterList builds a subset of
 * itemList and hands it to setItems, which sorts it, makes it the shown list and redraws. Each
 * item row's ViewHolder fills its views from one Archive and forwards button clicks to the
 * ArchiveActionListener given at construction.
 */
package com.fenlalor.client.ui.archive.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlalor.client.Application;
import com.fenlalor.client.R;
import com.fenlalor.client.core.log.LOG;
import com.fenlalor.client.core.models.Archive;
import com.fenlalor.client.core.network.DownloadService;
import com.fenlalor.client.core.network.Url;
import com.fenlalor.client.util.FontManager;
import com.daimajia.swipe.SwipeLayout;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArchiveAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;


    /**
     * Holds the list currently displayed. It is null until the first setItems, and getItemCount
     * treats that as zero rows. After filterList(ALL) it is the same object as itemList.
     */
    private List<Archive> archiveList;
    /**
     * Holds the master list that filters draw from. It is only refilled while empty, so a later
     * setItems call without the clean flag changes the display but not this list.
     */
    private List<Archive> itemList = new ArrayList<Archive>();
    private Context context;

    private ArchiveActionListener archiveActionListener;

    /**
     * Starts true, so a fresh adapter reports one row, the footer, before any data arrives.
     */
    private boolean showFooter = true;

    public ArchiveAdapter(Context context, ArchiveActionListener archiveActionListener) {
        this.context = context;
        this.archiveActionListener = archiveActionListener;
    }

    public List<Archive> getList() {
        return archiveList;
    }

    /** Every item loaded, whatever the filter shows. */
    public List<Archive> getAllItems() {
        return itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two defined here.
        RecyclerView.ViewHolder ret = null;
        if (viewType == VIEW_TYPE_ITEM) {
            // Item holders receive the listener here, once per holder, not on every bind.
            ret = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_archive, parent, false), context);
            ((ViewHolder)ret).setArchiveActionListener(archiveActionListener);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            ret = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_bar_m_footer, parent, false));
        }

        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        int typeInt = VIEW_TYPE_ITEM;
        // The last position holds the loading footer while it is shown
        if (showFooter && (position == getItemCount() - 1)) {
            typeInt = VIEW_TYPE_FOOTER;
        }
        return typeInt;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows have nothing to bind. Item positions index archiveList directly, because the
        // footer is always after the last item.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {

            // Filling view with data
            ViewHolder itemHolder = (ViewHolder) holder;
            Archive item = this.archiveList.get(position);
            itemHolder.fill(item, position);
        }
    }

    @Override
    public int getItemCount() {
        // For example, with three archives and the footer shown this returns 4, and position 3 is
        // the footer.
        int archiveCount = (archiveList == null) ? 0 : archiveList.size();
        if (showFooter)
            archiveCount += 1;
        return archiveCount;
    }


    public void setItems(List<Archive> list) {
        setItems(list, false);

    }

    /**
     * A null list is ignored. The list is sorted in place, so the caller's own list is reordered
     * too. Passing true discards the master list so this list replaces it; otherwise the master
     * list is only seeded when empty.
     */
    public void setItems(List<Archive> list, boolean needCleanInternList) {
        if (list == null)
            return;
        // Reverse order relies on Archive's own natural ordering.
        Collections.sort(list, Collections.<Archive>reverseOrder());
        if (needCleanInternList)
            itemList.clear();

        if (itemList.isEmpty())
            itemList.addAll(list);

        // The shown list keeps the caller's reference; no copy is made.
        archiveList = list;
        LOG.d(this, "setItems(" + (list != null? list.size() : null) + ");");
        notifyDataSetChanged();
    }

    /**
     * Searches the full master list, not only the filtered view, and returns the first exact name
     * match, or null if none matches.
     */
    public Archive findItem(String filename) {
       for (Archive a : itemList) {
           if (a.getName().equals(filename))
               return a;
       }
       return null;
    }

    /**
     * Removes from the master list only. The shown list changes too only when it is the same
     * object, as after filterList(ALL).
     */
    public void removeItems(List<Archive> list) {
        itemList.removeAll(list);
    }

    public void showFooter() {
        showFooter = true;
        // Redraws everything because the footer changes the item count by one.
        notifyDataSetChanged();
    }

    public void hideFooter() {
        showFooter = false;
        notifyDataSetChanged();
    }

    /**
     * Every case except ALL collects matching items from the master list into a new list. ALL
     * shows the master list itself, which setItems then re-sorts in place. No case adds to or
     * removes from the master list.
     */
    public void filterList(ArchiveFilters filterEnum) {
        final List<Archive> filteredList = new ArrayList<>();
        switch (filterEnum) {
            case ALL:
                setItems(itemList);
                break;
            case PHOTO:
                for (Archive a : itemList) {
                    if (!a.isVideo)
                        filteredList.add(a);
                }
                setItems(filteredList);
                break;
            case VIDEO:
                for (Archive a : itemList) {
                    if (a.isVideo)
                        filteredList.add(a);
                }
                setItems(filteredList);
                break;
            case FAVORITE:
                for (Archive a : itemList) {
                    // The favorite filter keeps the items flagged as emergency.
                    if (a.isEmergency())
                        filteredList.add(a);
                }
                setItems(filteredList);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the footer progress layout; it needs no binding.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static so that fill can call the adapter's isSelected. The row layout's root must be a
     * SwipeLayout, because the constructor casts itemView to one.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Archive archive;
        private View infoContainer;
        private SwipeLayout swipeLayout;
        public ImageButton addToFavorite;
        public ImageButton share;
        public ImageButton swipeButton;
        public ImageButton download;
        private ViewGroup deleteButtonsContainer;
        public ImageView icon;
        private TextView name;
        private TextView size;
        private ImageView thumbnail;
        private ImageView selected;
        private ImageView thumbnail_favorite;
        private TextView time;
        private TextView date;
        public ImageView favorite;
        public DonutProgress progressBar;
        private Context context;

        private ArchiveActionListener archiveActionListener;

        public ViewHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            thumbnail = itemView.findViewById(R.id.archive_thumbnail);
            selected = itemView.findViewById(R.id.archive_selected);
            thumbnail_favorite = itemView.findViewById(R.id.archive_thumbnail_favorite);
            time = itemView.findViewById(R.id.archive_time);
            date = itemView.findViewById(R.id.archive_date);
            progressBar = itemView.findViewById(R.id.progressBar);
            name = itemView.findViewById(R.id.archive_name);
            size = itemView.findViewById(R.id.archive_size);
            icon = itemView.findViewById(R.id.archive_icon);
            favorite = itemView.findViewById(R.id.archive_favorite);
            download = itemView.findViewById(R.id.archive_download_button);
            swipeButton = itemView.findViewById(R.id.archive_swipe_button);
            addToFavorite = itemView.findViewById(R.id.archive_favorite_add);
            share = itemView.findViewById(R.id.archive_share);
            deleteButtonsContainer = itemView.findViewById(R.id.archive_delete_container);
            infoContainer = itemView.findViewById(R.id.archive_info);

            infoContainer.setOnClickListener(this);

            swipeLayout = (SwipeLayout) itemView;
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Dragging from the right edge pulls out the container holding the delete button.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, deleteButtonsContainer);

            // Delete, download, swipe, share, favorite and icon clicks all go to onClick below,
            // which dispatches on the view id.
            itemView.findViewById(R.id.archive_delete).setOnClickListener(this);


            download.setOnClickListener(this);
            swipeButton.setOnClickListener(this);
            share.setOnClickListener(this);
            addToFavorite.setOnClickListener(this);
            icon.setOnClickListener(this);

            applyFont();
        }

        public void applyFont() {
            Application.getFontManager(itemView.getContext()).apply(time, FontManager.TYPEFACE.LIGHT);
        }

        /**
         * Sets every view for one archive, because holders are recycled and may still show a
         * previous item's state. The position is used only for the selection marker.
         */
        public void fill(Archive item, final int position) {

            this.archive = item;
            // Divides by 1024 as whole numbers before rounding, so 5120 shows "5 Mb" and 1500
            // shows "1 Mb".
            size.setText(Math.round(item.size / 1024L) + " Mb");
            name.setText(item.getName());

            // The emergency flag drives the favorite styling: the button icon, the badge, and the
            // date and time colors.
            addToFavorite.setImageResource(item.isEmergency() ? R.drawable.ic_fav_button  : R.drawable.ic_fav_off);
            thumbnail_favorite.setVisibility(item.isEmergency() ? View.VISIBLE : View.INVISIBLE);
            date.setTextColor(item.isEmergency() ? context.getResources().getColor(R.color.archive_fav_date) : context.getResources().getColor(R.color.white));
            time.setTextColor(item.isEmergency() ?  context.getResources().getColor(R.color.archive_fav_time) : context.getResources().getColor(R.color.white));

            time.setText(TIME_FORMAT.format(item.getDate()));
            date.setText(DATE_FORMAT.format(item.getDate()));
            favorite.setVisibility(item.isEmergency() ? View.VISIBLE : View.INVISIBLE);



            // Videos load their preview image and photos load the file itself, both from the DVR
            // base URL.
            if (item.isVideo) {
                icon.setImageResource(R.drawable.ic_video_play);
                ((Application)context.getApplicationContext()).imageLoader.displayImage(Url.DVR_URL_WITH_PORT + item.preview, thumbnail);

            } else {
                icon.setImageResource(R.drawable.icon_photo);
                ((Application)context.getApplicationContext()).imageLoader.displayImage(Url.DVR_URL_WITH_PORT + item.file, thumbnail);
            }


            if (item.hasLocalFile()) {
                download.setVisibility(View.INVISIBLE);
            } else {
                download.setVisibility(View.VISIBLE);
            }

            // Checked after the local-file test, so a running download hides the download button
            // even when the test above showed it. Null means no download is running for this name.
            Integer downloadProgress = DownloadService.getDownloadProgress(item.getName());
            if (downloadProgress != null) {
                // While a download runs, the icon cannot be clicked, so open is not dispatched
                // until a later fill finds no progress.
                icon.setClickable(false);
                download.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(downloadProgress.intValue());

            } else {
                icon.setClickable(true);
                progressBar.setVisibility(View.INVISIBLE);
            }


            // The marker reflects the adapter's selection state at this position.
            selected.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

        }

        public void setArchiveActionListener(ArchiveActionListener archiveActionListener) {
            this.archiveActionListener = archiveActionListener;
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.archive_icon:
                    archiveActionListener.open(this);
                break;
                case R.id.archive_download_button:
                    archiveActionListener.download(this);
                break;
                case R.id.archive_delete:
                    archiveActionListener.delete(this);
                break;
                case R.id.archive_favorite_add:
                    archiveActionListener.favorite(this);
                break;
                case R.id.archive_share:
                    archiveActionListener.share(this);
                break;
                case R.id.archive_swipe_button:
                    // The swipe button opens or closes the row's swipe layout instead of calling
                    // the listener.
                    swipe();
                break;
                default:
                    break;
            }
        }

        private void swipe() {
            swipeLayout.toggle(true);
        }

    }
}
