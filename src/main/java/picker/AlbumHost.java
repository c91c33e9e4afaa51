package picker;

import media.album.MediaCollection;

/**
 * The album panel as its child screens see it: it holds the picker's settings and selection, and
 * closes the picker.
 */
public interface AlbumHost {
    void finish();

    void onBackPressed();

    MediaCollection getMediaCollection();
}
