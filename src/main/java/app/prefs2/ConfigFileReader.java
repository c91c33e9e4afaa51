package app.prefs2;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a small text file below the external storage root.
 */
public final class ConfigFileReader {

    private ConfigFileReader() {
    }

    /** The file's text, or null when it is missing or unreadable. */
    public static String read(String relativePath) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
