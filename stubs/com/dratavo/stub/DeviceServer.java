/*
 * Stand-in for the Wi-Fi camera itself (the device can't be had here): a TCP server on 127.0.0.1:50000
 * speaking the device protocol of ClientSocket and JStreamPlayer (command frames 01 02 03 13, replies
 * 01 02 03 14). The runs point the app's fixed device address at it with -Ddratavo.device.host=127.0.0.1.
 * It holds its firmware version (the setting stub.device.firmware, 3.4.1 unless set) and the optic number
 * burned into it, answers the version and optic-number reads, takes the command that sends it to a router
 * (AP mode) and the Wi-Fi band command (keeping the band), and once it has joined a router announces itself
 * over UDP to port 50004 as the camera does: its optic number and its address. State shared with the other
 * stand-ins and the runs sits in system properties, as each Robolectric sandbox loads this class anew.
 */
package com.dratavo.stub;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class DeviceServer {
    /** The optic number burned into the camera (read by command 54). */
    public static final String OPTIC_NUMBER = "FD210001";
    /** The router the camera has joined, as a system property (set by command 23 or over BLE). */
    static final String ROUTER = "stub.device.router";
    /** The Wi-Fi band of the camera's access point, as a system property (set by command 65): 0 2.4 GHz, 1 5 GHz. */
    public static final String BAND = "stub.device.band";
    static final String ADDRESS = "127.0.0.1";

    private DeviceServer() {
    }

    static void start() throws IOException {
        ServerSocket server = new ServerSocket(50000, 8, InetAddress.getByName(ADDRESS));
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> serve(client));
            }
        });
        daemon(DeviceServer::announce);
    }

    private static void serve(Socket client) throws IOException {
        try (client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                in.readFully(new byte[4]); // 01 02 03 13
                int[] frame = new int[11]; // cmd, size, info, reserved0..7
                for (int i = 0; i < frame.length; i++) frame[i] = in.readInt();
                byte[] payload = new byte[Math.max(0, frame[1] - 48)];
                in.readFully(payload);
                command(frame[0], frame, payload, out);
            }
        } catch (IOException closed) {
            // the app closed the connection
        }
    }

    private static void command(int cmd, int[] frame, byte[] payload, DataOutputStream out) throws IOException {
        switch (cmd) {
            case 22: { // version
                String[] digits = System.getProperty("stub.device.firmware", "3.4.1").split("\\.");
                reply(out, 22, Integer.parseInt(digits[0]), Integer.parseInt(digits[1]), Integer.parseInt(digits[2]));
                break;
            }
            case 54: { // the optic number, one character a field
                int[] chars = new int[8];
                for (int i = 0; i < 8; i++) chars[i] = OPTIC_NUMBER.charAt(i);
                reply(out, 54, chars);
                break;
            }
            case 23: // join the router in the WifiInfo body
                joinRouter(payload);
                break;
            case 65: // Wi-Fi band, no answer
                System.setProperty(BAND, String.valueOf(frame[3]));
                break;
            default: // the rest need no answer
                break;
        }
    }

    private static void reply(DataOutputStream out, int cmd, int... reserved) throws IOException {
        synchronized (out) {
            out.write(new byte[]{1, 2, 3, 0x14});
            out.writeInt(cmd);
            out.writeInt(48);
            out.writeInt(0);
            for (int i = 0; i < 8; i++) out.writeInt(i < reserved.length ? reserved[i] : 0);
            out.flush();
        }
    }

    /** WifiInfo: ssid[32] (EUC-KR, zero padded), password[32], key, port_no[32], channel. */
    static void joinRouter(byte[] wifiInfo) {
        int length = 0;
        while (length < 32 && wifiInfo[length] != 0) length++;
        System.setProperty(ROUTER, new String(wifiInfo, 0, length, Charset.forName("EUC-KR")));
    }

    /** Once on a router, every second: bytes 48-55 the optic number, 56-59 the address length, 60-75 the address. */
    private static void announce() throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            while (true) {
                if (System.getProperty(ROUTER) != null) {
                    ByteBuffer datagram = ByteBuffer.allocate(76);
                    datagram.position(48);
                    datagram.put(OPTIC_NUMBER.getBytes()).putInt(ADDRESS.length()).put(ADDRESS.getBytes());
                    socket.send(new DatagramPacket(datagram.array(), 76, InetAddress.getByName(ADDRESS), 50004));
                }
                Thread.sleep(1000);
            }
        }
    }

    interface Task {
        void run() throws Exception;
    }

    static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "device-stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
