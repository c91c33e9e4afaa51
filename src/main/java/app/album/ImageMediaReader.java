/*
 * Reads image rows from the external media store and groups them into folders keyed by bucket
 * display name. loadAlbums makes a checked "all images" folder and lets scanMediaFile fill it and
 * a name-to-folder map. It then sorts each folder's files and returns the all folder first.
 * scanMediaFile takes the map and the all folder from its caller, so another reader can add into
 * the same structures.
 */
package app.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.example.qiwan.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppContextHolder;
import media.album.MediaFile;
import media.album.MediaFolder;

public class ImageMediaReader implements MediaReader {

    /**
     * scanMediaFile reads each value by position, so index 0 must stay the path and index 6 the
     * size.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,// 0
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,// 1
            MediaStore.MediaColumns.MIME_TYPE,// 2
            MediaStore.MediaColumns.DATE_ADDED,// 3
            MediaStore.Images.ImageColumns.LATITUDE,// 4
            MediaStore.Images.ImageColumns.LONGITUDE,// 5
            MediaStore.MediaColumns.SIZE};// 6

    @Override
    public List<MediaFolder> loadAlbums() {

        // outer map save folder by folder name
        Map<String, MediaFolder> folderInfo = new HashMap<>();

        // first item of result files represent all folder
        MediaFolder allFolder = new MediaFolder();
        allFolder.setChecked(true);
        Context context= AppContextHolder.getContext();
        allFolder.setName(context.getString(R.string.album_all_images));

        // scan image files from device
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


    /**
     * Each row becomes one MediaFile that is added to both allFolder and its bucket's folder, so
     * the two lists share the same instances. A null cursor leaves both inputs untouched.
     */
    public void scanMediaFile(Map<String, MediaFolder> folderInfo, MediaFolder allFolder) {
        ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,null, null, null);
        if (cursor == null) {
            Log.d("ImageMediaReader","scanMediaFile: cursor == null" + (cursor==null));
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
            MediaFile file = new MediaFile();
            // 1: image
            file.setMediaType(1);
            file.setPath(path);
            file.setBucketName(folderName);
            file.setMimeType(mimeType);
            file.setAddDate(addDate);
            file.setLongitude(longitude);
            file.setLatitude(latitude);
            file.setSize(size);

            // add to first folder, that is all images folder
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

}
