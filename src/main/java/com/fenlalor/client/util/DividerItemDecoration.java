/*
 * Draws a divider line along the top edge of each visible RecyclerView child, over the item
 * content, inset by that child's left and right padding. The stroke width scales with screen
 * density.
 */
package com.fenlalor.client.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;

    public DividerItemDecoration(final Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff686c73);
        // The width is 0.2 dp converted to pixels; for example, density 2.0 gives 0.4 px.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 0.2f);
    }

    @Override
    public void onDrawOver(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            // Decorated bounds include offsets added by other decorations, so the line sits at the
            // top of the decorated area, not the bare view.
            int top = layoutManager.getDecoratedTop(childAt);
            int startX = layoutManager.getDecoratedLeft(childAt) + childAt.getPaddingLeft();
            int endX = layoutManager.getDecoratedRight(childAt) - childAt.getPaddingRight();
            int bottom = layoutManager.getDecoratedBottom(childAt);
            canvas.drawLine(startX, top, endX, top, paint);
        }
    }
}
