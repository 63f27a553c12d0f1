/*
 * Stand-in for the CRM server the app talks to (test scope; not the real server). A small HTTP server
 * on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port, seeded from the class-path
 * resource /crm-seed.json. It reads GET query params, POST forms and multipart uploads (query and body
 * merged), hands the JSON interfaces to CrmStore, the web pages to CrmPages and the desk's app icons
 * to /crm-icons/, and answers {"success":false,"msg":...} for what it can't serve.
 */
package com.kc.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrmServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final HttpServer server;
    private final CrmStore store;
    private final CrmPages pages;

    private CrmServer(HttpServer server, CrmStore store) {
        this.server = server;
        this.store = store;
        this.pages = new CrmPages(store);
    }

    public static CrmServer start() throws IOException {
        CrmStore store;
        try (Reader seed = new InputStreamReader(CrmServer.class.getResourceAsStream("/crm-seed.json"), StandardCharsets.UTF_8)) {
            store = new CrmStore(seed);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        final CrmServer crm = new CrmServer(http, store);
        store.host = crm.url();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                crm.handle(exchange);
            }
        });
        http.start();
        return crm;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS the app handed over for sending, as kept: {sms_id, name, phone, content, sendtime, createtime}. */
    public List<JsonObject> smsMessages() {
        return store.smsMessages;
    }

    /** The SMS templates the app saved: {template_id, content, createtime}. */
    public List<JsonObject> smsTemplates() {
        return store.smsTemplates;
    }

    /**
     * The visits stored from /api/talk (talk_serialnumber, customer_id, starttime, stoptime and the uploaded
     * "files"), for tests to look at.
     */
    public List<JsonObject> talks() {
        return new ArrayList<>(store.talks);
    }

    /**
     * The default executor runs one exchange at a time, so the store needs no locking.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            List<CrmStore.Upload> uploads = new ArrayList<>();
            readParams(exchange, params, uploads);
            if (path.startsWith("/icon/")) {
                InputStream icon = CrmServer.class.getResourceAsStream("/crm-icons/" + path.substring(6));
                if (icon != null) {
                    send(exchange, 200, "image/png", readAll(icon));
                    return;
                }
            }
            String html = pages.page(path, params, exchange.getRequestMethod());
            if (html != null) {
                send(exchange, 200, HTML, html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = store.answer(path, params, uploads);
            if (answer != null) {
                send(exchange, 200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, JSON, CrmStore.fail("没有这个接口: " + path).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (CrmStore.Refusal e) {
            send(exchange, 200, JSON, CrmStore.fail(e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, JSON, CrmStore.fail("服务器出错: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void readParams(HttpExchange exchange, Map<String, String> params, List<CrmStore.Upload> uploads) throws IOException {
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, uploads);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void decodeForm(String raw, Map<String, String> params) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Works on the body as ISO-8859-1 text, which keeps every byte as one char: field values are then
     * decoded as UTF-8, and of a file part only its name and size are kept.
     */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, List<CrmStore.Upload> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue; // the preamble and the closing "--"
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                uploads.add(new CrmStore.Upload(name, new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), content.length));
            }
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
