/*
 * Scans device QR codes with the camera and routes the user to the matching activation screen. A
 * ZXingScannerView with a square custom view finder is added to the content frame. The lifecycle
 * methods register this activity as the result handler and start the camera, then unregister it
 * and stop the camera. handleResult parses the text into a DeviceTable. CMA types open
 * CmaDeviceActivationActivity, the other CND/CDP types open CndpDeviceActivationActivity, and any
 * other type shows a toast before scanning resumes.
 */
package com.dratavo.code.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.google.zxing.Result

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

import timber.log.Timber

class QrScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    private lateinit var scannerView: ZXingScannerView

    override fun onInit() {
        /**
         * Override header
         */
        findViewById<View>(R.id.header).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_activation)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE

        /**
         * Setup toolbar
         */
        setupToolbar()

        /**
         * Setup scanner view
         */
        val scannerLayout = findViewById<ViewGroup>(R.id.content_frame)
        // Anonymous subclass, so the scanner draws CustomViewFinderView instead of the library's
        // default frame.
        scannerView = object : ZXingScannerView(this) {
            override fun createViewFinderView(context: Context): IViewFinder = CustomViewFinderView(context)
        }
        scannerLayout.addView(scannerView)

        /**
         * OnClickListener for buttons
         */
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // Close scanner view
            finish()
        }
        findViewById<Button>(R.id.btnManualInput).setOnClickListener {
            // Close scanner view and go to manual device activation
            val intent = Intent(this, CndpDeviceActivationActivity::class.java)
            startActivity(intent)
            // Finishing keeps the scanner out of the back stack, so Back from manual input does
            // not reopen the camera.
            finish()
        }
    }

    /**
     * The handler is set again on every resume because onStop clears it.
     */
    public override fun onResume() {
        super.onResume()
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this)
        // Start camera on resume
        scannerView.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        // Stop camera on pause
        scannerView.stopCamera()
    }

    override fun onStop() {
        super.onStop()
        // Without a handler, no scan result reaches this activity while it is stopped.
        scannerView.setResultHandler(null)
        scannerView.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        setResult(Activity.RESULT_OK, Intent())
        scannerView.stopCameraPreview()
        scannerView.stopCamera()
    }

    // Main process to handle the QR code String
    override fun handleResult(rawResult: Result) {
        // Create intent with QR code string and open activity
        val qrCodeString = rawResult.text
        Timber.d("rawResult=${rawResult}, qrCodeString=${qrCodeString}")
        val device = DeviceTable.fromQRCodeString(qrCodeString)
        // Only these six types lead to activation; any other parsed type, including an
        // unrecognised code, falls to the else branch.
        when (device.deviceType) {
            DeviceType.CMA, DeviceType.CMA_HAIR,
            DeviceType.CND, DeviceType.CDP,
            DeviceType.CND_HAIR, DeviceType.CDP_HAIR -> {
                // Proceed to device activation
                val intent = if (listOf(DeviceType.CMA, DeviceType.CMA_HAIR).contains(device.deviceType)) {
                    // CMA/CMA Hair Device
                    Intent(this, CmaDeviceActivationActivity::class.java)
                } else {
                    // CNDP/CNDP Hair Device
                    Intent(this, CndpDeviceActivationActivity::class.java)
                }
                // The raw QR text is passed on under EXTRA_QR_CODE_STRING, not the parsed
                // DeviceTable.
                intent.putExtra(EXTRA_QR_CODE_STRING, qrCodeString)
                startActivity(intent)

                // The camera is stopped before finishing so it is released as soon as the user is
                // routed away.
                scannerView.stopCamera()
                finish()
            }
            else -> {
                Toast.makeText(this, resources.getString(R.string.invalid_qr_code), Toast.LENGTH_LONG)
                        .show()

                // The scanner view pauses its preview after delivering a result, so
                // resumeCameraPreview is needed to scan again. The 2000 ms delay leaves time to
                // read the toast.
                Handler().postDelayed({
                    // Continue scanner after 2 sec
                    scannerView.resumeCameraPreview(this)
                }, 2000)
            }
        }
    }

    private fun setupToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The toolbar's up arrow closes the scanner just like Cancel; any other item goes to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Both constructors call init, so the view finder is square and the paint is set up however
     * the view is inflated.
     */
    private class CustomViewFinderView : ViewFinderView {
        companion object {
            const val TEXT_SIZE_SP = 20
        }

        constructor(context: Context) : super(context) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            init()
        }

        val paint = Paint()

        private fun init() {
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            // Converts the sp size to pixels using the display's scaled density; for example, 20
            // sp at a scaled density of 2.0 gives 40 px.
            val textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP.toFloat(), resources
                    .displayMetrics)
            paint.textSize = textPixelSize

            setSquareViewFinder(true)
        }

        public override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
        }

        private fun drawTradeMark(canvas: Canvas) {
            val framingRect = framingRect

            val tradeMarkTop: Float
            val tradeMarkLeft: Float
            if (framingRect != null) {
                tradeMarkTop = framingRect.bottom + paint.textSize + 10
                tradeMarkLeft = framingRect.left.toFloat()
            } else {
                tradeMarkTop = 10f
                tradeMarkLeft = canvas.height - paint.textSize - 10
            }
            val message = resources.getString(R.string.scan_qr_code)
            canvas.drawText(message, tradeMarkLeft, tradeMarkTop, paint)
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.qr_scanner_activity
    }

    companion object {
        /**
         * Intent extra key that the activation activities read to get the scanned text.
         */
        const val EXTRA_QR_CODE_STRING = "EXTRA_QR_CODE_STRING"
    }
}
