/*
 * Loads media folders off the main thread and hands them back on the main thread through a
 * callback. A single lazily created, synchronized instance serves every caller. loadFolders
 * launches in the caller's scope on Main, runs queryMedia on IO and awaits it, then passes the
 * folder list to the callback. If the work throws, the callback is not reached.
 */
package app.media

import android.util.Log
import app.album.AllMediaReader
import app.album.ImageMediaReader
import app.album.MediaReader
import app.album.VideoMediaReader
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import media.album.MediaCollection
import media.album.MediaFolder

class MediaLoader private constructor() {

    private val exceptionHandler = object:
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d("MediaLoader", exception.toString())
        }
    }

    companion object {
        private val instanceLazy: Lazy<MediaLoader> =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
                MediaLoader()
            }

        fun getInstance(): MediaLoader {
            return instanceLazy.value
        }
    }

    fun loadFolders(
        scope: CoroutineScope?,
        collection: MediaCollection?,
        res: (Collection<MediaFolder>) -> Unit
    ) {
        // A null scope makes the call a no-op, and the callback is never invoked.
        scope?.launch(
            context = Dispatchers.Main + exceptionHandler
        ) {
            val list = async(context = Dispatchers.IO) {
                queryMedia(collection)
            }.await().items
            res(list)
        }
    }

    /**
     * The body runs synchronously inside suspendCoroutine and resumes exactly once with the filled
     * holder; an exception from a reader is thrown to the awaiting coroutine instead.
     */
    private suspend fun queryMedia(collection: MediaCollection?): ItemHolder = suspendCoroutine { continuation ->
        val all = ItemHolder()
        // A null collection or an unknown media type falls back to reading all media; only the
        // video reader receives the collection as a filter.
        val mediaType = collection?.mediaType
        // 默认加载相册文件的方式
        val folderLoader: MediaReader =
            when (mediaType) {
                "all" -> AllMediaReader()
                "image" -> ImageMediaReader()
                "video" -> VideoMediaReader().setFilter(collection)
                else -> AllMediaReader()
            }

        val folders: MutableList<MediaFolder> = folderLoader.loadAlbums()

        //查询代入的选中文件
        val selectMediaFiles = collection?.items
        // Only the first folder gets check marks; an empty folder list has none to mark.
        val files = folders.firstOrNull()?.files ?: emptyList()
        // Marks each first-folder file that equals a selected item; with n selected items and m
        // files this makes n×m equality checks, and duplicates simply re-mark the same file.
        selectMediaFiles?.forEach { selectMediaFile ->
            files.forEach { fileMediaFile ->
                if (selectMediaFile == fileMediaFile) {
                    fileMediaFile.checked = true
                }
            }
        }
        all.items.addAll(folders)
        continuation.resume(all)
    }
}
