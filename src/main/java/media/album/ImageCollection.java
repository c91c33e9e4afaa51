package media.album;

public class ImageCollection extends MediaCollection {
    public ImageCollection() {
        this.mediaType = "image";
    }
}
