package app.album2;

import media.album.ImageCollection;

public class ImageAlbumBuilder extends AlbumHolder<ImageCollection> {

    /**
     * showCamera is passed to setEnabled on the collection.
     */
    public ImageAlbumBuilder(boolean showCamera) {
        target = new ImageCollection();
        target.setEnabled(showCamera);
    }

    public ImageAlbumBuilder setSpanCount(int count) {
        target.setColumnCount(count);
        return this;
    }
}
