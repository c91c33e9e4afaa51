/*
 * An adapter that keeps its own copy of a typed item list and tells registered observers when that
 * list changes. For each position, getView inflates a fresh row from layoutId, wraps it in a
 * ViewHelper, and passes it with the item to the subclass's bindView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends ObservableAdapter {
    public Context context;
    public List<T> items;
    public int layoutId;
    public LayoutInflater inflater;

    public BaseListAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        // Copies the caller's list, so later changes to that list do not reach the adapter; a null
        // list starts empty.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(T item) {
        items.add(0, item);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        // A null or empty argument just leaves the adapter empty, and observers are still
        // notified.
        if (items != null && items.size() > 0) this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Unlike add and setItems, this does not call notifyDataSetChanged, so the caller must notify
     * observers; resetItems below works the same way.
     */
    public void addAll(List<T> items) {
        this.items.addAll(items);
    }

    public void resetItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public abstract void bindView(ViewHelper viewHelper, T item, int position);

    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflates a new view on every call, with attachToRoot false so the parent only supplies
        // layout params.
        View view = inflater.inflate(layoutId, parent, false);
        ViewHelper viewHelper = new ViewHelper(view);
        bindView(viewHelper, items.get(position), position);
        view.setTag(viewHelper);
        // The row's view id is set to its list position, so row 3 gets id 3.
        view.setId(position);
        return view;
    }
}
