/*
 * Stand-in for the maker's calibration file server, http://203.0.113.10:2508/files/SettingFiles/ in the code
 * (a fixed address: the runs point it at this one, http://127.0.0.1:2508/files/SettingFiles/, with
 * -Ddratavo.calibration.url). It holds the calibration of each camera it was made with, by optic number, and
 * serves it as the files JHandsetConfiguration downloads from <folder>/<optic>/: <optic> (the shading rows,
 * ;PPL ;XPL ;WL ;UV, 62 hex bytes each), <optic>_wb (the sensor gains of each analysis, 6 each) and, for FD
 * cameras, <optic>_H.txt (the 7 moisture calibration values). Anything else is 404, <optic>_set.txt too
 * (nothing in the app reads it).
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CalibrationServer implements HttpHandler {
    private final Map<String, String> files = new HashMap<>();

    public CalibrationServer(String... opticNumbers) {
        for (String optic : opticNumbers) {
            Random measured = new Random(optic.hashCode()); // the values each camera was calibrated with
            String path = "/files/SettingFiles/" + folder(optic) + "/" + optic + "/" + optic;
            files.put(path, section(measured, 62, 16, "PPL", "XPL", "WL", "UV"));
            files.put(path + "_wb", section(measured, 6, 10, "SCALP_DENSITY", "SCALP_KERATIN", "SCALP_SENSITIVITY", "SCALP_UV"));
            if (optic.startsWith("FD")) files.put(path + "_H.txt", section(measured, 7, 10));
        }
    }

    /** The folder the server files a camera under, by the optic number's prefix. */
    private static String folder(String optic) {
        for (String prefix : new String[]{"DVB", "FA", "FB", "FC", "FD"}) {
            if (optic.startsWith(prefix)) return prefix;
        }
        return "DVA";
    }

    private static String section(Random measured, int count, int radix, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names.length == 0 ? new String[]{null} : names) {
            if (name != null) text.append(';').append(name).append('\n');
            for (int i = 0; i < count; i++) {
                text.append(Integer.toString(0x40 + measured.nextInt(0x80), radix).toUpperCase()).append('\n');
            }
        }
        return text.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String file = files.get(exchange.getRequestURI().getPath());
        byte[] body = (file != null ? file : "no such file").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(file != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
