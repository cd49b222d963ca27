package com.dratavo.code.settings

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import java.io.File
import java.io.IOException
import timber.log.Timber

class DebugActivity : BaseActivity() {
    override fun onGetContentViewResource(): Int {
        return R.layout.debug_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.settings)
        setOnClickListeners()

    }

    private fun setOnClickListeners() {
        findViewById<Button>(R.id.btnEmailLog).setOnClickListener {
            sendLogcatMail()
        }
    }

    fun sendLogcatMail() {
        val receiver="logs@mail.example"
        val context: Context = this
        val absolutePath = getAbsoluteDir(context).absolutePath
        val outputFile = File(absolutePath, "/logcat.txt")
        // An existing log file is deleted and recreated, so the attachment never carries output
        // from an earlier export.
        if (!outputFile.exists()) {
            outputFile.createNewFile()
        } else {
            outputFile.delete()
            outputFile.createNewFile()
        }
        Timber.d("outputFile:${outputFile.absolutePath}")
        try {
            // logcat -d -f dumps the log output to this file and exits; the mail waits for it. If the
            // process fails to start, the error is only printed and the mail is still composed.
            Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-f", outputFile.absolutePath)).waitFor()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "vnd.android.cursor.dir/email"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(receiver));
        // Lets the app picked in the chooser read the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        emailIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context, "com.dratavo.home.myhair.fileprovider", outputFile)
        )
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logcat File")
        startActivity(Intent.createChooser(emailIntent, "Send email..."))
    }

    /**
     * A null or empty type both resolve to the root external files directory.
     */
    fun getAbsoluteDir(ctx: Context, type: String? = null): File {
        var dirPath: String? = ""
        dirPath = if (type != null && type != "") {
            ctx.getExternalFilesDir(type)!!.absolutePath
        } else {
            ctx.getExternalFilesDir(null)!!.absolutePath
        }
        // Strip the app-specific part so the path points at the storage root
        return File(dirPath.replace("Android/data/com.dratavo.home.myhair${File.separator}files${File.separator}", ""))
    }
}
