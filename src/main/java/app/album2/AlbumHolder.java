/*
 * Wraps a media collection that a subclass creates, forwards a selection callback to it, and shows
 * it in a new album panel started from a fragment. Subclasses assign target in their constructor,
 * before setCallback or showPanel run.
 */
package app.album2;

import android.content.DialogInterface;

import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment;
import com.example.qiwan.sdk.album.ui.AlbumPanel;

import media.album.MediaCollection;
import picker.SelectionCallback;

public abstract class AlbumHolder<T extends MediaCollection> implements DialogInterface.OnDismissListener {

    public T target;

    public AlbumPanel panel = null;

    public AlbumHolder<T> setCallback(SelectionCallback callback) {
        // With no target yet, the callback is dropped without error.
        if (target != null) {
            target.setSelectionCallback(callback);
        }
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.panel = null;
    }

    public void showPanel(GPlayBaseFragment fragment) {
        // Any panel this holder still references is finished before a new one replaces it.
        if (panel != null) {
            panel.finish();
        }
        panel = AlbumPanel.newInstance();
        panel.setFunctionBean(target);
        fragment.start(panel);
    }
}
