package albumfolder;

/**
 * Hears the album folder list open or close.
 */
public interface FolderToggleListener {
    void onToggle();
}
