package com.dratavo.code.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Patterns
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody
import timber.log.Timber

object Util {

    fun isPhoneNumberValid(phone: String): Boolean = Patterns.PHONE.matcher(phone).matches()

    /**
     * Stores the bitmap in the shared images collection so another app can read it.
     */
    fun getImageUri(context: Context, bitmap: Bitmap): Uri {
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap,
            "result_${System.currentTimeMillis()}", null)
        return Uri.parse(path)
    }

    /**
     * "host:3990/path" becomes "http://host:3990/path"; port 443 or no port gets "https://". A URL
     * that already has a scheme is returned unchanged.
     */
    fun prependProtocolBasedOnPortNumber(url: String): String {
        if (url.contains("://")) {
            return url
        }
        val port = Regex("^[^/]*:(\\d+)").find(url)?.groupValues?.get(1)
        return if (port == null || port == "443") "https://$url" else "http://$url"
    }

    fun saveFile(body: ResponseBody, path: String): Boolean {
        return try {
            body.byteStream().use { input ->
                File(path).outputStream().use { output -> input.copyTo(output) }
            }
            true
        } catch (e: IOException) {
            Timber.e(e)
            false
        }
    }
}
