/*
 * Wraps the quick adapter library's BaseQuickAdapter around the JssBaseViewHolder type, making
 * fixed view types fill a whole grid row and supplying load-more, up-fetch and drag modules
 * through the module interfaces it implements. Subclasses override convert to bind each item to
 * its holder, since the default convert leaves the row untouched.
 */
package com.example.qi.wan.game.xy_365_base.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import java.util.List;

public class JssBaseQuickAdapter<T> extends BaseQuickAdapter<T, JssBaseViewHolder> implements GridSpanSizeLookup, LoadMoreModule, UpFetchModule, DraggableModule {

    {
        // The instance initializer runs before either constructor body, so every adapter registers
        // itself as its own grid span lookup.
        setGridSpanSizeLookup(this);
    }

    public JssBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
    }

    public JssBaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
        // Fixed view types take the full span count while ordinary items take one cell; for
        // example, on a 3-column grid a fixed view gets 3 and a normal item gets 1.
        return isFixedViewType(viewType) ? gridLayoutManager.getSpanCount() : 1;
    }

    @Override
    public void onViewAttachedToWindow(JssBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Public wrapper that lets callers outside the adapter hierarchy reach the protected
     * isFixedViewType check.
     */
    public boolean isOnFixedViewType(int viewType) {
        return isFixedViewType(viewType);
    }

    @Override
    public void convert(JssBaseViewHolder baseViewHolder, T t) {

    }

    public RecyclerView getJssRecyclerView() {
        return super.getRecyclerView();
    }

    /**
     * Empties the adapter's own data list in place and then refreshes every row, so the adapter
     * and the list stay in step.
     */
    public void clears() {
        getData().clear();
        notifyDataSetChanged();
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(baseQuickAdapter);
    }

    @Override
    public BaseUpFetchModule addUpFetchModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseUpFetchModule(baseQuickAdapter);
    }
}
