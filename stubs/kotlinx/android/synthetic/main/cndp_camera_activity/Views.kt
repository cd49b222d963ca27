// Replaces the removed Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of
// layout cndp_camera_activity that the code uses, each looked up by id on the Activity showing the layout.
package kotlinx.android.synthetic.main.cndp_camera_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.cndpanalysis.CameraFocusView
import com.dratavo.ti.sdk.android.JStreamPlayer

/**
 * Unlike the plugin, which caches each view after its first lookup, every access to these
 * properties runs findViewById again.
 */
val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.jStreamPlayer: JStreamPlayer get() = findViewById(R.id.jStreamPlayer)
val Activity.cameraFocusView: CameraFocusView get() = findViewById(R.id.cameraFocusView)
val Activity.txtStep: TextView get() = findViewById(R.id.txtStep)
val Activity.txtInstruction: TextView get() = findViewById(R.id.txtInstruction)
val Activity.imgInstruction: ImageView get() = findViewById(R.id.imgInstruction)
val Activity.lottieInstruction: LottieAnimationView get() = findViewById(R.id.lottieInstruction)
val Activity.imgFirstCapture: ImageView get() = findViewById(R.id.imgFirstCapture)
val Activity.imgSecondCapture: ImageView get() = findViewById(R.id.imgSecondCapture)
val Activity.imgThirdCapture: ImageView get() = findViewById(R.id.imgThirdCapture)
val Activity.imgFourthCapture: ImageView get() = findViewById(R.id.imgFourthCapture)
val Activity.imgFifthCapture: ImageView get() = findViewById(R.id.imgFifthCapture)
val Activity.spaceSecondCapture: View get() = findViewById(R.id.spaceSecondCapture)
val Activity.spaceThirdCapture: View get() = findViewById(R.id.spaceThirdCapture)
val Activity.spaceFourthCapture: View get() = findViewById(R.id.spaceFourthCapture)
val Activity.spaceFifthCapture: View get() = findViewById(R.id.spaceFifthCapture)
val Activity.imgCountdown: ImageView get() = findViewById(R.id.imgCountdown)
val Activity.txtStepComplete: TextView get() = findViewById(R.id.txtStepComplete)
val Activity.lottieNextArrowDown: LottieAnimationView get() = findViewById(R.id.lottieNextArrowDown)
val Activity.btnSkip: Button get() = findViewById(R.id.btnSkip)
val Activity.btnRetake: Button get() = findViewById(R.id.btnRetake)
val Activity.btnNext: Button get() = findViewById(R.id.btnNext)
