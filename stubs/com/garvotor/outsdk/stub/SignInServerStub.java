/*
 * 替身（stand-in）：登录与授权服务器。
 * 厂商的登录服务（login.vendor.example/intf.php）和授权服务（openapi.vendor.example/oauth2/authorize.json）
 * 不在本项目内，测试和试用时由这个本地 HTTP 服务器（127.0.0.1，JDK 的 com.sun.net.httpserver）代为应答。
 * 它只供测试使用，不属于 SDK。
 */
package com.garvotor.outsdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInServerStub {
    /** 端口放在系统属性里：Robolectric 的每个沙箱类加载器都会重新加载本类，而服务器和 URL 工厂每个 JVM 只有一个 */
    private static final String PORT_PROPERTY = "outsdk.stub.port";
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    /**
     * 启动替身（每个 JVM 一次），并把 https://….vendor.example/… 的请求转到它
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty(PORT_PROPERTY) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/intf.php", SignInServerStub::login);
        server.createContext("/oauth2/authorize.json", SignInServerStub::authorize);
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));

        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().endsWith("vendor.example")) {
                    throw new IOException("only vendor.example is served here: " + url);
                }
                int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        if (isEmpty(params.get("username")) || isEmpty(params.get("password")) || isEmpty(params.get("sig"))) {
            answer(exchange, "{\"errno\":1,\"errmsg\":\"用户名或密码为空\"}");
            return;
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", "Q=" + session + "; path=/");
        answer(exchange, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"username\":\"" + params.get("username") + "\"}}");
    }

    private static void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        boolean loggedIn = cookie != null && cookie.startsWith("Q=") && SESSIONS.contains(cookie.substring(2));
        if (!loggedIn || isEmpty(params.get("client_id"))) {
            answer(exchange, "{\"error\":\"access_denied\",\"error_description\":\"未登录\"}");
            return;
        }
        String code = params.get("client_id") + "-" + UUID.randomUUID().toString().replace("-", "");
        answer(exchange, "{\"code\":\"" + code + "\",\"state\":\"" + params.get("state") + "\"}");
    }

    /** 地址中的参数与表单参数 */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int pos = part.indexOf('=');
            if (pos > 0) {
                params.put(URLDecoder.decode(part.substring(0, pos), "UTF-8"),
                        URLDecoder.decode(part.substring(pos + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
