package com.zallelin.nologin.ppg.utils;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls whose JSON reply is read into the given class; null on any failure.
 */
public class HttpJsonUtils2 {

    /** The one setting that points the vendor hosts elsewhere (e.g. http://127.0.0.1:8089 for the local stand-in). */
    public static final String SERVER_PROPERTY = "nologin.server";

    /** The URL as written, or with its scheme and host replaced by the nologin.server setting. */
    public static URL url(String url) throws Exception {
        URL given = new URL(url.trim());
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) return given;
        return new URL(server + given.getFile());
    }

    public static class FileNameValuePair implements NameValuePair {
        private final String name;
        private final String fileName;
        private final File file;
        private final String contentType;

        public FileNameValuePair(String name, String fileName, File file, String contentType) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
            this.contentType = contentType;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return fileName;
        }
    }

    public static String encode(List<? extends NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    public static <T> T doGetHttpRequest_Sync(String url, List<? extends NameValuePair> params, Class<T> cls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url(url + "?" + encode(params)).openConnection();
            return read(conn, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T doPostFormEncoded_Sync(String url, List<? extends NameValuePair> params, Class<T> cls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url(url).openConnection();
            conn.setDoOutput(true);
            boolean multipart = false;
            for (NameValuePair pair : params) {
                multipart |= pair instanceof FileNameValuePair;
            }
            byte[] body;
            if (multipart) {
                String boundary = "----nologin" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipart(params, boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                body = encode(params).getBytes("UTF-8");
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return read(conn, cls);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] multipart(List<? extends NameValuePair> params, String boundary) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (NameValuePair pair : params) {
            out.writeBytes("--" + boundary + "\r\n");
            if (pair instanceof FileNameValuePair) {
                FileNameValuePair file = (FileNameValuePair) pair;
                out.writeBytes("Content-Disposition: form-data; name=\"" + file.name + "\"; filename=\"" + file.fileName + "\"\r\n");
                out.writeBytes("Content-Type: " + file.contentType + "\r\n\r\n");
                InputStream in = new FileInputStream(file.file);
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
            } else {
                out.writeBytes("Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n");
                out.write((pair.getValue() == null ? "" : pair.getValue()).getBytes("UTF-8"));
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + boundary + "--\r\n");
        return bytes.toByteArray();
    }

    public static String readText(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }

    private static <T> T read(HttpURLConnection conn, Class<T> cls) throws Exception {
        return new Gson().fromJson(readText(conn), cls);
    }
}
