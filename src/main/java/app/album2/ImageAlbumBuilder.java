package app.album2;

import media.album.ImageCollection;

public class ImageAlbumBuilder extends AlbumHolder<ImageCollection> {

    /**
     * The flag is passed to setEnabled on the collection.
     */
    public ImageAlbumBuilder(boolean enabled) {
        target = new ImageCollection();
        target.setEnabled(enabled);
    }

    public ImageAlbumBuilder setMaxCount(int count) {
        target.setColumnCount(count);
        return this;
    }
}
