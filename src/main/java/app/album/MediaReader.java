package app.album;

import java.util.List;

import media.album.MediaFolder;

/**
 * In the readers here, the first folder is the checked one and the rest come in no fixed order.
 */
public interface MediaReader {
    /**
    *@desc load local media files grouped by folder
    *@return folders, the first one holding all files
    */
    List<MediaFolder> loadAlbums();

}
