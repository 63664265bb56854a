/*
 * Callbacks from an archive list row. Each action receives the row's ViewHolder, whose archive and
 * views the listener can use, while a long click passes only the adapter position.
 */
package com.fenlalor.client.ui.archive.list;

public interface ArchiveActionListener {

    void open(ArchiveAdapter.ViewHolder viewHolder);

    void download(ArchiveAdapter.ViewHolder viewHolder);

    void delete(ArchiveAdapter.ViewHolder viewHolder);

    void favorite(ArchiveAdapter.ViewHolder viewHolder);

    void share(ArchiveAdapter.ViewHolder viewHolder);

    boolean onItemLongClicked(int position);


}
