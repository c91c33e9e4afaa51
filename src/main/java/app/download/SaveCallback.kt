/*
 * Receives the saved file, or null when no file was written, or an error.
 */
package app.download

import java.io.File

interface SaveCallback {
    fun onSaved(file: File?)
    fun onError()
}
