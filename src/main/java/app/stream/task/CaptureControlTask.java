/*
 * Sends the capture-control command over the static ClientSocket on a background thread; the
 * player argument is ignored and the task returns null.
 */
package app.stream.task;

import android.os.AsyncTask;

import com.dratavo.ti.sdk.android.ClientSocket;
import com.dratavo.ti.sdk.android.JStreamPlayer;

public class CaptureControlTask extends AsyncTask {

    public CaptureControlTask(JStreamPlayer jCamera) {
    }

    @Override
    public Object doInBackground(Object[] params) {
        ClientSocket.sendCommandCaptureControl();
        return null;
    }

}
