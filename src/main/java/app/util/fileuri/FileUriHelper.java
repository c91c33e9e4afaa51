package app.util.fileuri;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import app.global.AlbumAppGlobals;

public class FileUriHelper {
	public static Uri getFileUri(File file) {
		return Uri.fromFile(file);
	}

	public static Uri getUri(File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getProviderUri(file) : getFileUri(file);
	}

	public static Uri getProviderUri(File file) {
		String authority = AlbumAppGlobals.getContext().getApplicationInfo().packageName + ".com.blankj.utilcode.util.Utils.FileProvider4UtilCode";
		Log.d("getFormFile", "authority: " + authority);
		return FileProvider.getUriForFile(AlbumAppGlobals.getContext(), authority, file);
	}
}
