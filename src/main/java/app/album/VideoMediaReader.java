/*
 * Reads video rows from the external media store, including duration, and groups them into an
 * all-videos folder plus one folder per bucket name, in the same way as the image reader. An
 * optional VideoCollection, set through setFilter before loading, can mark matching videos
 * disabled or drop them. Because scanMediaFile takes its map and all folder from the caller, a
 * combined reader can feed both scanners into one result.
 */
package app.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.example.qiwan.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppContextHolder;
import media.album.Filter;
import media.album.MediaCollection;
import media.album.MediaFile;
import media.album.MediaFolder;
import media.album.VideoCollection;

public class VideoMediaReader implements MediaReader {

    /**
     * These columns are read by position in scanMediaFile; DURATION at index 7 is the one column
     * the image projection lacks.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.VideoColumns.LATITUDE,
            MediaStore.Video.VideoColumns.LONGITUDE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION};

    /**
     * Stays null unless setFilter was called, and while it is null no row is marked or dropped.
     */
    public VideoCollection collection;

    @Override
    public List<MediaFolder> loadAlbums() {

        // outer map save folder by folder name
        Map<String, MediaFolder> folderInfo = new HashMap<>();

        // first item of result files represent all folder
        MediaFolder allFolder = new MediaFolder();
        allFolder.setChecked(true);
        Context context= AppContextHolder.getContext();
        allFolder.setName(context.getString(R.string.album_all_videos));

        // scan video files from device
        scanMediaFile(folderInfo, allFolder);

        ArrayList<MediaFolder> folders = new ArrayList<>();
        // sort files
        Collections.sort(allFolder.getFiles());
        folders.add(allFolder);

        // collect other folders
        for (Map.Entry<String, MediaFolder> stringMediaFolderEntry : folderInfo.entrySet()) {
            MediaFolder folder = stringMediaFolderEntry.getValue();
            Collections.sort(folder.getFiles());
            folders.add(folder);
        }
        return folders;
    }

    public void scanMediaFile(Map<String, MediaFolder> folderInfo, MediaFolder allFolder) {
        Context context= AppContextHolder.getContext();
        ContentResolver contentResolver =context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {

            String path=cursor.getString(0);
            String folderName=cursor.getString(1);
            String mimeType=cursor.getString(2);
            long addDate=cursor.getLong(3);
            float latitude=cursor.getFloat(4);
            float longitude=cursor.getFloat(5);
            long size=cursor.getLong(6);
            long duration=cursor.getLong(7);

            MediaFile file = new MediaFile();
            // 2: video
            file.setMediaType(2);
            file.setPath(path);
            file.setBucketName(folderName);
            file.setMimeType(mimeType);
            file.setAddDate(addDate);
            file.setLongitude(longitude);
            file.setLatitude(latitude);
            file.setSize(size);
            file.setDuration(duration);

            // Each of the three filters is checked on its own, and a filter returning true from
            // accept marks the file disabled. If the collection is enabled, such files still
            // appear but disabled; if it is not, any single match drops the file. Example: with
            // enabled false, a size filter that accepts 5000000 while the others reject sets
            // ignore to true, and the file reaches no folder.
            boolean ignore = false;
            if (collection != null) {
                Filter<Long> sizeFilter = collection.getSizeFilter();
                boolean enabled = collection.isEnabled();

                if (sizeFilter != null && sizeFilter.accept(size)) {
                    if (!enabled) {
                        ignore = true;
                    }
                    file.setDisabled(true);
                }
                Filter<String > mimeFilter = collection.getNameFilter();
                if (mimeFilter != null && mimeFilter.accept(mimeType)) {
                    if (!enabled) {
                        ignore = true;
                    }
                    file.setDisabled(true);
                }

                Filter<Long> durationFilter = collection.getDurationFilter();
                if (durationFilter != null && durationFilter.accept(duration)) {
                    if (!enabled) {
                        ignore = true;
                    }
                    file.setDisabled(true);
                }
            }

            // The skip happens before both adds, so a dropped file is missing from the all folder
            // and from its bucket folder alike. A bucket whose files are all dropped is never
            // created.
            if (ignore) {
                continue;
            }


            // add to first folder, that is all videos folder
            allFolder.addFile(file);

            // add to special folder
            MediaFolder folder = folderInfo.get(folderName);
            if (folder != null) {
                folder.addFile(file);
            } else {
                folder = new MediaFolder();
                folder.setName(folderName);
                folder.addFile(file);
                folderInfo.put(folderName,folder);
            }
        }
        cursor.close();
    }

    /**
     * The cast throws ClassCastException for any MediaCollection that is not a VideoCollection.
     * Returning this lets the call be chained into loadAlbums.
     */
    public MediaReader setFilter(MediaCollection collection) {
        this.collection = (VideoCollection) collection;
        return this;
    }
}
