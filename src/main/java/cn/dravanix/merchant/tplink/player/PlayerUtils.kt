/*
 * Helpers shared by the player screens: building timestamped media paths under the DCIM folder,
 * formatting durations and device times, dimming views, asking for runtime permissions through
 * XXPermissions, and copying or registering a recorded video with the system media store. The
 * permission helpers answer through a callback rather than a return value, so callers continue
 * inside that callback. generateFilePath creates an empty file first and leaves it to later code
 * to fill it. saveVideoToSystemAlbum builds its media-store row with getVideoContentValues and, on
 * scoped storage, streams the bytes in through copyFile.
 */
package cn.dravanix.merchant.tplink.player

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.dravanix.merchant.R
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jaltatia.smbcloudbizcommon.TPTransformUtil
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKCommonUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream

const val EXTRA_FISHEYE_CAPABILITY = "extra_fisheye_capability"

/**
 * Builds <external storage>/DCIM/<app_name>/<currentTimeMillis><postFix> and creates the folder
 * and an empty file before returning the path, so the caller gets a file that already exists. The
 * name depends only on the current millisecond, so two calls with the same postFix within one
 * millisecond return the same path.
 */
fun generateFilePath(postFix: String): String {
    val context = SMBCloudSDKContext.getContext()
    val fileDir: String = (Environment.getExternalStorageDirectory().absolutePath
            + File.separator + Environment.DIRECTORY_DCIM) + File.separator + context.getString(
        R.string.app_name
    )
    SMBCloudSDKCommonUtils.createDir(fileDir)
    val fileName: String = System.currentTimeMillis().toString() + postFix
    SMBCloudSDKCommonUtils.createFileIfNotExist(fileDir, fileName)
    return fileDir + File.separator + fileName
}

/**
 * Splits a count of seconds into zero-padded hours, minutes and seconds. For example, 3725 gives 1
 * hour (3725/3600), 2 minutes (125/60) and 5 seconds, so the result is "01:02:05". Hours do not
 * wrap at 24, and past 99 they take more than two digits.
 */
fun formatTimeToString(time: Long): String {
    val hour = (time / (60 * 60)).toInt()
    val minute = ((time % (60 * 60)) / 60).toInt()
    val second = (time % 60).toInt()
    return String.format("%02d:%02d:%02d", hour, minute, second)
}

/**
 * A null view is ignored. A disabled view is also dimmed to half alpha.
 */
fun isViewEnable(view: View?, enable: Boolean) {
    view?.let { it.isEnabled = enable }
    view?.let { it.alpha = if (enable) 1.0f else 0.5f }
}

/**
 * Calls back true at once when every permission in the check is already held. Otherwise it
 * requests the listed set and calls back true only if all of it was granted. A partial grant or a
 * denial shows a long toast and calls back false, and a permanent denial gets its own toast text.
 */
fun AppCompatActivity.requestStoragePermission(callback: (Boolean) -> Unit) {
    if (XXPermissions.isGranted(
            this,
            Permission.CAMERA,
            Permission.RECORD_AUDIO,
            Permission.ACCESS_FINE_LOCATION,
            Permission.WRITE_EXTERNAL_STORAGE,
            Permission.READ_EXTERNAL_STORAGE,
            Permission.MANAGE_EXTERNAL_STORAGE,
            Permission.READ_MEDIA_AUDIO,
            Permission.READ_MEDIA_IMAGES,
            Permission.READ_MEDIA_VIDEO
        )
    ) {
        callback(true)
    } else {
        XXPermissions.with(this)
            .permission(
                Permission.CAMERA,
                Permission.RECORD_AUDIO,
                Permission.ACCESS_FINE_LOCATION,
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.READ_MEDIA_AUDIO,
                Permission.READ_MEDIA_IMAGES,
                Permission.READ_MEDIA_VIDEO
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    LogUtils.d("onGranted $permissions")
                    if (!all) {
                        ToastUtils.showLong("获取部分权限成功，但部分权限未正常授予")
                        callback(false)
                        return
                    }
                    callback(true)
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    LogUtils.d("onDenied $permissions")
                    if (never) {
                        ToastUtils.showLong("被永久拒绝授权，请手动授予权限")
                    } else {
                        ToastUtils.showLong("获取权限失败")
                    }
                    callback(false)
                }
            })
    }
}

/**
 * Follows the same flow as requestStoragePermission, reduced to RECORD_AUDIO and without logging.
 */
fun Activity.requestAudioPermission(callback: (Boolean) -> Unit) {
    if (XXPermissions.isGranted(
            this,
            Permission.RECORD_AUDIO,
        )
    ) {
        callback(true)
    } else {
        XXPermissions.with(this)
            .permission(Permission.RECORD_AUDIO)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (!all) {
                        ToastUtils.showLong("获取部分权限成功，但部分权限未正常授予")
                        callback(false)
                        return
                    }
                    callback(true)
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        ToastUtils.showLong("被永久拒绝授权，请手动授予权限")
                    } else {
                        ToastUtils.showLong("获取权限失败")
                    }
                    callback(false)
                }
            })
    }
}

/**
 * Formats a UTC timestamp through TPTransformUtil with a pattern that includes the day-of-week
 * field E, then replaces every 周 in the result with 星期.
 */
fun getTimeStringFromUTCLong(playTime: Long): String {
    val dateFormat = TPTransformUtil.getSimpleDateFormatInGMT8("yyyy-MM-dd E HH:mm:ss")
    var timeString = TPTransformUtil.getTimeStringFromUTCLong(dateFormat, playTime)
    timeString = timeString.replace("周", "星期")
    return timeString
}

/**
 * Streams the file at oldPath into out in 1444-byte chunks and returns true once all bytes are
 * written. The input stream is closed in every case, but out is closed here only after a
 * successful copy. A missing file is only logged and any exception is caught and printed; both
 * cases return false.
 */
fun copyFile(oldPath: String, out: OutputStream): Boolean {
    try {
        val oldFile = File(oldPath)
        if (oldFile.exists()) {
            val inStream = FileInputStream(oldPath)
            try {
                val buffer = ByteArray(1444)
                var byteRead: Int
                while (inStream.read(buffer).also { byteRead = it } != -1) {
                    out.write(buffer, 0, byteRead)
                }
            } finally {
                inStream.close()
            }
            out.close()
            return true
        } else {
            val errMsg = String.format("文件(%s)不存在。", oldPath)
            LogUtils.w(errMsg)
        }
    } catch (e: Exception) {
        LogUtils.e("复制单个文件操作出错")
        e.printStackTrace()
    }
    return false
}

/**
 * Fills the media-store row for a video: the file name as title and display name, the fixed MIME
 * type video/mp4, timeMillis for the taken, modified and added columns, the absolute path in DATA
 * and the current length. File.length() gives 0 for a file that does not exist.
 */
fun getVideoContentValues(file: File, timeMillis: Long): ContentValues {
    val values = ContentValues()
    values.put(MediaStore.Video.Media.TITLE, file.name)
    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
    values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis)
    values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeMillis)
    values.put(MediaStore.MediaColumns.DATE_ADDED, timeMillis)
    values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
    values.put(MediaStore.MediaColumns.SIZE, file.length())
    return values
}

/**
 * A null videoFile or a null uri on API 29+ throws inside the try, so the result is false. On API
 * 29+ a failed copy also gives false, and the inserted entry is deleted again.
 */
fun saveVideoToSystemAlbum(videoFile: String?, context: Context): Boolean {
    try {
        val resolver = context.contentResolver

        val contentValues = getVideoContentValues(File(videoFile), System.currentTimeMillis())
        LogUtils.i("saveVideoToSystemAlbum $contentValues")
        // When the scoped-storage branch below is skipped, this insert only registers a row whose
        // DATA column points at the file already on disk; no bytes are copied.
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        // On scoped storage the file content has to be written through the inserted uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.Q) {
            var copied = false
            try {
                val outputStream = context.contentResolver.openOutputStream(uri!!)!!
                // use closes the stream even when copyFile throws; copyFile also closes it itself
                // after a successful copy.
                copied = outputStream.use { copyFile(videoFile!!, it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (!copied) {
                resolver.delete(uri!!, null, null)
                return false
            }
        }

        // The broadcast and the scan run after both branches, so the gallery indexes the new video
        // either way.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        MediaScannerConnection.scanFile(
            context,
            arrayOf(videoFile!!),
            null,
            null
        )
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
