package media.album;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import picker.SelectionCallback;

public class MediaCollection implements Serializable {
    public String mediaType;
    public boolean enabled = true;
    public int columnCount = 1;
    public SelectionCallback selectionCallback;
    public boolean checked;
    /**
     * This is a HashSet, so MediaFile.equals applies: two files with the same non-null path count
     * as one item.
     */
    public final Set<MediaFile> items = new HashSet<>();

    public String getMediaType() {
        return mediaType;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public SelectionCallback getSelectionCallback() {
        return selectionCallback;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public Set<MediaFile> getItems() {
        return items;
    }
}
