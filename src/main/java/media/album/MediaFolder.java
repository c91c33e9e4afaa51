package media.album;

/**
 * The name the album readers and screens use for an AlbumFolder.
 */
public class MediaFolder extends AlbumFolder {
}
