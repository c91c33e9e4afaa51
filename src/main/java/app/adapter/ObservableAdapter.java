/*
 * Holds a DataSetObservable so that subclasses can tell registered observers about data changes,
 * and declares the count and view-building methods that subclasses must supply.
 */
package app.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class ObservableAdapter {
    public final DataSetObservable observable = new DataSetObservable();

    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws on a null or already registered observer; this catch logs that
        // and carries on.
        try {
            observable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Removing an observer that was never registered throws in DataSetObservable, and this
        // catch logs it.
        try {
            observable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);
}
