package com.calberia.juxian;

import android.graphics.Bitmap;
import android.os.Looper;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the server stand-in (stubs/server), started once per test JVM on 127.0.0.1, with the app's
 * Constants.BASIC_URL pointed at it through the juxian.base_url setting. Robolectric may load this class in
 * more than one sandbox, so the server is kept in the system properties and reached by reflection. Also what
 * tests send it (forms, JSON, multipart uploads) and the files they make or download.
 */
public final class StubServer {
    private static final String KEY = "juxian.test.server";

    private StubServer() {
    }

    /** Starts the server unless it runs; returns the app's base URL for it. */
    public static synchronized String start() throws Exception {
        Object server = System.getProperties().get(KEY);
        if (server == null) {
            server = stubserver.Server.start(0);
            System.getProperties().put(KEY, server);
            int port = (Integer) server.getClass().getMethod("port").invoke(server);
            System.setProperty("juxian.base_url", "http://127.0.0.1:" + port + "/api/v2.3/");
        }
        return System.getProperty("juxian.base_url");
    }

    /** The SMS code the server printed on its console for that phone. */
    public static String code(String phone) throws Exception {
        Object server = System.getProperties().get(KEY);
        return (String) server.getClass().getMethod("lastCode", String.class).invoke(server, phone);
    }

    /** Posts a form to the server directly (test setup), returns the reply text. */
    public static String post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
    }

    /** Posts a body of that content type to the server directly (test setup), returns the reply text. */
    public static String send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Uploads the files under one field name, with the form's fields kv, as the app's uploads do. */
    public static String multipart(String path, String fileField, byte[][] files, String... kv) throws Exception {
        String b = "----stubserver" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1]
                    + "\r\n").getBytes("UTF-8"));
        }
        for (int i = 0; i < files.length; i++) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"f" + i
                    + ".bin\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(files[i]);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
        return send(path, "multipart/form-data; boundary=" + b, out.toByteArray());
    }

    /** The result of a reply, which must be a success (code 200). */
    public static JSONObject result(String reply) throws Exception {
        JSONObject o = new JSONObject(reply);
        assertEquals(reply, 200, o.getInt("code"));
        return o.getJSONObject("result");
    }

    /** What the server serves at that URL. */
    public static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** A PNG picture of that size, in a colour of its width. */
    public static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new java.awt.Color(0x2D8CF0 + w * 0x10101));
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A picture file on the device: that size, all of that colour, in that format. */
    public static File picture(File file, int w, int h, int colour, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** Makes an account with that phone and password in a company of that enterprise code. */
    public static void register(String phone, String password, String enterpriseCode) throws Exception {
        post("code", "phone", phone);
        post("register.php", "username", phone, "password", password, "type", "1", "code", code(phone),
                "token", enterpriseCode);
    }

    /** Makes the account and logs it in as LoginActivity does (session and profile in LoginUtils). */
    public static void signIn(android.content.Context ctx, String phone, String password, String enterpriseCode)
            throws Exception {
        register(phone, password, enterpriseCode);
        org.json.JSONObject user = new org.json.JSONObject(post("login.php", "phone", phone,
                "password", md5(md5(password)), "token", "")).getJSONObject("result");
        com.calberia.juxian.util.LoginUtils.setLogin(ctx, true);
        com.calberia.juxian.util.LoginUtils.setUserId(ctx, user.getString("userid"));
        com.calberia.juxian.util.LoginUtils.setUsername(ctx, user.getString("nickname"));
        com.calberia.juxian.util.LoginUtils.setUserSession(ctx, user.getString("sessionid"));
        com.calberia.juxian.util.LoginUtils.setUserPhone(ctx, phone);
        com.calberia.juxian.util.LoginUtils.setUserPwd(ctx, password);
        com.calberia.juxian.util.LoginUtils.setUserCompany(ctx, user.getString("company"));
        com.calberia.juxian.util.LoginUtils.setUserCompanyId(ctx, user.getInt("companyid"));
    }

    public static String md5(String s) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, d));
    }

    /**
     * Statics that live as long as the process, which in the tests outlives each test's application: LoginUtils'
     * preferences, the tab fragments kept as singletons, the upload managers' listeners.
     */
    public static void freshApp() throws Exception {
        Class<?>[] holders = {com.calberia.juxian.util.LoginUtils.class,
                com.calberia.juxian.fragment.CircleFragment.class, com.calberia.juxian.fragment.LiveManagerFragment.class,
                com.calberia.juxian.fragment.ManagerLiveFragment.class, com.calberia.juxian.fragment.PicTextFragment.class,
                com.calberia.juxian.fragment.VideoFragment.class, com.calberia.juxian.fragment.WorkGroupFragment.class,
                com.calberia.juxian.fragment.PersonnalCenterFragment.class};
        for (Class<?> c : holders) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && (f.getType() == c
                        || f.getType() == android.content.SharedPreferences.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.calberia.juxian.Manager.UploadPhotoManager.getObservable().deleteObservers();
        com.calberia.juxian.Manager.UploadVideoManager.getObservable().deleteObservers();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads), 15 s at most. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
