package com.brilavan.stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the statistics backend (the product's own server, not here): on 127.0.0.1 it takes
 * the POSTed JSON array of events, keeps and prints them, and answers 200; every answer carries the
 * Date header that time calibration reads.
 */
public class TjServerStub {

    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    public TjServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("[tj server] received: " + body);
                synchronized (this) {
                    try {
                        JSONArray array = new JSONArray(body);
                        for (int i = 0; i < array.length(); i++) {
                            events.add(array.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                    notifyAll();
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The first received event of that name, waiting up to timeoutMs for it; null if none came. */
    public synchronized JSONObject awaitEvent(String eventName, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (JSONObject event : events) {
                if (eventName.equals(event.optString("event_name"))) {
                    return event;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }
}
