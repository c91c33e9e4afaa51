/*
 * Holds storage directory paths, resolved once when the object is first accessed, and maps a
 * file's extension to a MIME type through the MimeTypes lookup table.
 */
package com.example.qi.wan.game.xy_365_base.uitl

import android.os.Environment

import java.io.File

object StorageUtils {


    val storageRootPath = Environment.getExternalStorageDirectory().path

    val uploadPhotosPath = Environment.getExternalStorageDirectory().path + "/a_upload_photos/"

    val webCachePath = Environment.getExternalStorageDirectory().path + "/app_web_cache/"

    val cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        .path + "/Camera/"

    fun getMimeType(file: File): String {
        var type = "*/*"
        val fName: String = file.name
        val dotIndex = fName.lastIndexOf(".")
        if (dotIndex < 0) {
            return type
        }
        val end = fName.substring(dotIndex, fName.length).lowercase()
        if ("" == end) return type
        for (i in MimeTypes.MIME_MapTable.indices) {
            if (end == MimeTypes.MIME_MapTable[i][0]) {
                type = MimeTypes.MIME_MapTable[i][1]
                break
            }
        }
        return type
    }

}
