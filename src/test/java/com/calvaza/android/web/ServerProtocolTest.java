package com.calvaza.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.account.entity.RegisterDo;
import com.calvaza.android.entity.City;
import com.calvaza.android.web.core.WebService;
import com.calvaza.android.web.response.BackUpResponse;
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
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

    @Test
    public void accountsAndSessions() throws Exception {
        String sid = newSession();
        assertEquals(0, gson.fromJson(call("do", "login", "sid", sid, "username", "anna", "password", "secret1"), LoginResponse.class).getStatus());

        RegisterDo reg = gson.fromJson(call("do", "register", "sid", sid, "email", "anna@mail.example", "password", "secret1", "username", "anna"), RegisterDo.class);
        assertEquals(1, reg.getStatus());
        assertEquals("anna", reg.getScreen_name());
        assertEquals(0, reg.getUserPremium());
        RegisterDo taken = gson.fromJson(call("do", "register", "sid", sid, "email", "x@mail.example", "password", "secret1", "username", "ANNA"), RegisterDo.class);
        assertEquals(2, taken.getStatus());
        assertEquals(1, taken.getErr());
        assertEquals(2, gson.fromJson(call("do", "register", "sid", sid, "email", "anna@mail.example", "password", "secret1", "username", "other"), RegisterDo.class).getErr());

        String reply = call("do", "login", "sid", newSession(), "username", "anna@mail.example", "password", "secret1");
        LoginResponse login = gson.fromJson(reply, LoginResponse.class);
        assertEquals(1, login.getStatus());
        assertEquals("anna", login.getScreen_name());
        assertEquals(0, login.getUser_premium());
        assertEquals(0, gson.fromJson(reply, LoginDo.class).getUserPremium());
        assertEquals(0, gson.fromJson(call("do", "login", "sid", sid, "username", "anna", "password", "wrong1"), LoginResponse.class).getStatus());
        LoginResponse expired = gson.fromJson(call("do", "login", "sid", "nosuchsid", "username", "anna", "password", "secret1"), LoginResponse.class);
        assertEquals(-1, expired.getStatus());
        assertEquals("!auth or expired sid", expired.getMsg());

        assertEquals("1", gson.fromJson(call("do", "recover", "sid", sid, "username", "anna"), PasswordRecoveryResponse.class).getStatus());
        assertEquals("0", gson.fromJson(call("do", "recover", "sid", sid, "username", "nobody"), PasswordRecoveryResponse.class).getStatus());
        assertFalse(GuideServer.outbox.toString().contains("secret1"));

        assertEquals("1", gson.fromJson(call("do", "logout", "sid", sid), BaseDo.class).getStatus());
        assertEquals("-1", gson.fromJson(call("do", "logout", "sid", "nosuchsid"), BaseDo.class).getStatus());
    }

    @Test
    public void promoCodesAreRefused() throws Exception {
        BaseResponse promo = gson.fromJson(call("do", "promo", "sid", newSession(), "code", "FREE-GUIDE"), BaseResponse.class);
        assertEquals("0", promo.getStatus());
        assertNull(promo.getSid());
    }

    @Test
    public void backupUploadListAndDownload() throws Exception {
        String sid = newSession();
        call("do", "register", "sid", sid, "email", "ben@mail.example", "password", "secret2", "username", "ben");
        WebService ws = WebService.getInstance(WebManager.getServerUrl());
        assertEquals("{\"status\":\"2\",\"msg\":\"no backups\"}", xws(ws.getHttpResponse(params("do", "backup_list", "sid", sid, "kind", 2))));

        // json.txt as SightDatabase.prepareBackupData writes it: cities, then items by type with pack_id
        JsonObject json = new JsonObject();
        JsonArray cities = new JsonArray();
        for (int id : new int[]{12, 40}) {
            City city = new City();
            city.setLocationId(id);
            city.setLocationName("City " + id);
            cities.add(gson.toJsonTree(city));
        }
        json.add("cities", cities);
        json.add("post_bookmarks", JsonParser.parseString("[{\"pack_id\":12,\"name\":\"Old Church\"}]"));
        json.add("post_cs_locations", JsonParser.parseString("[{\"pack_id\":40,\"name\":\"Cafe\",\"photos\":[\"p40.jpg\"]}]"));
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipBytes);
        zip.putNextEntry(new ZipEntry("json.txt"));
        zip.write(json.toString().getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("images/p40.jpg"));
        zip.write(new byte[300]);
        zip.close();

        // the upload body exactly as BackupManager.uploadZippedData writes it (no closing delimiter)
        String b = "4242", crlf = "\r\n";
        HttpURLConnection conn = (HttpURLConnection) new URL(WebManager.getServerUrl()).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + b);
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.writeBytes(crlf + "--" + b + crlf + "Content-Disposition: form-data; name=\"file\";filename=\"BackUpData.zip\"" + crlf
                + "Content-Type: application/zip" + crlf + crlf);
        dos.write(zipBytes.toByteArray());
        dos.writeBytes(crlf + "--" + b + crlf + "Content-Disposition: form-data; name=\"do\";" + crlf + crlf + "post_backup"
                + crlf + "--" + b + crlf + "Content-Disposition: form-data; name=\"sid\";" + crlf + crlf + sid + crlf + "--" + b + crlf);
        dos.close();
        assertEquals(200, conn.getResponseCode());
        BackUpResponse upload = gson.fromJson(conn.getHeaderField("X-WS"), BackUpResponse.class);
        assertEquals(1, upload.getStatus());

        HttpResponse list = ws.getHttpResponse(params("do", "backup_list", "sid", sid, "kind", 2));
        assertEquals("1", new org.json.JSONObject(xws(list)).getString("status"));
        City[] listed = gson.fromJson(new String(readAll(list), "UTF-8"), City[].class);
        assertEquals(2, listed.length);
        assertEquals(40, listed[1].getLocationId());
        assertEquals(upload.getBk_unix_date(), listed[1].getBk_unix_date());
        assertTrue(Long.parseLong(listed[1].getData_size()) > 300);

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

    private static byte[] readAll(HttpResponse response) throws Exception {
        return readAll(response.getEntity().getContent());
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
