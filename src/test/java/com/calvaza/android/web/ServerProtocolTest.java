package com.calvaza.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.RegisterDo;
import com.calvaza.android.entity.City;
import com.calvaza.android.web.core.WebService;
import com.calvaza.android.web.response.BaseResponse;
import com.calvaza.android.web.response.LoginResponse;
import com.calvaza.android.web.response.PasswordRecoveryResponse;
import com.calvaza.android.web.response.RetrieveResponse;
import com.calvaza.server.GuideServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The app's web layer (WebService, the reply classes) against the stand-in server on 127.0.0.1. */
public class ServerProtocolTest {
    private static final Gson gson = new Gson();

    @BeforeClass
    public static void startServer() throws Exception {
        int port = GuideServer.start(0);
        System.setProperty(WebManager.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/inapp/index.php");
    }

    @AfterClass
    public static void stopServer() {
        GuideServer.stop();
        System.clearProperty(WebManager.SERVER_URL_PROPERTY);
    }

    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2)
            p.put((String) kv[i], kv[i + 1]);
        return p;
    }

    private static String call(Object... kv) throws Exception {
        return WebService.getInstance(WebManager.getServerUrl()).webInvoke(params(kv));
    }

    /** The X-WS header as HttpTaskForWS reads it. */
    private static String xws(HttpResponse response) {
        return response.getFirstHeader("X-WS").toString().split("X-WS:")[1].trim();
    }

    private static String newSession() throws Exception {
        BaseResponse auth = gson.fromJson(call("do", "authenticate"), BaseResponse.class);
        assertEquals("1", auth.getStatus());
        return auth.getSid();
    }

    /** Answers the app meets only on a lapsed session or a mistyped name; the rest runs through the app's screens (AccountTest, UpgradeTest). */
    @Test
    public void lapsedSessionsAndUnknownNames() throws Exception {
        String sid = newSession();
        assertEquals(1, gson.fromJson(call("do", "register", "sid", sid, "email", "anna@mail.test", "password", "secret1", "username", "anna"), RegisterDo.class).getStatus());
        LoginResponse byEmail = gson.fromJson(call("do", "login", "sid", newSession(), "username", "anna@mail.test", "password", "secret1"), LoginResponse.class);
        assertEquals("anna", byEmail.getScreen_name());
        LoginResponse expired = gson.fromJson(call("do", "login", "sid", "nosuchsid", "username", "anna", "password", "secret1"), LoginResponse.class);
        assertEquals(-1, expired.getStatus());
        assertEquals("!auth or expired sid", expired.getMsg());
        assertEquals("-1", gson.fromJson(call("do", "logout", "sid", "nosuchsid"), BaseDo.class).getStatus());
        assertEquals("0", gson.fromJson(call("do", "recover", "sid", sid, "username", "nobody"), PasswordRecoveryResponse.class).getStatus());
    }

    /** The app holds one city; a backup of two is sent whole, and a download holds only the chosen one. */
    @Test
    public void backupDownloadHoldsOnlyChosenCities() throws Exception {
        String sid = newSession();
        call("do", "register", "sid", sid, "email", "ben@mail.test", "password", "secret2", "username", "ben");
        JsonObject json = new JsonObject();
        JsonArray cities = new JsonArray();
        for (int id : new int[]{12, 40}) {
            City city = new City();
            city.setLocationId(id);
            cities.add(gson.toJsonTree(city));
        }
        json.add("cities", cities);
        json.add("post_bookmarks", JsonParser.parseString("[{\"pack_id\":12,\"name\":\"Old Church\"}]"));
        json.add("post_cs_locations", JsonParser.parseString("[{\"pack_id\":40,\"name\":\"Cafe\",\"photos\":[\"p40.jpg\"]}]"));
        File file = File.createTempFile("backup", ".zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("json.txt"));
        zip.write(json.toString().getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("images/p40.jpg"));
        zip.write(new byte[300]);
        zip.putNextEntry(new ZipEntry("images/p12.jpg"));
        zip.write(new byte[300]);
        zip.close();
        WebService ws = WebService.getInstance(WebManager.getServerUrl());
        ws.webInvokeM(params("do", "post_backup", "sid", sid, "file", file));
        file.delete();

        HttpResponse download = ws.getHttpResponse(params("do", "backup_zip", "sid", sid, "kind", 2, "ids", "40"));
        assertEquals(1, gson.fromJson(xws(download), RetrieveResponse.class).getStatus());
        ZipInputStream in = new ZipInputStream(download.getEntity().getContent());
        Map<String, String> entries = new LinkedHashMap<String, String>();
        for (ZipEntry e; (e = in.getNextEntry()) != null; )
            entries.put(e.getName(), new String(readAll(in), "UTF-8"));
        assertEquals("[json.txt, images/p40.jpg]", entries.keySet().toString());
        assertTrue(entries.get("json.txt").contains("Cafe"));
        assertFalse(entries.get("json.txt").contains("Old Church"));
        assertEquals(0, gson.fromJson(xws(ws.getHttpResponse(params("do", "backup_zip", "sid", sid, "ids", "99"))), RetrieveResponse.class).getStatus());
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
