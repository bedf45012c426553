/*
 * Stand-in for the servers that the library calls, which can't be had here: the bid server (profile
 * configuration and OpenRTB bids), the FAN bid endpoint, and every tracker URL. One local HTTP server
 * on 127.0.0.1 at a free port. It answers bids from the demand that a test or the example configures
 * (no demand: no bid) and records each call. A URLStreamHandlerFactory, installed once per JVM, sends
 * every https request to it with the original host in a header, so the library keeps its own URLs.
 */
package com.pubmatic.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** The header that carries the host the library asked for. */
    public static final String HOST_HEADER = "X-Stub-Host";
    private static final String PORT_PROPERTY = "stubs.server.port";
    private static final String BID_SERVER_HOST = "bid.openwrap.local";
    private static final String FAN_HOST = "an.facebook.com";
    private static StubServer instance;

    /** What a buyer bids for an ad unit (or FAN placement). */
    public static class Demand {
        final double price;
        final String adm;
        final int expirySeconds;

        public Demand(double price, String adm, int expirySeconds) {
            this.price = price;
            this.adm = adm;
            this.expirySeconds = expirySeconds;
        }
    }

    /** One recorded call. */
    public static class Call {
        public final String method;
        public final String url;
        public final String body;

        Call(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, JSONArray> profiles = new ConcurrentHashMap<>();
    private final Map<String, Demand> demand = new ConcurrentHashMap<>();
    private final List<Call> calls = new ArrayList<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        installRedirect();
    }

    /** Starts the server once, or gives the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("Stub server did not start", e);
            }
        }
        return instance;
    }

    /** Stops the server: the library's requests then find nothing listening. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    /** The profile configuration of a publisher's profile: its partners, as the SDK reads them. */
    public void setProfile(String publisherId, int profileId, JSONArray partners) {
        profiles.put(publisherId + "/" + profileId, partners);
    }

    /** Demand for an ad unit of the bid server, or a FAN placement. */
    public void setDemand(String tagId, Demand tagDemand) {
        demand.put(tagId, tagDemand);
    }

    public void clear() {
        profiles.clear();
        demand.clear();
        synchronized (calls) {
            calls.clear();
        }
    }

    /** Every call received so far. */
    public List<Call> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst(HOST_HEADER);
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        synchronized (calls) {
            calls.add(new Call(exchange.getRequestMethod(), "https://" + host + exchange.getRequestURI(), body));
        }
        try {
            if (BID_SERVER_HOST.equals(host) && path.startsWith("/config/")) {
                answerProfile(exchange, path);
            } else if (BID_SERVER_HOST.equals(host) && path.equals("/translator")) {
                answerBids(exchange, new JSONObject(body));
            } else if (FAN_HOST.equals(host) && path.equals("/placementbid.ortb")) {
                answerFanBid(exchange, new JSONObject(body));
            } else {
                send(exchange, 200, "");
            }
        } catch (JSONException e) {
            send(exchange, 400, "Invalid request: " + e.getMessage());
        }
    }

    private void answerProfile(HttpExchange exchange, String path) throws IOException, JSONException {
        String[] parts = path.substring("/config/".length()).replace(".json", "").split("/");
        JSONArray partners = parts.length == 2 ? profiles.get(parts[0] + "/" + parts[1]) : null;
        if (partners == null) {
            send(exchange, 404, "Unknown profile");
            return;
        }
        JSONObject config = new JSONObject().put("pubid", parts[0]).put("pid", Integer.parseInt(parts[1]))
                .put("versionId", 1).put("partners", partners);
        send(exchange, 200, config.toString());
    }

    /** OpenRTB answer: one bid for each impression whose ad unit has demand; none: nbr 0. */
    private void answerBids(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject response = new JSONObject().put("id", request.optString("id"));
        JSONArray imps = request.optJSONArray("imp");
        if (imps == null || imps.length() == 0) {
            send(exchange, 200, response.put("nbr", 2).toString());
            return;
        }
        JSONArray bids = new JSONArray();
        for (int i = 0; i < imps.length(); i++) {
            JSONObject imp = imps.getJSONObject(i);
            Demand tagDemand = demand.get(imp.optString("tagid"));
            if (tagDemand != null) {
                bids.put(bid(imp, tagDemand));
            }
        }
        if (bids.length() == 0) {
            response.put("nbr", 0);
        } else {
            response.put("seatbid", new JSONArray().put(new JSONObject().put("seat", "ow-server").put("bid", bids)));
        }
        send(exchange, 200, response.toString());
    }

    private JSONObject bid(JSONObject imp, Demand tagDemand) throws JSONException {
        boolean video = tagDemand.adm.trim().startsWith("<VAST");
        JSONObject size = video ? imp.optJSONObject("video") : null;
        if (size == null && imp.optJSONObject("banner") != null) {
            JSONArray formats = imp.getJSONObject("banner").optJSONArray("format");
            size = formats == null ? null : formats.optJSONObject(0);
        }
        String bidId = UUID.randomUUID().toString();
        JSONObject bid = new JSONObject().put("id", bidId).put("impid", imp.optString("id"))
                .put("price", tagDemand.price).put("adm", tagDemand.adm)
                .put("nurl", "https://" + BID_SERVER_HOST + "/win?bid=" + bidId)
                .put("ext", new JSONObject().put("crtype", video ? "video" : "banner"));
        if (size != null) {
            bid.put("w", size.optInt("w")).put("h", size.optInt("h"));
        }
        if (tagDemand.expirySeconds > 0) {
            bid.put("exp", tagDemand.expirySeconds);
        }
        return bid;
    }

    /**
     * FAN's answer: a bid whose payload names the placement, with FAN's macro trackers; no
     * demand or no buyer token: 204 or 400 with the reason in x-fb-an-errors.
     */
    private void answerFanBid(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        String placementId = imp.optString("tagid");
        JSONObject user = request.optJSONObject("user");
        if (user == null || user.optString("buyeruid").isEmpty()) {
            exchange.getResponseHeaders().add("x-fb-an-errors", "Missing bidder token");
            send(exchange, 400, "");
            return;
        }
        Demand placementDemand = demand.get(placementId);
        if (placementDemand == null) {
            exchange.getResponseHeaders().add("x-fb-an-errors", "No fill for placement " + placementId);
            send(exchange, 204, null);
            return;
        }
        String auctionId = UUID.randomUUID().toString();
        String tracker = "https://www.facebook.com/audiencenetwork/nurl/?partner=${PARTNER_FBID}&app=${APP_FBID}"
                + "&auction=" + auctionId + "&ortb_loss_code=${AUCTION_LOSS}&clearing_price=${AUCTION_PRICE}";
        JSONObject bid = new JSONObject().put("id", auctionId).put("impid", imp.optString("id"))
                .put("price", placementDemand.price)
                .put("adm", new JSONObject().put("placement_id", placementId).toString())
                .put("nurl", tracker).put("lurl", tracker);
        JSONObject response = new JSONObject().put("id", request.optString("id")).put("seatbid",
                new JSONArray().put(new JSONObject().put("seat", "fan").put("bid", new JSONArray().put(bid))));
        send(exchange, 200, response.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status != 204) {
                out.write(bytes);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Sends every https URL of this JVM to the server that runs now. */
    private static void installRedirect() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    URL local = new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY, 0), url.getFile());
                    HttpURLConnection connection = (HttpURLConnection) local.openConnection();
                    connection.setRequestProperty(HOST_HEADER, url.getHost());
                    return connection;
                }
            });
        } catch (Error alreadyInstalled) {
            // Installed by an earlier class loader of this JVM; it reads the port of the server that runs now.
        }
    }
}
