/*
 * Maps the qr_code_url field of the QR code response to qrCodeUrl.
 */
package com.dratavo.code.api

import com.google.gson.annotations.SerializedName

class QRCodeResponse(
    @SerializedName("qr_code_url")
    val qrCodeUrl: String
)
