/*
 * Holds a list of media folders, empty at first; getItems returns the same list, not a copy.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;

import media.album.MediaFolder;

public class ItemHolder {

    public final List<MediaFolder> items;

    public ItemHolder() {
        items = new ArrayList<>();
    }

    public List<MediaFolder> getItems() {
        return items;
    }
}
