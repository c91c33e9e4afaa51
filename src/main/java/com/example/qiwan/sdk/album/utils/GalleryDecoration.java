/*
 * Tracks the current page of a RecyclerView with a LinearLayoutManager by hooking the drawing pass
 * without drawing anything. Each onDrawOver takes the first completely visible position, caches it
 * in currentPos and passes it to the IndexIndicator with the adapter's item count.
 */
package com.example.qiwan.sdk.album.utils;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryDecoration extends RecyclerView.ItemDecoration {
    public interface IndexIndicator {
        void onIndexChanged(int currentItem,int count);
    }
    /**
     * Stays -1 until the first report, and changes only while an indicator is set.
     */
    private int currentPos = -1;

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) {
            return;
        }

        // Any other layout manager type makes this cast throw ClassCastException.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;

        int currentItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();//获取第一张图片的位置,

        // -1 when no item is fully visible, e.g. midway between two pages, so the last position is
        // kept.
        if (currentItem == -1) {
            return;
        }
        if (indexIndicator != null) {
            currentPos = currentItem;
            indexIndicator.onIndexChanged(currentItem, count);
        }
    }

    public void setIndexIndicator(IndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    private IndexIndicator indexIndicator;

}
