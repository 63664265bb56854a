/*
 * Filter choices for the archive list, each carrying the string resource for its label.
 */
package com.fenlalor.client.ui.archive.list;

import com.fenlalor.client.R;

public enum ArchiveFilters {
        FAVORITE(R.string.favorite),
        VIDEO(R.string.settings_video),
        PHOTO(R.string.photo),
        ALL(R.string.all);

        private int resourceId;

        ArchiveFilters(int resourceId) {
            this.resourceId = resourceId;
        }


        public int getResourceId() {
            return resourceId;
        }

        /**
         * Maps an ordinal back to a constant in declaration order, so 0 gives FAVORITE and 3 gives
         * ALL; a value out of range throws ArrayIndexOutOfBoundsException.
         */
        public static ArchiveFilters fromOrdinal(int ordinal) {
            return ArchiveFilters.values()[ordinal];
        }
}
