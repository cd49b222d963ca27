/*
 * Keeps one shared configuration object for a handset and runs two kinds of work through it. The
 * first downloads a chain of files for an optic number, one request at a time: each completed
 * request is written under the app's files directory and then starts the next, until a "system"
 * file records the active optic number. The second checks a socket connection to the handset in
 * the background, then starts a task that joins an access point or switches Wi-Fi frequency;
 * results persist mode and credentials in preferences and are forwarded to listeners. The context,
 * the listeners, the optic number and the sequence index are shared mutable fields, so setContext
 * and the matching callback setter must be called before the start methods.
 */
package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dratavo.sdk.hair.CWFWTypeDefines;
import com.dratavo.sdk.hair.DratavoException;
import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.ConstantsFactory;
import com.dratavo.sdk.hair.helper.JLog;
import com.dratavo.sdk.hair.helper.PreferenceHandler;
import com.dratavo.sdk.hair.http.JDataAsyncTask;
import com.dratavo.sdk.hair.http.JHandsetModeListener;
import com.dratavo.sdk.hair.http.JHandsetModeTask;
import com.dratavo.sdk.hair.http.JHandsetSwitchWifiListener;
import com.dratavo.sdk.hair.http.JHandsetSwitchWifiTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Acts as the callback target for its own data, mode and Wi-Fi tasks, so task results arrive here
 * and are relayed to whichever listener the caller registered.
 */
public class JHandsetConfiguration implements JDataAsyncTask.JDataAsyncTaskCallback, ConstantsFactory, JHandsetModeTask.JHandsetModeTaskCallback, JHandsetSwitchWifiTask.JHandsetSwitchWifiTaskCallback {

    public JDataAsyncTask dataTask;
    public JHandsetModeTask modeTask;

    public String opticNumber = null;
    public Context context = null;
    public JHandsetConfigListener configListener = null;
    /**
     * Maps a step index in the download chain to the remote name requested at that step;
     * startCWFileDownLoader refills it from scratch on each run.
     */
    public HashMap<Integer, String> sequenceFiles = new HashMap<>();
    /**
     * Index of the download step in flight; -1 until a download has been started, and
     * onRequestCompleted switches on it to choose the local file name.
     */
    public int sequence = -1;
    public JHandsetModeListener modeListener = null;
    /**
     * Credentials kept from startSwitchConnectionWithHandset so that the mode task's success
     * callback can persist them later.
     */
    public String ssid = null;
    public String password = null;
    public JHandsetSwitchWifiTask switchWifiTask = null;
    public JHandsetSwitchWifiListener switchWifiListener = null;
    public int frequency = 0;
    public int frequencyMode = 0;
    public static final int WIFI_FREQUENCY_2GHZ = 0;
    public static final int WIFI_FREQUENCY_5GHZ = 1;
    public static final String SSID = "SSID";
    public static final String PASSWORD = "PASSWORD";

    /**
     * Holder idiom: the JVM creates the instance on first access to this class, so getInstance
     * needs no locking.
     */
    public static class SingletonHolder {
        public static final JHandsetConfiguration instance = new JHandsetConfiguration();
    }

    public static JHandsetConfiguration getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Upper-cases and trims the value before storing it in the field and the preference, so "fd12
     * " becomes "FD12". The preference write uses the current context field, so calling this
     * before setContext hands a null context to the preference store. A null argument throws on
     * toUpperCase.
     */
    public JHandsetConfiguration enterOpticNumber(String opticNumber) {
        this.opticNumber = opticNumber.toUpperCase().trim();
        PreferenceHandler.setStrPreferences(context, "PREF_OPTIC_NUMBER", this.opticNumber);
        return this;
    }

    public JHandsetConfiguration setContext(Context context) {
        this.context = context;
        return this;
    }

    public JHandsetConfiguration setConfigCallback(JHandsetConfigListener configListener) {
        this.configListener = configListener;
        return this;
    }

    public JHandsetConfiguration setModeCallback(JHandsetModeListener modeListener) {
        this.modeListener = modeListener;
        return this;
    }

    /**
     * Returns false without storing anything when no context is set; the stored int is later read
     * by getCurrentFWType, where 0 means TI and any other value RV.
     */
    public boolean setFWType(int handsetFWType) {
        try {
            checkContext(this.context);
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return false;
        }
        PreferenceHandler.setIntPreferences(context, "PREF_FW_TYPE", handsetFWType);
        return true;
    }

    /**
     * Starts one asynchronous request for the entry at the given index; the task reports back
     * through onRequestCompleted or onRequestError on this object.
     */
    public final void requestFiles(HashMap<Integer, String> sequenceFiles, int sequence) {
        dataTask = new JDataAsyncTask(context, this, sequenceFiles, sequence);
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the file's whole content with the message bytes in the platform default charset and
     * reports success as a boolean.
     */
    public final boolean writeFile(String fileName, String message) {
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                // An exception here is ignored; if the file still cannot be opened, the write
                // below fails and the method returns false.
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(message.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPreRequest() {
        if (configListener != null) {
            configListener.onPreRequest();
        }
    }

    @Override
    public void onCancelRequest() {
        if (configListener != null) {
            configListener.onCancelRequest();
        }
    }

    /**
     * Saves the response for the current step, then either starts the next step or finishes.
     * Example for "FD12": steps 0 to 3 are saved as FD12_s.cho, FD12_w.cho, FD12_set.cho and
     * FD12_m.cho before saveOpticNumber runs. For a number not starting with FD, the chain ends
     * after step 2. A failed save at any step stops the chain and reports a save error.
     */
    @Override
    public void onRequestCompleted(String html) {
        JLog.d("mSequence: " + sequence);
        boolean writeFile = false;
        // Local copy of the field, used to build every file name for this step.
        String opticNumber = this.opticNumber;
        switch (sequence) {
            case 0:
                writeFile = writeFile(opticNumber + "_s.cho", html);
                if (writeFile) {
                    sequence++;
                    requestFiles(sequenceFiles, sequence);
                } else {
                    if (configListener != null) {
                        configListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }
                break;
            case 1:
                writeFile = writeFile(opticNumber + "_w.cho", html);
                if (writeFile) {
                    sequence++;
                    requestFiles(sequenceFiles, sequence);
                } else {
                    if (configListener != null) {
                        configListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }
                break;
            case 2:
                writeFile = writeFile(opticNumber + "_set.cho", html);
                if (writeFile) {
                    // Step 3 exists only for FD numbers, matching the map built in
                    // startCWFileDownLoader.
                    if (isFdOpticNumber()) {
                        sequence++;
                        requestFiles(sequenceFiles, sequence);
                    } else {
                        saveOpticNumber();
                    }
                } else {
                    if (configListener != null) {
                        configListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }
                break;
            case 3:
                writeFile = writeFile(opticNumber + "_m.cho", html);
                if (writeFile) {
                    saveOpticNumber();
                } else {
                    if (configListener != null) {
                        configListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }
                break;
        }
    }

    /**
     * A request failure at step 2 does not stop the chain: the _set file is skipped and the flow
     * carries on as after a successful save. A failure at any other step is passed to the config
     * listener, and the chain stops there.
     */
    @Override
    public void onRequestError(int error) {
        if (sequence == 2) {
            if (isFdOpticNumber()) {
                sequence++;
                requestFiles(sequenceFiles, sequence);
            } else {
                saveOpticNumber();
            }
        } else {
            if (this.configListener != null) {
                this.configListener.onResponseError(error);
            }
        }
    }

    /**
     * Validates the config listener, the context and the optic number in that order; the first
     * missing one is logged and the method returns without starting anything. On success it resets
     * the step to 0 and rebuilds the request map, so a new run never reuses entries from an
     * earlier number.
     */
    public void startCWFileDownLoader() {
        try {
            if (configListener == null) {
                throw new DratavoException("JHandsetConfiguration class needs ConfigCallbackListener listener, Please implement ConfigCallbackListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_CALLBACK_JHandsetConfiguration);
            } else if (context == null) {
                throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
            } else if (opticNumber == null) {
                throw new DratavoException("JHandsetConfiguration class needs the Optic number, Please implement Optic number.", ErrorCodes.ERROR_CODE_NULL_OPTICNUMBER_JHandsetConfiguration);
            }
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        sequence = 0;
        sequenceFiles.clear();
        sequenceFiles.put(0, opticNumber);
        sequenceFiles.put(1, opticNumber + "_wb");
        sequenceFiles.put(2, opticNumber + "_set.txt");
        if (isFdOpticNumber()) {
            // Only FD numbers get a fourth request; with "AB1" the map holds keys 0 to 2 and the
            // chain ends at step 2.
            sequenceFiles.put(3, opticNumber + "_H.txt");
        }
        requestFiles(sequenceFiles, sequence);
    }

    /**
     * Reads the opticNumber field, not any argument, so callers that pass a different number still
     * get the answer for the stored one.
     */
    public final boolean isFdOpticNumber() {
        return !TextUtils.isEmpty(opticNumber) && opticNumber.startsWith("FD");
    }

    /**
     * Final step of a download run: records the number in the "system" file (the write result is
     * ignored), stores it upper-cased in preferences, then signals completion to the config
     * listener.
     */
    public final void saveOpticNumber() {
        writeFile("system", opticNumber);
        PreferenceHandler.setStrPreferences(context, "PREF_OPTIC_NUMBER", opticNumber.toUpperCase());
        if (configListener != null) {
            configListener.onResponseCompleted();
        }
    }

    /**
     * Returns the last non-empty line of the "system" file, or null when the file is missing,
     * unreadable or has no non-empty line. A read error is printed and not rethrown.
     */
    public String getSystem() {
        String opticNumber = null;
        String csvFile = context.getFilesDir().getAbsolutePath() + File.separator + "system";
        BufferedReader bufferedReader;
        String line;
        try {
            bufferedReader = new BufferedReader(new FileReader(csvFile));
            while ((line = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    opticNumber = line;
                }
            }
            bufferedReader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return opticNumber;
    }

    /**
     * Combines the stored firmware type and the "system" number into a code from 0 to 3, or -1
     * when there is no system number. TI firmware (ordinal 0) gives 1 for an "FA" number and 0
     * otherwise; any other firmware gives 3 for an "FA" number and 2 otherwise. Example: RV
     * firmware and "FA7" give 3.
     */
    public int getDeviceType() {
        int deviceType = -1;
        if (getSystem() != null) {
            if (getCurrentFWType(context).ordinal() != 0) {
                if (getSystem().startsWith("FA")) {
                    deviceType = 3;
                } else {
                    deviceType = 2;
                }
            } else {
                if (getSystem().startsWith("FA")) {
                    deviceType = 1;
                } else {
                    deviceType = 0;
                }
            }
        }
        return deviceType;
    }

    /**
     * Returns null when the context argument is null; otherwise a stored 0 maps to TI and every
     * other stored value to RV.
     */
    public CWFWTypeDefines.HANDSET_FW_TYPE getCurrentFWType(Context context) {
        try {
            checkContext(context);
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return null;
        }
        int fwType = PreferenceHandler.getIntPreferences(context, "PREF_FW_TYPE");
        CWFWTypeDefines.HANDSET_FW_TYPE hType;
        if (fwType == 0) {
            hType = CWFWTypeDefines.HANDSET_FW_TYPE.TI;
        } else {
            hType = CWFWTypeDefines.HANDSET_FW_TYPE.RV;
        }
        return hType;
    }

    /**
     * Only a stored 1 means AP mode; any other value, including the -1 written by
     * changeDeviceMode, gives DEVICE.
     */
    public CWConnectionModeDefines.HANDSET_CONNECTION_MODE getCurrentMode(Context context) {
        try {
            checkContext(context);
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return null;
        }
        int mode = PreferenceHandler.getIntPreferences(context, "PREF_CURRENT_MODE");
        if (mode == 1) {
            return CWConnectionModeDefines.HANDSET_CONNECTION_MODE.AP;
        } else {
            return CWConnectionModeDefines.HANDSET_CONNECTION_MODE.DEVICE;
        }
    }

    /**
     * Checks that the _w.cho and _s.cho files exist for the given number, plus _m.cho when the
     * stored number starts with FD; the _set.cho file is not required.
     */
    public boolean isExistSystemFile(String opticNumber) {
        String systemFile = context.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_w.cho";
        if (TextUtils.isEmpty(systemFile) || !new File(systemFile).exists()) {
            return false;
        }
        systemFile = context.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_s.cho";
        if (TextUtils.isEmpty(systemFile) || !new File(systemFile).exists()) {
            return false;
        }
        if (isFdOpticNumber()) {
            systemFile = context.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_m.cho";
            return !TextUtils.isEmpty(systemFile) && new File(systemFile).exists();
        } else {
            return true;
        }
    }

    /**
     * Switches the active number only when its files are already present. The "system" file
     * receives the argument as given, while enterOpticNumber stores an upper-cased, trimmed copy.
     */
    public boolean startSwitchOpticNumber(String opticNumber) {
        if (isExistSystemFile(opticNumber)) {
            writeFile("system", opticNumber);
            enterOpticNumber(opticNumber);
            return true;
        }
        return false;
    }

    /**
     * Deletes _w.cho, then _s.cho, then _m.cho for FD numbers, and returns false at the first
     * delete that fails. Files removed before that failure stay removed.
     */
    public boolean clearSystemFile(String opticNumber) {
        String systemFile = context.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_w.cho";
        boolean b = new File(systemFile).delete();
        if (b) {
            systemFile = context.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_s.cho";
        } else {
            return b;
        }
        b = new File(systemFile).delete();
        if (b) {
            if (isFdOpticNumber()) {
                systemFile = context.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_m.cho";
            } else {
                return true;
            }
        } else {
            return b;
        }
        return new File(systemFile).delete();
    }


    /**
     * Success of the mode task: marks AP mode (1) and persists the credentials kept by
     * startSwitchConnectionWithHandset before notifying the mode listener.
     */
    @Override
    public void onResponseSuccessfully() {
        PreferenceHandler.setIntPreferences(context, "PREF_CURRENT_MODE", 1);
        PreferenceHandler.setStrPreferences(context, "PREF_AP_SSID", ssid);
        PreferenceHandler.setStrPreferences(context, "PREF_AP_PASSWORD", password);
        if (modeListener != null) {
            modeListener.onResponseSuccessfully();
        }
    }

    @Override
    public void onResponseError(int error) {
        if (modeListener != null) {
            modeListener.onResponseError(error);
        }
    }

    @Override
    public void onResponseSuccessSwitchWifiFrequency(int errorCode) {
        if (switchWifiListener != null) {
            switchWifiListener.onResponseSuccessfullySwitchFrequency(errorCode);
        }
    }

    /**
     * This case is reported to the Wi-Fi listener as an error with the fixed code 92001.
     */
    @Override
    public void onResponseNotRV() {
        if (switchWifiListener != null) {
            switchWifiListener.onResponseErrorSwitchFrequency(92001);
        }
    }

    @Override
    public void onResponseErrorSwitchWifiFrequency(int errorCode) {
        if (switchWifiListener != null) {
            switchWifiListener.onResponseErrorSwitchFrequency(errorCode);
        }
    }

    /**
     * Shared null check used by the preference-backed methods; each caller catches the exception,
     * logs it and returns its own failure value.
     */
    public final void checkContext(Context context) throws DratavoException {
        if (context == null) {
            throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
        }
    }

    /**
     * Validates the listener, context, SSID and password in that order and only logs when one is
     * missing. The arguments are then kept in fields, because the mode task's success callback
     * reads them to persist the credentials.
     */
    public void startSwitchConnectionWithHandset(String ssid, String password) {
        try {
            if (modeListener == null) {
                throw new DratavoException("JHandsetConfiguration class needs JHandsetModeListener listener, Please implement JHandsetModeListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_CALLBACK_MODE_JHandsetConfiguration);
            } else if (context == null) {
                throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
            } else if (ssid == null) {
                throw new DratavoException("JHandsetConfiguration class needs the SSID item, Please implement SSID.", ErrorCodes.ERROR_CODE_NULL_SSID_JHandsetConfiguration);
            } else if (password == null) {
                throw new DratavoException("JHandsetConfiguration class needs the PASSWORD item, Please implement PASSWORD.", ErrorCodes.ERROR_CODE_NULL_PASSWORD_JHandsetConfiguration);
            }
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        this.ssid = ssid;
        this.password = password;
        // Runs the connection check on a pool thread; onPostExecute runs on the main thread and
        // decides whether to start the mode task.
        new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                return ClientSocket.connectServer(JHandsetConfiguration.this.context);
            }

            @Override
            public void onPostExecute(Object result) {
                // The connection result is unboxed here, so doInBackground must return a Boolean.
                boolean isServerConnection = (boolean) result;
                if (isServerConnection) {
                    // the handset is reachable: ask it to join the given access point
                    HashMap<String, String> params = new HashMap<>();
                    params.put(SSID, JHandsetConfiguration.this.ssid);
                    params.put(PASSWORD, JHandsetConfiguration.this.password);
                    modeTask = new JHandsetModeTask(JHandsetConfiguration.this, params);
                    modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // The listener is known to be non-null here because the check at the top
                    // returned early otherwise.
                    modeListener.onResponseError(ErrorCodes.ERROR_CODE_SOCKET_FAIL_REQUEST_CONNECTION);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns both stored credentials under the SSID and PASSWORD keys, or null when there is no
     * context or either value is empty.
     */
    public HashMap<String, String> getAPInfo() {
        try {
            checkContext(this.context);
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return null;
        }
        String ssid;
        String password;
        HashMap<String, String> apInfo = new HashMap<>();
        ssid = PreferenceHandler.getStrPreferences(this.context, "PREF_AP_SSID");
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        password = PreferenceHandler.getStrPreferences(this.context, "PREF_AP_PASSWORD");
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        apInfo.put(SSID, ssid);
        apInfo.put(PASSWORD, password);
        return apInfo;
    }

    /**
     * Clears both stored credentials; after this, getAPInfo returns null and changeAPMode returns
     * false until a new mode switch succeeds.
     */
    public void clearAPInfo() {
        try {
            checkContext(context);
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        PreferenceHandler.setEmpty(context, "PREF_AP_SSID");
        PreferenceHandler.setEmpty(context, "PREF_AP_PASSWORD");
    }

    /**
     * Writes -1 as the current mode, which getCurrentMode reads as DEVICE.
     */
    public boolean changeDeviceMode() {
        try {
            checkContext(this.context);
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return false;
        }
        PreferenceHandler.setIntPreferences(context, "PREF_CURRENT_MODE", -1);
        return true;
    }

    /**
     * Returns to AP mode only when both credentials are stored and non-empty, so it cannot select
     * AP mode without something to connect with.
     */
    public boolean changeAPMode() {
        try {
            checkContext(this.context);
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return false;
        }
        String ssid;
        String password;
        ssid = PreferenceHandler.getStrPreferences(this.context, "PREF_AP_SSID");
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        password = PreferenceHandler.getStrPreferences(this.context, "PREF_AP_PASSWORD");
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        PreferenceHandler.setIntPreferences(this.context, "PREF_CURRENT_MODE", 1);
        return true;
    }

    public JHandsetConfiguration setWifiFrequencyCallback(JHandsetSwitchWifiListener switchWifiListener) {
        this.switchWifiListener = switchWifiListener;
        return this;
    }

    /**
     * A frequency of -1 is rejected; frequencyMode is not checked. The values go into fields
     * because the anonymous task reads them when it builds the Wi-Fi task.
     */
    public void startSwitchWiFiFrequencyWithHandset(int frequency, int frequencyMode) {
        try {
            if (switchWifiListener == null) {
                throw new DratavoException("JHandsetConfiguration class needs mJHandsetSwitchWifiListener listener, Please implement mJHandsetSwitchWifiListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_CALLBACK_SWITCH_WIFI_FREQUENCY_JHandsetConfiguration);
            } else if (context == null) {
                throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
            } else if (frequency == -1) {
                throw new DratavoException("Frequency values are required to switch Wi-Fi frequencies.", ErrorCodes.ERROR_CODE_SWITCH_WIFI_NEED_FREQUENCY_VALUE_JHandsetConfiguration);
            }
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        this.frequency = frequency;
        this.frequencyMode = frequencyMode;
        new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                return ClientSocket.connectServer(JHandsetConfiguration.this.context);
            }

            @Override
            public void onPostExecute(Object result) {
                // Same flow as the access-point switch: a failed connection is reported straight
                // to the Wi-Fi listener, and a success starts the frequency task, whose results
                // arrive in the Wi-Fi callbacks above.
                boolean isServerConnection = (boolean) result;
                if (isServerConnection) {
                    switchWifiTask = new JHandsetSwitchWifiTask(JHandsetConfiguration.this, JHandsetConfiguration.this.frequency, JHandsetConfiguration.this.frequencyMode);
                    switchWifiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    switchWifiListener.onResponseErrorSwitchFrequency(ErrorCodes.ERROR_CODE_SOCKET_FAIL_REQUEST_CONNECTION);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
