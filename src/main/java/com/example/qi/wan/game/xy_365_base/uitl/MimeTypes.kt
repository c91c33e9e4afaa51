/*
 * Lookup table from file extension to MIME type, held as two-element rows.
 */
package com.example.qi.wan.game.xy_365_base.uitl

/**
 * File extensions (with the dot, lower case) and their MIME types, for StorageUtils.getMimeType.
 */
object MimeTypes {

    @JvmField
    val MIME_MapTable: Array<Array<String>> = arrayOf(
        arrayOf(".3gp", "video/3gpp"),
        arrayOf(".apk", "application/vnd.android.package-archive"),
        arrayOf(".avi", "video/x-msvideo"),
        arrayOf(".bmp", "image/bmp"),
        arrayOf(".doc", "application/msword"),
        arrayOf(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        arrayOf(".gif", "image/gif"),
        arrayOf(".htm", "text/html"),
        arrayOf(".html", "text/html"),
        arrayOf(".jpeg", "image/jpeg"),
        arrayOf(".jpg", "image/jpeg"),
        arrayOf(".json", "application/json"),
        arrayOf(".m4a", "audio/mp4"),
        arrayOf(".mov", "video/quicktime"),
        arrayOf(".mp3", "audio/mpeg"),
        arrayOf(".mp4", "video/mp4"),
        arrayOf(".mpeg", "video/mpeg"),
        arrayOf(".ogg", "audio/ogg"),
        arrayOf(".pdf", "application/pdf"),
        arrayOf(".png", "image/png"),
        arrayOf(".ppt", "application/vnd.ms-powerpoint"),
        arrayOf(".rar", "application/x-rar-compressed"),
        arrayOf(".txt", "text/plain"),
        arrayOf(".wav", "audio/x-wav"),
        arrayOf(".webm", "video/webm"),
        arrayOf(".webp", "image/webp"),
        arrayOf(".xls", "application/vnd.ms-excel"),
        arrayOf(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        arrayOf(".xml", "text/xml"),
        arrayOf(".zip", "application/zip"),
    )
}
