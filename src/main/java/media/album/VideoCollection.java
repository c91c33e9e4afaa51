package media.album;

import java.util.ArrayList;
import java.util.List;

public class VideoCollection extends MediaCollection {
    public Filter<Long> sizeFilter;
    public Filter<Long> durationFilter;
    public Filter<String> nameFilter;
    /**
     * This list is separate from the inherited items set, and it keeps both order and duplicates.
     */
    public final List<MediaFile> files = new ArrayList<>();

    public VideoCollection() {
        this.mediaType = "video";
    }

    public Filter<Long> getSizeFilter() {
        return sizeFilter;
    }

    public Filter<String> getNameFilter() {
        return nameFilter;
    }

    public List<MediaFile> getFileList() {
        return files;
    }

    public void setDurationFilter(Filter<Long> durationFilter) {
        this.durationFilter = durationFilter;
    }

    public Filter<Long> getDurationFilter() {
        return durationFilter;
    }

    public void setNameFilter(Filter<String> nameFilter) {
        this.nameFilter = nameFilter;
    }
}
