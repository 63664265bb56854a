// Stand-in: rey material's date picker (through its own copy of ListViewCompat) extends this
// appcompat class, which appcompat 1.6 has only under the name DrawableWrapperCompat.
package androidx.appcompat.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableWrapper extends DrawableWrapperCompat {

    public DrawableWrapper(Drawable drawable) {
        super(drawable);
    }
}
