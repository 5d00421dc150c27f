/*
 * Adds a 4-pixel gap around RecyclerView items. Every item gets a gap on its leading edges, and
 * only the last item in the scroll direction also gets one on its trailing edge, so gaps between
 * neighbours are not doubled. Grid mode applies the same rule per column and per row.
 */
package app.alert.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public int layoutType = 0; // 0 : Horizontal, 1 : Vertical, 2 : Grid, -1 : detect from the layout manager

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = 4;
        int itemPosition = parent.getChildViewHolder(view).getAdapterPosition();
        int itemLength = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Detection overwrites layoutType, so it runs at most once per instance. A
        // GridLayoutManager yields 2; otherwise canScrollHorizontally() picks 0 or 1.
        if (layoutType == -1) { // Check type
            layoutType = layoutManager instanceof GridLayoutManager ? 2 : layoutManager.canScrollHorizontally() ? 0 : 1;
        }
        switch (layoutType) {
            case 0:
                outRect.left = space;
                // Horizontal list: with 5 items, positions 0 to 3 get right 0 and position 4 gets
                // right 4.
                outRect.right = itemPosition == itemLength - 1 ? space : 0;
                outRect.top = space;
                outRect.bottom = space;
                break;
            case 1:
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                // Vertical list: only the final item adds bottom space, closing the column.
                outRect.bottom = itemPosition == itemLength - 1 ? space : 0;
                break;
            case 2:
                // Without a GridLayoutManager, case 2 leaves outRect unchanged and the item gets
                // no spacing.
                if (layoutManager instanceof GridLayoutManager) {
                    final int columns = ((GridLayoutManager) layoutManager).getSpanCount();
                    // Ceiling division. For example, 10 items in 3 columns make 4 rows: item 9
                    // gets bottom space, and items 2, 5 and 8 get right space.
                    int rows = (itemLength + columns - 1) / columns;
                    outRect.left = space;
                    outRect.right = itemPosition % columns == columns - 1 ? space : 0;
                    outRect.top = space;
                    outRect.bottom = itemPosition / columns == rows - 1 ? space : 0;
                }
                break;
            default:
                break;
        }
    }
}
