package com.calvaza.android.web.core;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Sends a parameter map to the server over HttpURLConnection: form-encoded POST, multipart POST
 * or GET. Replies are read as text, or kept whole as an Apache HttpResponse for the callers that
 * read the X-WS header.
 */
public class WebService {
    private final String url;

    private WebService(String url) {
        this.url = url;
    }

    public static WebService getInstance(String url) {
        return new WebService(url);
    }

    /** POSTs the parameters form-encoded and returns the reply body. */
    public String webInvoke(Map<String, Object> params) throws IOException {
        return new String(read(post(params)), "UTF-8");
    }

    /** POSTs the parameters form-encoded and returns status, headers and body. */
    public HttpResponse getHttpResponse(Map<String, Object> params) throws IOException {
        HttpURLConnection conn = post(params);
        byte[] body = read(conn);
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                conn.getResponseCode(), conn.getResponseMessage());
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() == null)
                continue;
            // Header names are case-insensitive on the wire; HttpTaskForWS looks for the text "X-WS:".
            String name = header.getKey().equalsIgnoreCase("X-WS") ? "X-WS" : header.getKey();
            for (String value : header.getValue())
                response.addHeader(name, value);
        }
        response.setEntity(new ByteArrayEntity(body));
        return response;
    }

    /** POSTs the parameters as multipart/form-data (File values as file parts) and returns the reply body. */
    public String webInvokeM(Map<String, Object> params) throws IOException {
        String boundary = Long.toString(System.currentTimeMillis());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                IOUtils.copy(in, out);
                in.close();
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                        + param.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return new String(read(conn), "UTF-8");
    }

    /**
     * GETs the URL with "do" set to methodName and the parameters in the query. With fromHeader the
     * X-WS header is returned when the reply has one, otherwise the body.
     */
    public String webGet(String methodName, Map<String, Object> params, boolean fromHeader) throws IOException {
        String query = encode(params);
        if (methodName != null)
            query = "do=" + URLEncoder.encode(methodName, "UTF-8") + (query.isEmpty() ? "" : "&" + query);
        HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
        byte[] body = read(conn);
        String header = conn.getHeaderField("X-WS");
        if (fromHeader && header != null)
            return header;
        return new String(body, "UTF-8");
    }

    private HttpURLConnection post(Map<String, Object> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(encode(params).getBytes("UTF-8"));
        out.close();
        return conn;
    }

    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /** Reads the whole body, the error body for a status of 400 or more. */
    private static byte[] read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        byte[] body = new byte[0];
        if (in != null) {
            body = IOUtils.toByteArray(in);
            in.close();
        }
        conn.disconnect();
        return body;
    }
}
