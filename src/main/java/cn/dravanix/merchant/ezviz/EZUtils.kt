/*
 * Writes what the Ezviz player produces to storage. A captured Bitmap becomes a JPEG file at a
 * given path. A finished recording is copied into the app-named DCIM folder and passed to the
 * media scanner so galleries list it.
 */
package cn.dravanix.merchant.ezviz

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import cn.dravanix.merchant.R
import java.io.File
import java.io.FileOutputStream

/** Saving of Ezviz player output: snapshots as JPEG files, local records into the app's album folder. */
object EZUtils {

    /** Throws when there is no picture or it cannot be written. */
    fun saveCapturePictrue(path: String, bitmap: Bitmap?) {
        checkNotNull(bitmap) { "no picture captured" }
        // Missing folders are created first, because FileOutputStream fails when the parent folder
        // is absent. The encoder is given quality 90 out of 100.
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use {
            check(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)) { "JPEG encoding failed" }
        }
    }

    /** Copies the video to DCIM/<app_name>/ (the snapshot folder) and has the media store scan it. */
    fun saveVideo2Album(context: Context, file: File) {
        val album = File(
            Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name)
        )
        // copyTo creates the album folder when needed, and overwrite replaces an earlier copy with
        // the same file name.
        val target = file.copyTo(File(album, file.name), overwrite = true)
        MediaScannerConnection.scanFile(context, arrayOf(target.path), arrayOf("video/mp4"), null)
    }
}
