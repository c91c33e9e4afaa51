// Stand-in for LitePal (its renamed copy com.example.litepal, not served): stores the mapped models in
// SQLite, as configured by assets/litepal.xml.
package com.example.litepal.withKotlin;

import com.example.litepal.LitePalStore;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for LitePal (renamed copy, com.example.litepal): the entry point. initialize() reads
 * assets/litepal.xml; where(...).findAsync(Class) queries the model's table in SQLite.
 */
public final class LitePal {

    private LitePal() {
    }

    /** Takes the Application from AppGlobals and reads the configuration. */
    public static void initialize() {
        LitePalStore.get();
    }

    /** conditions[0] is the where clause, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static final class FluentQuery {
        private final String[] conditions;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        /** Finds the matching rows off the main thread; the listener hears them on the main thread. */
        public <T> FindMultiExecutor<T> findAsync(final Class<T> modelClass) {
            final FindMultiExecutor<T> executor = new FindMultiExecutor<>();
            LitePalStore.runAsync(() -> {
                List<T> found;
                try {
                    found = LitePalStore.get().find(modelClass, conditions);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    found = Collections.emptyList();
                }
                final List<T> result = found;
                LitePalStore.postMain(() -> executor.finish(result));
            });
            return executor;
        }
    }

    public static final class FindMultiExecutor<T> {
        private FindMultiCallback<T> callback;
        private boolean done;
        private List<T> result;

        public void listen(FindMultiCallback<T> callback) {
            this.callback = callback;
            if (done && callback != null) {
                callback.onFinish(result);
            }
        }

        void finish(List<T> list) {
            done = true;
            result = list;
            if (callback != null) {
                callback.onFinish(list);
            }
        }
    }

    public interface FindMultiCallback<T> {
        void onFinish(List<T> list);
    }
}
