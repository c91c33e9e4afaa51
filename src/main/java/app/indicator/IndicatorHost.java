package app.indicator;

import android.view.View;

import app.album.AlbumFolder;

public interface IndicatorHost extends AlbumFolder {
    View getIndicatorView();

    void setPosition(int current, int count);

    /**
     * Fully qualified because this AlbumFolder is a different type from the inherited AlbumFolder.
     */
    app.album.config.AlbumFolder getIndicatorConfig();
}
