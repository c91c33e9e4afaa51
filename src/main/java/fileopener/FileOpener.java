/*
 * Builds a view intent for a file from its extension's MIME type and lets the receiving app read
 * the file's URI; when no app can take the intent, a limited toast says so instead of throwing.
 */
package fileopener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.example.qi.wan.game.xy_365_base.uitl.ToastUtil;
import com.example.qiwan.sdk.R;

import java.io.File;
import java.util.Locale;

import app.AppContextHolder;
import app.util.fileuri.FileUriHelper;

/**
 * Opens a saved file in whichever app handles its type.
 */
public class FileOpener {

    public static void open(File file) {
        Context context = AppContextHolder.getContext();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, lower-cased with ROOT so the locale cannot
        // change it: "Report.PDF" gives "pdf"; a name with no dot gives an empty extension.
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriHelper.getUri(file), mimeType == null ? "*/*" : mimeType);
        // NEW_TASK lets startActivity run from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastLimited(context, context.getString(R.string.no_that_app));
        }
    }
}
