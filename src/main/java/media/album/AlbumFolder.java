/*
 * Holds a named group of media files in the order they were added, together with a checked flag.
 */
package media.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumFolder implements Serializable {
    public String name;
    public boolean checked;
    public final List<MediaFile> files = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<MediaFile> getFiles() {
        return files;
    }

    /**
     * Duplicates are kept, because the list does no equality check.
     */
    public void addFile(MediaFile file) {
        files.add(file);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
