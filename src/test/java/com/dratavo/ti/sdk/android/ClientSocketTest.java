package com.dratavo.ti.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The version command (22) goes to a device stand-in on 127.0.0.1:50000, whose reply frame carries
 * the version digits 3, 4, 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application is not in this build
public class ClientSocketTest {

    @Test
    public void versionCommandReadsTheDeviceReply() throws Exception {
        int[] received = new int[3];
        byte[] sign = new byte[4];
        try (ServerSocket device = new ServerSocket(50000, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread deviceThread = new Thread(() -> {
                try (Socket s = device.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    in.readFully(sign);
                    received[0] = in.readInt(); // cmd
                    received[1] = in.readInt(); // size
                    received[2] = in.readInt(); // info
                    in.readFully(new byte[32]);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.write(new byte[]{9, 1, 2, 3, 0x14}); // one stray byte before the signature
                    for (int v : new int[]{22, 48, 0, 3, 4, 1, 0, 0, 0, 0, 0}) out.writeInt(v);
                    out.flush();
                    in.read(); // hold the connection until the client closes it
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            deviceThread.start();

            System.setProperty("dratavo.device.host", "127.0.0.1");
            try {
                assertTrue(ClientSocket.connectServer(RuntimeEnvironment.getApplication()));
                assertEquals(1, ClientSocket.sendCommandGetVersion());
                assertEquals("3.4.1", ClientSocket.readCommandGetVersion());
            } finally {
                ClientSocket.disconnect();
                System.clearProperty("dratavo.device.host");
            }
            deviceThread.join(5000);
        }
        assertArrayEquals(new byte[]{1, 2, 3, 0x13}, sign);
        assertArrayEquals(new int[]{22, 48, 0}, received);
    }
}
