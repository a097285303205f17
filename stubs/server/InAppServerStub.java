package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the in-app server, which the library's maker runs and which can't be had here.
 * It serves on a free loopback port from its own data, a JSON object of app ids, each with its
 * "config" and "campaigns" (each campaign's meta and its "payload"):
 * POST /v1/sync {app_id} answers the config and the campaigns without payloads;
 * POST /v1/payload {app_id, campaign_id[, event_name, attributes, device_info]} answers the
 * campaign's payload, its html's {{attribute}} marks filled from the request's attributes.
 * An unknown app or campaign gets 404.
 */
public final class InAppServerStub {
    private final JSONObject apps;
    private final HttpServer server;

    public InAppServerStub(String data) throws IOException, JSONException {
        apps = new JSONObject(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/sync", exchange -> answer(exchange, this::sync));
        server.createContext("/v1/payload", exchange -> answer(exchange, this::payload));
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject sync(JSONObject request) throws JSONException {
        JSONObject app = apps.optJSONObject(request.getString("app_id"));
        if (app == null) {
            return null;
        }
        JSONArray campaigns = new JSONArray();
        JSONArray stored = app.getJSONArray("campaigns");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject campaign = new JSONObject(stored.getJSONObject(i).toString());
            campaign.remove("payload");
            campaigns.put(campaign);
        }
        return new JSONObject().put("config", app.getJSONObject("config")).put("campaigns", campaigns);
    }

    private JSONObject payload(JSONObject request) throws JSONException {
        JSONObject app = apps.optJSONObject(request.getString("app_id"));
        JSONArray stored = app == null ? new JSONArray() : app.getJSONArray("campaigns");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject campaign = stored.getJSONObject(i);
            if (campaign.getString("campaign_id").equals(request.getString("campaign_id"))) {
                JSONObject payload = new JSONObject(campaign.getJSONObject("payload").toString()).put("campaign_id", campaign.getString("campaign_id"));
                JSONObject attributes = request.optJSONObject("attributes");
                String html = payload.optString("html", null);
                if (attributes != null && html != null) {
                    for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        html = html.replace("{{" + key + "}}", attributes.getString(key));
                    }
                }
                return payload.put("html", html);
            }
        }
        return null;
    }

    private interface Route {
        JSONObject apply(JSONObject request) throws JSONException;
    }

    private static void answer(HttpExchange exchange, Route route) throws IOException {
        byte[] body;
        int status;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject response = route.apply(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            status = response == null ? 404 : 200;
            body = response == null ? new byte[0] : response.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
