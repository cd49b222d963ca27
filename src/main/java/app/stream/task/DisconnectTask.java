/*
 * Ends a streaming session off the UI thread: turns all LEDs off, stops autofocus and live view
 * when connected, disconnects, then stops the player's threads and reports the disconnection
 * through its callback.
 */
package app.stream.task;

import android.os.AsyncTask;

import com.dratavo.ti.sdk.android.ClientSocket;
import com.dratavo.ti.sdk.android.JStreamPlayer;

public class DisconnectTask extends AsyncTask<Object,Object,Object> {
    public final JStreamPlayer player;

    public DisconnectTask(JStreamPlayer player) {
        this.player = player;
    }

    @Override
    public Object doInBackground(Object... params) {

        player.cameraApi.requestLEDAllOFF();

        if(ClientSocket.isConnected) {
            ClientSocket.sendCommandAutoFocusControl(false);
            ClientSocket.sendCommandStopLive();
        }

        // The result reaches onPostExecute, which ignores it.
        return ClientSocket.disconnect();
    }

    @Override
    public void onPostExecute(Object object) {

        JStreamPlayer.stopThreads(player);
        player.callback.onDisconnectedByOTPLicense();
    }
}
