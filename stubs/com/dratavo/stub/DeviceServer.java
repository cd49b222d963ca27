/*
 * Stand-in for the Wi-Fi camera itself (the device can't be had here): a TCP server on 127.0.0.1:50000
 * speaking the device protocol of ClientSocket and JStreamPlayer (command frames 01 02 03 13, replies
 * 01 02 03 14, stream headers of six ints for 640x480). The runs point the app's fixed device address at it
 * with -Ddratavo.device.host=127.0.0.1. It holds its firmware version (the setting stub.device.firmware,
 * 3.4.1 unless set) and the optic number burned into it, answers the version and optic-number reads, takes
 * the command that sends it to a router (AP mode) and the Wi-Fi band command (keeping the band), and once it
 * has joined a router announces itself over UDP to port 50004 as the camera does: its optic number and its
 * address. After the live-view command it streams frames in its own format (a frame number and the colour
 * the scalp shows under the LEDs it was told to light; ShadowStreamDecoder reads it), every second its
 * battery level (stub.device.battery, 80 unless set), and its button and sleep (pressCaptureButton,
 * fallAsleep); on the capture command it sends a JPEG of the scalp under those LEDs, and on the moisture
 * command the raw reading of its sensor (stub.device.moisture, 21 unless set). State shared with the other
 * stand-ins and the runs sits in system properties, as each Robolectric sandbox loads this class anew.
 */
package com.dratavo.stub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.Random;

import javax.imageio.ImageIO;

public final class DeviceServer {
    /** The optic number burned into the camera (read by command 54). */
    public static final String OPTIC_NUMBER = "FD210001";
    /** The router the camera has joined, as a system property (set by command 23 or over BLE). */
    static final String ROUTER = "stub.device.router";
    /** The Wi-Fi band of the camera's access point, as a system property (set by command 65): 0 2.4 GHz, 1 5 GHz. */
    public static final String BAND = "stub.device.band";
    static final String EVENT = "stub.device.event";
    static final String ADDRESS = "127.0.0.1";

    private DeviceServer() {
    }

    /** The user presses the camera's capture button (the live stream reports it). */
    public static void pressCaptureButton() {
        System.setProperty(EVENT, "capture");
    }

    /** The camera goes to sleep: the live stream reports it and ends. */
    public static void fallAsleep() {
        System.setProperty(EVENT, "sleep");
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

    /** One connection: the LEDs it lit (XPL, PPL, VSL, UVL, level, R, G, B) and whether it streams. */
    private static final class Session {
        final DataOutputStream out;
        volatile int[] leds = new int[8];
        volatile boolean live;

        Session(DataOutputStream out) {
            this.out = out;
        }
    }

    private static void serve(Socket client) throws Exception {
        try (client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            Session session = new Session(new DataOutputStream(client.getOutputStream()));
            while (true) {
                in.readFully(new byte[4]); // 01 02 03 13
                int[] frame = new int[11]; // cmd, size, info, reserved0..7
                for (int i = 0; i < frame.length; i++) frame[i] = in.readInt();
                byte[] payload = new byte[Math.max(0, frame[1] - 48)];
                in.readFully(payload);
                command(frame, payload, session);
            }
        }
    }

    private static void command(int[] frame, byte[] payload, Session session) throws Exception {
        switch (frame[0]) {
            case 22: { // version
                String[] digits = System.getProperty("stub.device.firmware", "3.4.1").split("\\.");
                reply(session.out, 22, Integer.parseInt(digits[0]), Integer.parseInt(digits[1]), Integer.parseInt(digits[2]));
                break;
            }
            case 54: { // the optic number, one character a field
                int[] chars = new int[8];
                for (int i = 0; i < 8; i++) chars[i] = OPTIC_NUMBER.charAt(i);
                reply(session.out, 54, chars);
                break;
            }
            case 23: // join the router in the WifiInfo body
                joinRouter(payload);
                break;
            case 4: // live view
                if (!session.live) {
                    session.live = true;
                    daemon(() -> stream(session));
                }
                break;
            case 5:
                session.live = false;
                break;
            case 29: { // LEDs
                ByteBuffer leds = ByteBuffer.wrap(payload);
                int[] state = new int[8];
                for (int i = 0; i < 8; i++) state[i] = leds.getInt();
                session.leds = state;
                break;
            }
            case 30: // moisture: the raw reading in a status header
                header(session.out, 0x10, 0, Integer.getInteger("stub.device.moisture", 21), new byte[0]);
                break;
            case 37: // capture
                header(session.out, 0x1, 2, 0, capture(session.leds));
                break;
            case 65: // Wi-Fi band, no answer
                System.setProperty(BAND, String.valueOf(frame[3]));
                break;
            default: // 32 sensor, 33 shading, 36 focus and the rest need no answer
                break;
        }
    }

    private static void stream(Session session) throws Exception {
        for (int number = 0; session.live; number++) {
            header(session.out, 0x1, 0, 0, ByteBuffer.allocate(8).putInt(number).putInt(colour(session.leds).getRGB()).array());
            if (number % 10 == 0) header(session.out, 0x20, 0, Integer.getInteger("stub.device.battery", 80), new byte[0]);
            Object event = System.getProperties().remove(EVENT);
            if ("capture".equals(event)) header(session.out, 0x100, 0, 0, new byte[0]);
            if ("sleep".equals(event)) {
                header(session.out, 0x50, 0, 0, new byte[0]);
                session.live = false;
            }
            Thread.sleep(100);
        }
    }

    /** The scalp as the lit LEDs show it. */
    private static Color colour(int[] leds) {
        if (leds[4] == 0) return new Color(0x30, 0x24, 0x20); // all off
        if (leds[3] != 0) return new Color(0x60, 0x40, 0xA0); // UV
        if (leds[0] != 0) return new Color(0xB0, 0x70, 0x60); // cross-polarised
        return new Color(0xD0, 0xB0, 0x90); // white light
    }

    /** A 640x480 JPEG of scalp and hairs under the lit LEDs. */
    private static byte[] capture(int[] leds) throws IOException {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D scalp = image.createGraphics();
        scalp.setColor(colour(leds));
        scalp.fillRect(0, 0, 640, 480);
        scalp.setColor(new Color(0x20, 0x18, 0x10));
        scalp.setStroke(new BasicStroke(3));
        Random hairs = new Random();
        for (int i = 0; i < 60; i++) {
            int x = hairs.nextInt(640), y = hairs.nextInt(480);
            scalp.drawLine(x, y, x + hairs.nextInt(200) - 100, y + hairs.nextInt(200) - 100);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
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

    /** A stream header (type, size, frame type, 640, 480, extend data) and its payload. */
    private static void header(DataOutputStream out, int type, int frameType, int extend, byte[] payload) throws IOException {
        synchronized (out) {
            for (int value : new int[]{type, 24 + payload.length, frameType, 640, 480, extend}) out.writeInt(value);
            out.write(payload);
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
            } catch (IOException closed) {
                // the app closed the connection
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "device-stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
