/*
 * Integer error codes with matching message strings. Most codes fall in bands by the class named
 * in their suffix, such as 9000x for JHandsetConfiguration, 9001x for JStreamPlayer and 9014x for
 * CWCloudAnalysisAPI parameters. Each MESSAGE_ERROR_CODE_n text pairs with the code whose value is
 * n. The pairing is by name only, since nothing here links a code to its text, and several codes,
 * such as 90004, 90013 and 51000, have no message.
 */
package com.dratavo.sdk.hair;

public class ErrorCodes {
	/**
	 * JHandsetConfiguration band from 90000 to 90007, each code named for the check that failed.
	 */
	public static final int ERROR_CODE_NULL_CALLBACK_JHandsetConfiguration = 90000;
	public static final int ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration = 90001;
	public static final int ERROR_CODE_NULL_OPTICNUMBER_JHandsetConfiguration = 90002;
	public static final int ERROR_CODE_NOT_INIT_IMAGESET_JHandsetConfiguration = 90003;
	public static final int ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration = 90004;
	public static final int ERROR_CODE_NULL_CALLBACK_MODE_JHandsetConfiguration = 90005;
	public static final int ERROR_CODE_NULL_SSID_JHandsetConfiguration = 90006;
	public static final int ERROR_CODE_NULL_PASSWORD_JHandsetConfiguration = 90007;
		
	/**
	 * JStreamPlayer codes, in which 90012 is not assigned.
	 */
	public static final int ERROR_CODE_NULL_CALLBACK_JStreamPlayer = 90010;
	public static final int ERROR_CODE_NULL_SNAPSHOT_PATH_JStreamPlayer = 90011;
	public static final int ERROR_CODE_VALID_OPTICNUMBER_JStreamPlayer = 90013;
	
	/**
	 * These HTTP codes sit inside the same 90xxx range as the class bands, while 99999 and the
	 * 51xxx socket codes lie outside it.
	 */
	public static final int ERROR_CODE_HTTP_WIFI_SECURITY = 90400;
	public static final int ERROR_CODE_HTTP_INTERNAL_SERVER = 90500;
	public static final int ERROR_CODE_HTTP_NOT_EXIST_FILE = 90301;
	
	public static final int ERROR_CODE_HTTP_NETWORK = 99999;
	/**
	 * Socket codes use a separate 51xxx range, and only 51100 has a message.
	 */
	public static final int ERROR_CODE_SOCKET_FAIL_REQUEST_CONNECTION = 51000;
	public static final int ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION = 51100;
	
	/**
	 * Metadata checks for JStreamPlayer. Their messages state the value that triggers each one: 0
	 * for age and capture zone code, NONE for gender and skin colour.
	 */
	public static final int ERROR_CODE_INVALID_AGE_VALUE_JStreamPlayer = 90101;
	public static final int ERROR_CODE_INVALID_GENDER_VALUE_JStreamPlayer = 90102;
	public static final int ERROR_CODE_INVALID_SKINCOLOR_VALUE_JStreamPlayer = 90103;
	public static final int ERROR_CODE_INVALID_CAPTUREZONECODE_VALUE_JStreamPlayer = 90104;

	/**
	 * Wi-Fi switching codes use 920xx, except ERROR_CODE_FAILED_SWITCING_AP_MODE, whose 90009 lies
	 * inside the JHandsetConfiguration band.
	 */
	public static final int ERROR_CODE_SWITCH_WIFI_NOT_RV_PRODUCT_JHandsetConfiguration = 92001;
	public static final int ERROR_CODE_SWITCH_WIFI_NEED_FREQUENCY_VALUE_JHandsetConfiguration = 92002;
	public static final int ERROR_CODE_NULL_CALLBACK_SWITCH_WIFI_FREQUENCY_JHandsetConfiguration = 92005;
	public static final int ERROR_CODE_FAILED_SWITCING_AP_MODE = 90009;
	public static final int ERROR_CODE_FAILED_SWITCHING_WIFI_FREQUENCY_JHandsetConfiguration = 92009;
	
	/**
	 * Sleep-time codes, whose limits of 300 and 1800 seconds appear only in the message texts and
	 * not as constants.
	 */
	public static final int ERROR_CODE_DOWN_MINIMUM_VALUE_OF_SLEEP_TIME_JStreamPlayer = 93001;
	public static final int ERROR_CODE_UP_MAXIMUM_VALUE_OF_SLEEP_TIME_JStreamPlayer = 93002;
	/**
	 * CWImageAnalysis uses 90020 to 90022, and the two CWCloudAnalysis codes below use 90040 and
	 * 90041.
	 */
	public static final int ERROR_CODE_NULL_CALLBACK_CWImageAnalysis = 90020;
	public static final int ERROR_CODE_NULL_CONTEXT_CWImageAnalysis = 90021;
	public static final int ERROR_CODE_NULL_INPUT_PATH_CWImageAnalysis = 90022;
	
	public static final int ERROR_CODE_NULL_mCWCloudAnalysisListener = 90040;
	public static final int ERROR_CODE_NULL_CONTEXT_CWCloudAnalysisAPI = 90041;
	
	/**
	 * Parameter checks for CWCloudAnalysisAPI, from 90141 to 90145. Their messages say null for
	 * the path and zero for the numeric fields.
	 */
	public static final int ERROR_CODE_inputCPGPath_PARAMETER_NOT_VALID_CWCloudAnalysisAPI = 90141;
	public static final int ERROR_CODE_latitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI = 90142;
	public static final int ERROR_CODE_longitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI = 90143;
	public static final int ERROR_CODE_batch_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI = 90144;
	public static final int ERROR_CODE_customer_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI = 90145;
	
	/**
	 * This code has six digits, so it differs from 90011 and from every band above.
	 */
	public static final int ERROR_CODE_NOT_RV_PRODUCT = 900011;

	/**
	 * A fixed tag string kept with the codes; it is not itself an error code.
	 */
	public static final String TAG_ERROR_CODE="SAMPLE_SDK";
	
	/*
	 * ERROR MESSAGES
	 * */
	public static final String MESSAGE_ERROR_CODE_90000 = "JHandsetConfiguration class needs ConfigCallbackListener listener, Please implement ConfigCallbackListener listener on your activity.";
	/**
	 * There is no lookup from code to message here, so a caller picks the message constant by
	 * name. A new code that needs text needs its own MESSAGE_ERROR_CODE_ constant with the same
	 * number.
	 */
	public static final String MESSAGE_ERROR_CODE_90001 = "JHandsetConfiguration class needs Context, Please implement Context.";
	public static final String MESSAGE_ERROR_CODE_90002 = "JHandsetConfiguration class needs the Optic number, Please implement Optic number.";
	public static final String MESSAGE_ERROR_CODE_90003 = "JHandsetConfiguration class requires initial operation of the camera settings.";
	public static final String MESSAGE_ERROR_CODE_90005 = "JHandsetConfiguration class needs JHandsetModeListener listener, Please implement JHandsetModeListener listener on your activity.";
	public static final String MESSAGE_ERROR_CODE_90006 = "JHandsetConfiguration class needs the SSID item, Please implement SSID.";
	public static final String MESSAGE_ERROR_CODE_90007 = "JHandsetConfiguration class needs the PASSWORD item, Please implement PASSWORD.";
	
	public static final String MESSAGE_ERROR_CODE_90010 = "JStreamPlayer class needs JStreamCallback listener, Please implement JStreamCallback listener on your activity.";
	public static final String MESSAGE_ERROR_CODE_90011 = "Need the file path to save the snapshot.";	
	
	/**
	 * This text names JStreamPlayer, though its code constant,
	 * ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION, does not.
	 */
	public static final String MESSAGE_ERROR_CODE_51100 = "JStreamPlayer is not connection with Device";

	public static final String MESSAGE_ERROR_CODE_90101 = "The meta data of the image requires an age value for analysis. The current age value is 0.";
	public static final String MESSAGE_ERROR_CODE_90102 = "The meta data of the image requires a gender value for analysis. The current gender value is NONE.";
	public static final String MESSAGE_ERROR_CODE_90103 = "The meta data of the image requires a skin color value for analysis. The current skin color value is NONE.";
	public static final String MESSAGE_ERROR_CODE_90104 = "The meta data of the image requires a capture zone code value for analysis. The current capture zone code value is 0.";

	public static final String MESSAGE_ERROR_CODE_92002 = "Frequency values are required to switch Wi-Fi frequencies.";
	public static final String MESSAGE_ERROR_CODE_92005 = "JHandsetConfiguration class needs mJHandsetSwitchWifiListener listener, Please implement mJHandsetSwitchWifiListener listener on your activity.";
	
	/**
	 * The only statement of the sleep-time range lives in these two texts, so changing the bounds
	 * elsewhere would leave them stale.
	 */
	public static final String MESSAGE_ERROR_CODE_93001 = "The minimum value of sleep time is 5 minutes (300 seconds).";
	public static final String MESSAGE_ERROR_CODE_93002 = "The maximum value of sleep time is 30 minutes (1800 seconds).";
	public static final String MESSAGE_ERROR_CODE_90020 = "CWImageAnalysis class needs CWImageAnalysisListener listener, Please implement CWImageAnalysisListener listener on your activity.";
	public static final String MESSAGE_ERROR_CODE_90021 = "CWImageAnalysis class needs Context, Please implement Context.";
	public static final String MESSAGE_ERROR_CODE_90022 = "CWImageAnalysis class requires input path information. Please check for null or empty.";
	
	public static final String MESSAGE_ERROR_CODE_90040 = "CWCloudAnalysisAPI class needs mCWCloudAnalysisListener listener, Please implement mCWCloudAnalysisListener listener on your activity.";
	public static final String MESSAGE_ERROR_CODE_90041 = "CWCloudAnalysisAPI class needs Context, Please implement Context.";

	/**
	 * These messages name each parameter as spelled in the matching code constant, such as
	 * inputCPGPath, batch_id and customer_id.
	 */
	public static final String MESSAGE_ERROR_CODE_90141 = "inputCPGPath parameter value is required. Current value is null";
	public static final String MESSAGE_ERROR_CODE_90142 = "latitude parameter value is required. Current value is zero(0)";
	public static final String MESSAGE_ERROR_CODE_90143 = "longitude parameter value is required. Current value is zero(0)";
	public static final String MESSAGE_ERROR_CODE_90144 = "batch_id parameter value is required. Current value is zero(0)";
	public static final String MESSAGE_ERROR_CODE_90145 = "customer_id parameter value is required. Current value is zero(0)";
}
