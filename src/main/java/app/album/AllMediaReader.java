/*
 * Builds one combined album list of device images and videos: a checked "all" folder first, then
 * one folder per bucket name. Both scanners write into the same map and the same first folder, so
 * an image bucket and a video bucket with equal names merge into one folder.
 */
package app.album;

import android.content.Context;

import com.example.qiwan.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppContextHolder;
import media.album.MediaFolder;

public class AllMediaReader implements MediaReader {
    @Override
    public List<MediaFolder> loadAlbums() {
        // outer map save folder by folder name
        Map<String, MediaFolder> folderInfo = new HashMap<>();

        // first item of result files represent all folder
        MediaFolder allFolder = new MediaFolder();
        allFolder.setChecked(true);
        Context context=AppContextHolder.getContext();
        allFolder.setName(context.getString(R.string.album_all_images_videos));

        ImageMediaReader imageMediaReader=new ImageMediaReader();
        imageMediaReader.scanMediaFile(folderInfo, allFolder);

        // No filter collection is set on this reader, so every video row is kept.
        VideoMediaReader videoMediaReader=new VideoMediaReader();
        videoMediaReader.scanMediaFile(folderInfo, allFolder);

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
}
