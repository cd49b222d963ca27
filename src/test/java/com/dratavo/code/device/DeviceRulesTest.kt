/*
 * Checks rules that the device jobs rely on without running whole flows: which activation screen a
 * QR text opens or whether it is refused, that an empty or unknown optic number is not activated,
 * that firmware sends report -1 on a lost connection, and that reads of cut-off camera data end in
 * EOFException. Each test starts, like DeviceJobsTest, from phoneOnRouterWifi and uses the same
 * open, started and waitFor helpers.
 */
package com.dratavo.code.device

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.hair.socket.CommandInfo
import com.dratavo.sdk.hair.socket.JStreamHeader
import com.dratavo.stub.DeviceServer
import com.dratavo.ti.sdk.android.ClientSocket
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The rules the device jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class DeviceRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = phoneOnRouterWifi()

    @Test
    fun qrTextPicksTheCmaOrCndpActivationOrIsRejected() {
        val scanner = open<QrScannerActivity>(Intent(app, QrScannerActivity::class.java))
        // Feeds decoded text to the scanner as if a QR code had been seen.
        fun scan(text: String) = scanner.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))

        // A CMA serial number opens the CMA activation screen.
        scan("SN:CMA0007,ON:,BTID:CMA_HAIR_07")
        scanner.started(CmaDeviceActivationActivity::class.java)
        scan("SN:CDP2100009,ON:FD210009,SSID:CDP_FD210009") // the serial number decides CDP over the F optic number
        val cdp = open<CndpDeviceActivationActivity>(scanner.started(CndpDeviceActivationActivity::class.java))
        assertTrue(cdp.findViewById<RadioButton>(R.id.btnCdp).isChecked)
        // This text is refused: a toast is shown and no screen starts.
        scan("SN:CND2100009,ON:FD210009")
        assertEquals(app.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(scanner).nextStartedActivity)
    }

    @Test
    fun anEmptyOrUnknownOpticNumberIsNotActivated() {
        val activation = open<CndpDeviceActivationActivity>(Intent(app, CndpDeviceActivationActivity::class.java))
        // With the field empty, submit only shows a toast and no agreement dialog.
        activation.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.enter_optic_number), ShadowToast.getTextOfLatestToast())

        activation.findViewById<EditText>(R.id.txtOpticNumber).setText("FD999999") // no calibration on the server
        activation.findViewById<Button>(R.id.btnSubmit).performClick()
        val agreement = ShadowDialog.getLatestDialog()
        agreement.findViewById<CheckBox>(R.id.chkAgree).performClick()
        agreement.findViewById<Button>(R.id.btnSubmit).performClick()
        // An unknown optic number ends in a LottieDialog that reports failure, and nothing is
        // selected.
        waitFor { ShadowDialog.getLatestDialog() is LottieDialog }
        assertEquals(app.getString(R.string.activation_failed),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text.toString())
        assertTrue(!SharedPref.hasDeviceSelection())
    }

    @Test
    fun firmwareSendsOnALostConnectionReportFailure() {
        // Connects to DeviceServer; it must succeed before the disconnect means anything.
        assertTrue(ClientSocket.connectServer(app)) // the camera on the desk
        ClientSocket.disconnect() // the connection is gone before the transfer
        // After the disconnect, both send calls return -1 instead of throwing.
        assertEquals(-1, ClientSocket.sendCommandPrepareToTransferControl(ByteArray(16), 512, 0))
        assertEquals(-1, ClientSocket.sendCommandTransferControl(ByteArray(512), 512, 0))
    }

    @Test
    fun aReplyOrStreamHeaderCutOffByTheCameraEndsTheReadAtTheEndOfTheStream() {
        // The read runs on a daemon thread with a five-second limit, so a read that blocks fails
        // the test instead of hanging the run. A read that returns normally yields null and fails
        // the check too.
        fun endsAtEof(bytes: ByteArray, read: (DataInputStream) -> Unit) {
            val ended = CompletableFuture<Throwable?>()
            Thread { ended.complete(runCatching { read(DataInputStream(ByteArrayInputStream(bytes))) }.exceptionOrNull()) }
                .apply { isDaemon = true }.start()
            assertTrue(ended.get(5, TimeUnit.SECONDS) is EOFException)
        }
        // the camera closes the connection before the reply's signature, within a header, and before a 640x480 header
        endsAtEof(byteArrayOf(9, 1, 2, 3, 0x13, 7)) { CommandInfo().readDataBy(it) }
        // Headers cut off after 10 bytes and after 40 bytes must both end in EOFException.
        endsAtEof(ByteArray(10)) { JStreamHeader().readDataBy(it) }
        endsAtEof(ByteArray(40)) { JStreamHeader().readDataBy(it) }
    }
}
