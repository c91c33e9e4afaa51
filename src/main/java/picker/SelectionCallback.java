package picker;

import java.util.List;

import media.album.MediaFile;

/**
 * Receives the media files chosen in the album picker.
 */
public interface SelectionCallback {
    void onSelected(List<MediaFile> files);
}
