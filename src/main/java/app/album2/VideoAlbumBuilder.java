/*
 * Builds a video collection for the album panel: the constructor creates it with an enabled flag,
 * and each setter writes one property and then returns this, so calls chain.
 */
package app.album2;

import media.album.Filter;
import media.album.VideoCollection;

public class VideoAlbumBuilder extends AlbumHolder<VideoCollection> {

    public VideoAlbumBuilder(boolean enabled) {
        target = new VideoCollection();
        target.setEnabled(enabled);
    }

    /**
     * The filter given here becomes the size filter.
     */
    public VideoAlbumBuilder filterSize(Filter<Long> filter) {
        target.sizeFilter = filter;
        return this;
    }

    public VideoAlbumBuilder filterType(Filter<String> filter) {
        target.setNameFilter(filter);
        return this;
    }

    /**
     * The flag is passed to setChecked on the collection.
     */
    public VideoAlbumBuilder setShowCamera(boolean showCamera) {
        target.setChecked(showCamera);
        return this;
    }
}
