/*
 * Builds a shareable Uri for a file. On Android N and later it goes through a FileProvider whose
 * authority is the package name plus a fixed suffix. On older versions it returns a plain file
 * Uri.
 */
package app.util.fileuri;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import app.AppContextHolder;

public class FileUriHelper {
	public static Uri getFileUri(File file) {
		return Uri.fromFile(file);
	}

	public static Uri getUri(File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getProviderUri(file) : getFileUri(file);
	}

	public static Uri getProviderUri(File file) {
		String authority = AppContextHolder.getContext().getApplicationInfo().packageName + ".utilcode.fileprovider";
		Log.d("getFormFile", "authority: " + authority);
		// getUriForFile needs a provider declared with this authority and throws if the file lies
		// outside its configured paths.
		return FileProvider.getUriForFile(AppContextHolder.getContext(), authority, file);
	}
}
