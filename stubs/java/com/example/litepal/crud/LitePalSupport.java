// Stand-in for LitePal (its renamed copy com.example.litepal, not served): stores the mapped models in
// SQLite, as configured by assets/litepal.xml.
package com.example.litepal.crud;

import com.example.litepal.LitePalStore;

/**
 * Stand-in for LitePal (renamed copy, com.example.litepal): base class of the stored models. Each
 * subclass is one table (see assets/litepal.xml); its instance fields are the columns.
 */
public class LitePalSupport {

    /**
     * Updates every row that matches the conditions (a where clause and its arguments) with this
     * object's values, or inserts this object when no row matches or no condition is given. Runs
     * off the main thread; the executor's listener hears the result on the main thread.
     */
    public SaveExecutor saveOrUpdateAsync(final String... conditions) {
        final SaveExecutor executor = new SaveExecutor();
        LitePalStore.runAsync(() -> {
            boolean success;
            try {
                success = LitePalStore.get().saveOrUpdate(LitePalSupport.this, conditions);
            } catch (RuntimeException e) {
                e.printStackTrace();
                success = false;
            }
            final boolean result = success;
            LitePalStore.postMain(() -> executor.finish(result));
        });
        return executor;
    }

    /** Result of saveOrUpdateAsync. */
    public static class SaveExecutor {
        private SaveCallback callback;
        private boolean done;
        private boolean result;

        public void listen(SaveCallback callback) {
            this.callback = callback;
            if (done && callback != null) {
                callback.onFinish(result);
            }
        }

        void finish(boolean success) {
            done = true;
            result = success;
            if (callback != null) {
                callback.onFinish(success);
            }
        }
    }

    public interface SaveCallback {
        void onFinish(boolean success);
    }
}
