package media.album;

import java.io.Serializable;

public class MediaFile implements Serializable, Comparable<MediaFile> {
    public String path;
    public String displayName;
    public String bucketName;
    public String mimeType;
    public long addDate;
    public long size;
    public float longitude;
    public float latitude;
    public long duration;
    public String thumbPath;
    public int mediaType;
    public boolean checked;
    public boolean disabled;
    public boolean available = true;

    public MediaFile() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaFile) {
            final String other = ((MediaFile) o).getPath();
            // The paths decide only when both are non-null; otherwise the call falls back to
            // identity, so a file without a path equals only itself.
            if (path != null && other != null) {
                return path.equals(other);
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // This matches equals: equal non-null paths give equal hashes, and a null path uses the
        // identity hash.
        return path != null ? path.hashCode() : super.hashCode();
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    // Newest first; the difference is clamped to the int range.
    @Override
    public int compareTo(MediaFile o) {
        // If a was added at 100 and b at 40, a.compareTo(b) is 40 - 100 = -60, so a sorts first.
        // The long difference is limited to Integer.MAX_VALUE in either direction before the int
        // cast, so a huge gap cannot wrap and flip the sign.
        long time = o.getAddDate() - getAddDate();
        if (time > Integer.MAX_VALUE) {
            time = Integer.MAX_VALUE;
        } else if (time < -Integer.MAX_VALUE) {
            time = -Integer.MAX_VALUE;
        }
        return (int) time;
    }

    @Override
    public String toString() {
        // String fields are quoted in the output; numeric and boolean fields are not.
        return "AlbumFile{" +
                "mPath='" + path + '\'' +
                ", mBucketName='" + bucketName + '\'' +
                ", mMimeType='" + mimeType + '\'' +
                ", mAddDate=" + addDate +
                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mSize=" + size +
                ", mDuration=" + duration +
                ", mThumbPath='" + thumbPath + '\'' +
                ", mMediaType=" + mediaType +
                ", isChecked=" + checked +
                ", isDisable=" + disabled +
                '}';
    }
}
