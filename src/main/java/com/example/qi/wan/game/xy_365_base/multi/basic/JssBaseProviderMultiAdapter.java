/*
 * Renders a list whose rows can each have a different view type, handing every row to the
 * BaseMsgProvider registered for its type. Providers are registered with addItemProvider before
 * the list builds rows. getItemType picks a row's type, and holder creation inflates that
 * provider's layout. Binding, child clicks and window attach/detach are then forwarded to the same
 * provider. The attached fragment is held for providers to read until detachFragment clears it.
 */
package com.example.qi.wan.game.xy_365_base.multi.basic;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.chat.base.BaseMsgProvider;

/**
 * Multi-type adapter: each view type is drawn by the BaseMsgProvider registered for it. The holder
 * type VH is built by reflection from the subclass's generic type, so providers get the project's
 * own holder. Implementing LoadMoreModule gives it a load-more module.
 */
public abstract class JssBaseProviderMultiAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> implements LoadMoreModule {

    /**
     * Providers keyed by the view type each one reports; registering a second provider with the
     * same type replaces the first.
     */
    private final SparseArray<BaseMsgProvider<T, VH>> mItemProviders = new SparseArray<>();

    @Nullable
    private Fragment attachFragment;

    public JssBaseProviderMultiAdapter(@Nullable List<T> data) {
        // Layout id 0 is never inflated here, since onCreateDefViewHolder takes each row's layout
        // from its provider.
        super(0, data);
    }

    /**
     * Returns the view type of the item at position; a provider with that type draws it.
     */
    protected abstract int getItemType(@NonNull List<? extends T> data, int position);

    public void addItemProvider(@NonNull BaseMsgProvider<T, VH> provider) {
        // The provider gets a reference back to this adapter before it is stored.
        provider.setAdapter(this);
        mItemProviders.put(provider.getItemViewType(), provider);
    }

    @Nullable
    protected BaseMsgProvider<T, VH> getItemProvider(int viewType) {
        return mItemProviders.get(viewType);
    }

    /**
     * The fragment that shows this adapter's list; providers read it to size their popups.
     */
    public void attachFragment(@Nullable Fragment fragment) {
        this.attachFragment = fragment;
    }

    public void detachFragment() {
        this.attachFragment = null;
    }

    @Nullable
    public Fragment getAttachFragment() {
        return attachFragment;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The type comes from the subclass over the current data list and must equal the
        // getItemViewType of some registered provider, or holder creation throws.
        return getItemType(getData(), position);
    }

    @NonNull
    @Override
    protected VH onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseMsgProvider<T, VH> provider = getItemProvider(viewType);
        if (provider == null) {
            // Fails at the first row of an unregistered type rather than showing a blank row.
            throw new IllegalStateException("ViewType: " + viewType + " no such provider found，please use addItemProvider() first!");
        }
        // The provider's context is reset from the parent on every holder creation.
        provider.setContext(parent.getContext());
        return createBaseViewHolder(parent, provider.getLayoutId());
    }

    @Override
    protected void convert(@NonNull VH holder, T item) {
        BaseMsgProvider<T, VH> provider = getItemProvider(holder.getItemViewType());
        // No provider means the row is left unbound; creation would already have thrown for such a
        // type.
        if (provider != null) {
            provider.convert(holder, item);
        }
    }

    @Override
    protected void bindViewClickListener(@NonNull final VH viewHolder, int viewType) {
        super.bindViewClickListener(viewHolder, viewType);
        // An adapter-wide child click listener takes precedence: when one is set, the providers'
        // child ids are not wired at all.
        if (getOnItemChildClickListener() != null) {
            return;
        }
        final BaseMsgProvider<T, VH> provider = getItemProvider(viewType);
        if (provider == null) {
            return;
        }
        for (Integer id : provider.getChildClickViewIds()) {
            View child = viewHolder.itemView.findViewById(id);
            // Ids not present in the layout are skipped.
            if (child == null) {
                continue;
            }
            if (!child.isClickable()) {
                child.setClickable(true);
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAdapterPosition();
                    // The row may have been removed or not yet laid out, in which case the click
                    // is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Adapter positions count header rows; e.g. with one header, adapter position
                    // 3 is data index 2.
                    position -= getHeaderLayoutCount();
                    provider.onChildClick(viewHolder, v, getData().get(position), position);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        BaseMsgProvider<T, VH> provider = getItemProvider(holder.getItemViewType());
        if (provider != null) {
            provider.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
        BaseMsgProvider<T, VH> provider = getItemProvider(holder.getItemViewType());
        if (provider != null) {
            provider.onViewDetachedFromWindow(holder);
        }
    }

    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }
}
