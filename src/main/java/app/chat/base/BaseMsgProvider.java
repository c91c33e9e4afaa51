package app.chat.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.qi.wan.game.xy_365_base.multi.basic.JssBaseProviderMultiAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Draws one item type of a JssBaseProviderMultiAdapter. A provider declares its type by overriding
 * getItemType() or getItemViewType() (either name), and its layout by getLayoutId().
 */
public abstract class BaseMsgProvider<T, VH extends BaseViewHolder> {

    private Context context;
    private WeakReference<JssBaseProviderMultiAdapter<T, VH>> adapterRef;
    private final ArrayList<Integer> childClickViewIds = new ArrayList<>();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdapter(JssBaseProviderMultiAdapter<T, VH> adapter) {
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Nullable
    public JssBaseProviderMultiAdapter<T, VH> getAdapter() {
        return adapterRef == null ? null : adapterRef.get();
    }

    public int getItemType() {
        return 0;
    }

    /**
     * The view type this provider draws; by default the value of getItemType().
     */
    public int getItemViewType() {
        return getItemType();
    }

    public abstract int getLayoutId();

    public abstract void convert(VH helper, T item);

    /**
     * Measures the chat bubble once the item is on screen.
     */
    public void onViewAttachedToWindow(@NonNull VH holder) {
        measureBubble(holder);
    }

    public void onViewDetachedFromWindow(@NonNull VH holder) {
    }

    public void measureBubble(@NonNull VH holder) {
    }

    public void onChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    public final void addChildClickViewIds(int... ids) {
        for (int id : ids) {
            childClickViewIds.add(id);
        }
    }

    public final ArrayList<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }
}
