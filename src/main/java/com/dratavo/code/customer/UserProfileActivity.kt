/*
 * Shows an editable profile form for the customer held in SharedData, plus a second panel for
 * changing the password, and sends changes through the Dratavo login and CRM SDKs. Edits are
 * collected in a private copy of the customer. SharedData.customer and the local database are
 * overwritten only from the CRM response after a successful update, and the activity then finishes
 * with RESULT_OK. The birth year comes back from BirthYearActivity through an Activity Result
 * launcher, while a new profile picture comes through onActivityResult and is saved as a PNG file.
 * SDK callbacks switch to the UI thread for every dialog and view change.
 */
package com.dratavo.code.customer

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.BirthYearActivity
import com.dratavo.code.customui.DatePickerFragment
import com.dratavo.code.customui.PrivacyPolicyActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.Constants
import com.dratavo.code.models.GenderType
import com.dratavo.code.utils.DateTimeUtil
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CustomerInfo
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.ResponseCallback
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.threeten.bp.LocalDateTime
import timber.log.Timber

class UserProfileActivity: BaseActivity() {

    // Cachecd data
    private val customer: CustomerTable = SharedData.customer.copy()

    // API
    private lateinit var dratavoLogin: DratavoLoginAPI
    private lateinit var dratavoCrm: DratavoCRMAPI

    companion object {
        /**
         * Matched in onActivityResult to tell the gallery pick apart from other results.
         */
        const val REQUEST_CODE_SELECT_PROFILE_PICTURE = 1001
    }

    override fun onGetContentViewResource(): Int
            = R.layout.user_profile_activity

    /**
     * Fills the form and wires the listeners before the SDK clients are initialized. The clients
     * are only used from click handlers, so they are ready by the time any request is made.
     */
    override fun onInit() {

        //set_title
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.settings_profile)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE

        setupLayout()
        setupButtonListeners()

        dratavoLogin = DratavoLoginAPI.getInstance()
        dratavoLogin.initialize(applicationContext, 54, Constants.USER_TYPE, Constants.SERVER_TYPE, SharedPref.selectedLanguage)

        dratavoCrm = DratavoCRMAPI.getInstance()
        dratavoCrm.initialize(applicationContext, dratavoLoginApi.accountID, Constants.SERVER_TYPE, 54, Constants.USER_TYPE)
    }

    private fun setupButtonListeners() {
        // Opens any app that can pick an image; the chosen content URI arrives in onActivityResult
        // under REQUEST_CODE_SELECT_PROFILE_PICTURE.
        findViewById<ImageView>(R.id.imgEdit).setOnClickListener {
            Intent(Intent.ACTION_PICK).also {
                it.type = "image/*"
                startActivityForResult(it, REQUEST_CODE_SELECT_PROFILE_PICTURE)
            }
        }

        findViewById<Button>(R.id.btnUpdate).setOnClickListener {

            val selectedCountryCode = findViewById<CountryCodePicker>(R.id.spinCountryCode).selectedCountryCodeWithPlus
            val selectedLocalPhone = findViewById<EditText>(R.id.txtLocalPhone).text

            // Only the phone fields are required here; names, address and city may be empty and
            // are then sent as blank strings.
            if (selectedCountryCode.isNotEmpty() && selectedLocalPhone.isNotEmpty()) {
                updateCustomerData()
            } else {
                Toast.makeText(this, R.string.fields_cant_be_empty_msg, Toast.LENGTH_LONG).show()
            }
        }

        findViewById<Button>(R.id.btnChangePassword).setOnClickListener { showChangePasswordLayout() }
        findViewById<RadioButton>(R.id.btnMale).setOnClickListener {
            // These clicks set gender on the copy at once, but updateCustomerData derives gender
            // again from whether the female button is checked, so the button state is what gets
            // saved.
            customer.gender = GenderType.MALE.cloudId
        }
        findViewById<RadioButton>(R.id.btnFemale).setOnClickListener {
            customer.gender = GenderType.FEMALE.cloudId
        }

        // startActivityForResult that returns year of birth
        val txtBirthYear = findViewById<TextView>(R.id.txtBirthYear)
        txtBirthYear.setOnClickListener {
            showBirthYearActivityForResult()
        }
        findViewById<TextView>(R.id.txtPrivacyPolicy).setOnClickListener {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
        findViewById<Button>(R.id.btnCancelChangePass).setOnClickListener { showProfileLayout() }
        // Saving requires all three fields to be non-empty and the new and confirmation passwords
        // to match exactly. Either error is shown on the confirmation field, and no request is
        // sent.
        findViewById<Button>(R.id.btnSaveChangePass).setOnClickListener {
            val current = findViewById<EditText>(R.id.txtCurrentPasswordChangePass).text.toString()
            val new = findViewById<EditText>(R.id.txtNewPasswordChangePass).text.toString()
            val confirm = findViewById<EditText>(R.id.txtConfirmPasswordChangePass).text.toString()
            if (current.isNotEmpty() && new.isNotEmpty() && confirm.isNotEmpty()) {
                if (new != confirm) {
                    findViewById<TextInputLayout>(R.id.layoutConfirmPasswordChangePass).error = getString(R.string.passwords_dont_match_msg)
                } else {
                    changePassword(current, new)
                }
            } else {
                findViewById<TextInputLayout>(R.id.layoutConfirmPasswordChangePass).setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textSecondary)));
                findViewById<TextInputLayout>(R.id.layoutConfirmPasswordChangePass).error = getString(R.string.fields_cant_be_empty_msg)
            }
        }

        // The update button follows the privacy checkbox, so a save is only possible while the
        // policy is ticked.
        findViewById<AppCompatCheckBox>(R.id.chkPrivacyPolicy).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btnUpdate).isEnabled = isChecked
        }
    }

    // Contains intent data for result activity
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult())
    { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data

            Timber.d("birth_year = ${data?.getStringExtra("birth_year")}")
            // Only a RESULT_OK reply changes anything. A missing extra clears the staged birth
            // date, and the label falls back to the placeholder text. The stored value is a bare
            // year such as "1990", which updateCustomerData later widens to a full date.
            customer.birthDate = data?.getStringExtra("birth_year") ?: ""

            findViewById<TextView>(R.id.txtBirthYear).text = data?.getStringExtra("birth_year") ?: getString(R.string.birth_year)
        }
    }

    /**
     * Seeds the picker with the year from SharedData rather than from the working copy; the reply
     * is handled by resultLauncher.
     */
    fun showBirthYearActivityForResult() {
        val intent = Intent(this, BirthYearActivity::class.java)
        intent.putExtra("birth_year", SharedData.customer.birthYear)
        resultLauncher.launch(intent)
    }


    /**
     * The two panels are toggled as a pair so that exactly one of them is visible.
     */
    private fun showChangePasswordLayout() {
        findViewById<View>(R.id.layoutChangePassword).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.layoutUserProfile).visibility = View.GONE
    }

    private fun showProfileLayout() {
        findViewById<View>(R.id.layoutChangePassword).visibility = View.GONE
        findViewById<ScrollView>(R.id.layoutUserProfile).visibility = View.VISIBLE
    }

    /**
     * Reads SharedData.customer directly; at this point it matches the working copy, because
     * nothing has been edited yet.
     */
    private fun setupLayout() {
        val imagePath = SharedData.customer.profileImagePath
        val imageProfile: CircleImageView = findViewById(R.id.imgProfile)
        displayImage(imagePath, imageProfile)
        findViewById<TextView>(R.id.txtEmail).text = SharedData.customer.email
        // Names are shown only when the customer's flags mark them as set; otherwise the field is
        // left empty.
        findViewById<EditText>(R.id.txtFirstName).setText(if (SharedData.customer.isFirstNameSet) SharedData.customer.firstName else "")
        findViewById<EditText>(R.id.txtLastName).setText(if (SharedData.customer.isLastNameSet) SharedData.customer.lastName else "")
        findViewById<TextView>(R.id.txtBirthYear).text = if (SharedData.customer.birthYear.isEmpty()) getString(R.string.birth_year) else SharedData.customer.birthYear
        // Any gender other than male, including none, preselects the female button, and that
        // selection is what updateCustomerData saves.
        when (SharedData.customer.genderType) {
            GenderType.MALE -> findViewById<RadioButton>(R.id.btnMale).isChecked = true
            GenderType.FEMALE -> findViewById<RadioButton>(R.id.btnFemale).isChecked = true
            else -> findViewById<RadioButton>(R.id.btnFemale).isChecked = true
        }
        // The stored phone is split here into country code and local number, and it is joined
        // again as "+code local" on save.
        findViewById<CountryCodePicker>(R.id.spinCountryCode).setCountryForPhoneCode(SharedData.customer.countryCodeFromPhone)
        findViewById<EditText>(R.id.txtLocalPhone).setText(SharedData.customer.localNumberFromPhone)

        findViewById<EditText>(R.id.txtAddress).setText(SharedData.customer.address)
        findViewById<EditText>(R.id.txtCity).setText(SharedData.customer.city)
        // The country picker is driven by the state field. On save, both state and country are
        // written from this picker's name code, so the round trip keeps them equal.
        findViewById<CountryCodePicker>(R.id.spinCountry).setCountryForNameCode(SharedData.customer.state)
    }

    private fun showBirthDateDialog() {
        val listener = object : DatePickerFragment.Listener {
            override fun onDateSet(year: Int, month: Int, day: Int) {
                Timber.d("year=$year, month=$month, day=$day")
                // yyyy-MM-dd
                customer.birthDate = "$year-${String.format("%02d", month)}-${String.format("%02d", day)}"
                findViewById<TextView>(R.id.txtBirthYear).text = customer.birthYear
            }
        }
        val datePickerFragment = DatePickerFragment(customer.birthDate, listener)
        datePickerFragment.show(supportFragmentManager, "datePicker")
    }

    private fun displayImage(imagePath: String, imageView: ImageView) {
        Timber.d("imagePath=$imagePath")
        // If no file exists, nothing is loaded and the view keeps its layout image; this also
        // covers an empty path.
        if (!File(imagePath).exists()) return

        // Memory and disk caches are skipped so the file is always read fresh from disk.
        Glide.with(applicationContext)
            .load(imagePath)
            .apply(RequestOptions.skipMemoryCacheOf(true))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .into(imageView)
    }

    /**
     * On success the new password is stored in SharedPref, a success dialog is shown and the form
     * panel returns. Failures are routed to onError, so both error paths hide the loader and show
     * the same dialog.
     */
    private fun changePassword(oldPassword: String, newPassword: String) {
        Timber.d(" ")
        showLoadingDialog()
        dratavoLogin.requestChangePassword(object : ResponseCallback<Any>() {
            override fun onDidStart() {}

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                Timber.d("accountID=${dratavoLogin.accountID}")
                Timber.d("accountEmail=${dratavoLogin.accountEmail}")
                SharedPref.password = newPassword
                // SDK callbacks may arrive off the main thread, so dialog and view work is posted
                // with runOnUiThread.
                runOnUiThread {
                    hideLoadingDialog()
                    showSuccessDialog(getString(R.string.data_save_success))
                    showProfileLayout()
                }
            }

            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, oldPassword, newPassword)
    }

    /**
     * Copies every form field into the working copy, trimming text, then builds the CRM request.
     * setAge runs after the birth date and gender are staged and before age30IfUnset is read for
     * the request.
     */
    private fun updateCustomerData() {
        customer.firstName = findViewById<EditText>(R.id.txtFirstName).text.toString().trim()
        customer.lastName = findViewById<EditText>(R.id.txtLastName).text.toString().trim()

        val isFemale = findViewById<RadioButton>(R.id.btnFemale).isChecked
        val gender = if (isFemale) GenderType.FEMALE else GenderType.MALE
        customer.gender = gender.cloudId
        customer.setAge()

        val countryCode = findViewById<CountryCodePicker>(R.id.spinCountryCode).selectedCountryCodeWithPlus
        val phone = findViewById<EditText>(R.id.txtLocalPhone).text.toString().trim()
        // Example: picker "+82" and local "10 1234 5678" give the phone "+82 10 1234 5678".
        customer.phone = "$countryCode $phone"
        customer.address = findViewById<EditText>(R.id.txtAddress).text.toString().trim()
        customer.city = findViewById<EditText>(R.id.txtCity).text.toString().trim()
        customer.state = findViewById<CountryCodePicker>(R.id.spinCountry).selectedCountryNameCode
        customer.country = customer.state

        // A bare year is padded to January 1st, so "1990" becomes "1990-01-01". A longer value
        // such as "1990-05-17", or an empty one, is sent unchanged. Only the request gets the
        // padded form; the working copy keeps its value.
        val birthDate = if (customer.birthDate.length == 4) "${customer.birthDate}-01-01" else customer.birthDate
        Timber.d(
            """
                customer_id=${customer.crmId}
                customer_name=${customer.firstName}
                surname=${customer.lastName}
                gender=${customer.genderType.cloudId}
                birth=${customer.birthDate}
                age=${customer.age30IfUnset}
                ethnicity_id=${customer.ethnicityType.cloudId}
                skin_color_group=${customer.skinColorType.cloudId}
                email${customer.email}
                address${customer.address}
                city${customer.city}
                state${customer.state}
                country${customer.country}
            """.trimIndent()
        )
        // phone_country_code takes the picker's code without the plus sign, while phone carries
        // the plus-prefixed form built above.
        val customerInfo = RequestB2CCustomerInfo.builder()
            .customer_id(customer.crmId)
            .customer_name(customer.firstName)
            .surname(customer.lastName)
            .gender(customer.genderType.cloudId)
            .birthDate(birthDate)
            .phone_country_code(findViewById<CountryCodePicker>(R.id.spinCountryCode).selectedCountryCode)
            .age(customer.age30IfUnset)
            .ethnicity_id(customer.ethnicityType.cloudId)
            .skin_color_group_id(customer.skinColorType.cloudId)
            .email(customer.email)
            .phone(customer.phone)
            .address(customer.address)
            .city(customer.city)
            .state(customer.country)
            .notes("")
            .build()
        updateCustomerData(customerInfo)
    }

    /**
     * Sends the request and, on success, rebuilds the shared customer from the server's reply
     * rather than from the working copy, so stored data matches what the CRM returned.
     */
    private fun updateCustomerData(customerInfo: RequestB2CCustomerInfo) {
        showLoadingDialog()
        dratavoCrm.requestB2CUpdateCustomer(object : ResponseCallback<Any>() {
            override fun onDidStart() {}

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                // The success result is expected to be a CustomerInfo; the cast is not checked.
                val info = result as CustomerInfo
                Timber.d("customerInfo=$info")
                Timber.d(
                    """
                        customer_id=${info.customer_id!!}
                        name=${info.customer_name}
                        surname=${info.surname}
                        gender=${info.gender}
                        birth=${info.birth}
                        ethnicity=${info.ethnicity_id}
                        skin_color_group=${info.skin_color_group_id}
                        email=${info.email}
                        phone=${info.phone}
                        address=${info.address}
                        city=${info.city}
                        state=${info.state}
                        country=${info.country}
                        notes=${info.notes}
                        counselor_id=${info.counselor_id}
                        program_code_id=${info.program_code_id}
                        license_version_id=${info.license_version_id}
                    """.trimIndent()
                )
                // The reply carries no image path, so the locally chosen picture is copied over
                // from the working copy first.
                SharedData.customer.profileImagePath = customer.profileImagePath
                SharedData.customer.crmId = info.customer_id
                // Nullable text fields from the reply are stored as empty strings; gender,
                // ethnicity and skin colour are assigned as returned.
                SharedData.customer.firstName = info.customer_name ?: ""
                SharedData.customer.lastName = info.surname ?: ""
                SharedData.customer.gender = info.gender
                SharedData.customer.birthDate = info.birth ?: ""
                SharedData.customer.ethnicity = info.ethnicity_id
                SharedData.customer.skinColor = info.skin_color_group_id
                SharedData.customer.phone = info.phone ?: ""
                SharedData.customer.address = info.address ?: ""
                SharedData.customer.city = info.city ?: ""
                SharedData.customer.state = info.state ?: ""
                SharedData.customer.country = info.country ?: ""
                SharedData.customer.notes = info.notes ?: ""
                // The null-aware calls skip the database write if no database instance is
                // available; the in-memory SharedData update still stands.
                AppDatabase.getInstance()?.customerDao()?.update(SharedData.customer)
                runOnUiThread {
                    hideLoadingDialog()
                    showCustomerUpdateSuccessDialog(getString(R.string.data_save_success))
                }
            }

            // Failure and error share one handling path, which hides the loader and shows the
            // error dialog.
            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

        }, customerInfo)
    }

    private fun showCustomerUpdateSuccessDialog(message: String) {
        val lottieDialog = LottieDialog(this, message,true)
        // The result is set and the activity finishes only when the success dialog is dismissed,
        // so the caller sees RESULT_OK only after a successful save.
        lottieDialog.setOnDismissListener { _ ->
            lottieDialog.dismiss()
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
        lottieDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode=$requestCode, resultCode=$resultCode")
        // Only a successful reply carrying data for the picture request is handled; anything else
        // is ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SELECT_PROFILE_PICTURE) {
                // The stream is closed by use once the bitmap is decoded.
                val bitmap = contentResolver.openInputStream(data.data!!).use { BitmapFactory.decodeStream(it) }
                // The file name is built from the current local time, so each pick writes a new
                // file in the client image directory instead of overwriting the previous one.
                val imagePath = Constants.IMAGE_CLIENT_PATH + File.separator + DateTimeUtil.localDateTimeToDateStrNoSep(LocalDateTime.now())
                try {
                    // The quality argument has no effect for lossless PNG; a write failure is only
                    // logged.
                    FileOutputStream(imagePath).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                } catch (e: IOException) {
                    Timber.e(e)
                }

                // The path is staged even when writing failed; displayImage then finds no file and
                // leaves the current picture shown. The path reaches SharedData only after a
                // successful update.
                customer.profileImagePath = imagePath
                val imageProfile: CircleImageView = findViewById(R.id.imgProfile)
                displayImage(imagePath, imageProfile)
            }
        }
    }
}
