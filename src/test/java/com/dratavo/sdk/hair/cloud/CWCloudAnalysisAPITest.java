/*
 * Runs one HH scalp density request through CWCloudAnalysisAPI. A capture with age and gender is
 * saved as a .cpg file, and its image bytes are written as the ROI file. The cloud URL is pointed
 * at a local HttpServer through a system property. The test then pumps the main looper until the
 * listener gets a value or an error. The raw upload is kept and searched for the image part's file
 * name and the algorithm, age and gender fields.
 */
package com.dratavo.sdk.hair.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dratavo.sdk.hair.image.CWImage;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageGender;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An HH density analysis of a saved capture goes as a multipart upload to a cloud stand-in on
 * 127.0.0.1; its JSON answer reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application is not in this build
public class CWCloudAnalysisAPITest {

    @Test
    public void answerOfTheUploadReachesTheListener() throws Exception {
        // The score 77 in this body is read back from the listener's value.
        String answer = "{\"status\":200,\"message\":\"ok\",\"body\":{\"score\":77,\"maskImage\":{\"url\":\"127.0.0.1:1/m.png\"}}}";
        // One-element arrays let the handler lambda and the anonymous listener store results that
        // the test reads afterwards.
        String[] upload = new String[1];
        // Port 0 lets the system pick a free port, read back when the URL property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/analysis", exchange -> {
            // A Scanner with the \A delimiter returns the whole body as one token. ISO-8859-1 maps
            // each byte to one char, so the binary image part cannot break the later text
            // searches.
            upload[0] = new Scanner(exchange.getRequestBody(), "ISO-8859-1").useDelimiter("\\A").next();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        CWImage capture = new CWImage();
        capture.inputAge(30);
        capture.inputGender(CWImageGender.kCWImageGender_Female);
        // The same bytes are written below as the ROI file.
        capture.setDataImage(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        String cpgPath = new File(context.getCacheDir(), "capture.cpg").getPath();
        capture.saveFile(context, cpgPath);
        File roi = new File(context.getCacheDir(), "roi.jpg");
        try (FileOutputStream out = new FileOutputStream(roi)) {
            out.write(capture.dataImage);
        }

        String[] result = new String[1];
        CWCloudAnalysisListener listener = new CWCloudAnalysisListener() {
            public void onCloudAnalysisResponseValue(String value) { result[0] = value; }
            // An error is stored as text, which the JSON parse at the end rejects, failing the
            // test with the code visible.
            public void onCloudAnalysisResponseError(int errorCode) { result[0] = "error " + errorCode; }
            public void onCloudAnalysisPreRequest() { }
            public void onCloudAnalysisCancelRequest() { }
        };

        // Set just before the request and cleared in finally, whatever the outcome.
        System.setProperty("dratavo.cloud.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/analysis");
        try {
            CWCloudAnalysisAPI api = CWCloudAnalysisAPI.getInstance().initialize(context, 54);
            // PRODUCTION is selected, and the request still reaches the local server named by the
            // property.
            api.setServer(CWCloudAnalysisAPI.ServerType.PRODUCTION);
            api.hairCloudAnalysisHHScalpDensity(RequestCloudAnalysisParamHH.builder().inputCPGPath(cpgPath)
                    .roiImagePath(roi.getPath()).xplImagePath("").latitude(37.5).longitude(127.0).batch_id(5).customer_id(7).build(), listener);
            // Polls for up to ten seconds, idling the main looper every 10 ms so a result posted
            // there reaches the listener. It stops as soon as result[0] is set.
            for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.clearProperty("dratavo.cloud.url");
            server.stop(0);
        }

        assertEquals(77, new JSONObject(result[0]).getJSONObject("body").getInt("score"));
        assertTrue(upload[0].contains("name=\"image\"; filename=\"roi.jpg\""));
        // Each field is sent with a Content-Length header. Algorithm id 1 is one byte, age 30 is
        // two bytes, and Female is sent as gender 2.
        assertTrue(upload[0].contains("name=\"algorithm_id\"\r\nContent-Length: 1\r\n\r\n1"));
        assertTrue(upload[0].contains("name=\"age\"\r\nContent-Length: 2\r\n\r\n30"));
        assertTrue(upload[0].contains("name=\"gender\"\r\nContent-Length: 1\r\n\r\n2"));
    }
}
