/*
 * Stand-in for the app's own server, which can't be had. A small working replacement on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 and a free port, all state in memory. It keeps what
 * the app sends and answers from that; prices come only from the table set by setPrices.
 *
 * URL layout (base = baseUrl(), e.g. http://127.0.0.1:PORT/):
 *   GET  base + "config"   remote-config JSON (flat key -> value); its "config" entry carries the
 *                          URL and key fields pointing here (see config() below)
 *   GET  base + "rates"    rates feed (defaultUrl): [{s: feed id, d: time in s, cl: price}]
 *   POST base + "api/"     price POST (serverUrl): {pair: "A,B" | "all" | "binance", k, ...}
 *                          -> {s:1, d:[{s, e:"fxb"|"bin", p, t}]}; "binance" -> {s:1, d:{sym:{s,p,t}}}
 *   POST base + "api/" + name (apiBase + name, and serverUrl + "set_active"):
 *     get_a, u_da {k,u,d}           -> {s:1, a:[{id,symbol,tf,state,data(text),note,sound,active,num,eval,his(text)}]}
 *     get_price {k,t,u,d}           -> {s:1, a:[{id,symbol,alert_mode,sound_up,sound_down,data(text),his(text),cate,user_id,device_id}]}
 *     reg {k,t,id,u,d,o,l}          indicator alerts: t 0 add (l = entry), 1 edit (l merged), 2 toggle
 *                                   (l = {active}), 3 delete, 4 note/sound/num only (l merged)
 *                                   -> {s:1, t, id, d:{<indicator id>:{s:1}}}; an unknown id or another
 *                                   user's alert -> {s:4}
 *     reg_price {k,t,id,u,d,l}      cloud price alerts, for AddAlarmActivity.sendAlarmRequest: same
 *                                   rules as reg. l is the cloud item {symbol, alert_mode, sound_up,
 *                                   sound_down, cate, data:{da:{target,act,note}, ua:{target,act,note}}}
 *                                   (whole item on t 0 and 1; t 3 needs only id). The server sets id,
 *                                   user_id (= u), device_id (= d) and his ([] on add).
 *                                   -> {s:1, t, id, d:{}}; get_price then lists the item.
 *     set_active {k,symbol,state,u} -> {s:1}; sets "state" on u's indicator alerts of that symbol
 *     reg_mail {k,u,d,t,m|code|state} t 0 register m (issues a code, see mailCode), 1 verify code
 *                                   -> {s:1,state:4} or {s:10}, 2 state 4 on / 3 off -> {s:1}
 *     get_u {k,u,t} (t 0: u = user id, t 1: u = device id) -> {s:1, tag, u:[stored user]} or {s:1, u:[]}
 *     reg_u t 0 {k,u:{...}} -> {s:1, id, fullReward, tag}; t 1 {k,id,device_id,u:{...}} -> {s:1}
 *     get_order {k,id} -> {s:1, o:[{id,device,count,...}]}; reg_order t 0 {o:{id,...}}, t 1 {id,o} -> {s:1}
 *     verify {k,sub} -> {s:1, v:0}: the licence check always refuses (the user stays unpaid)
 * A wrong key "k" gets {s:0}; a malformed body gets {s:4}. Bodies are JSON; replies are plain JSON
 * (an Accept-Encoding: gzip header is ignored).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {
    /** The key handed out in the config (athkey, miKey); every POST must carry it as "k". */
    public static final String API_KEY = "local-test-key-0001";
    public static final String SECRET_KEY = "local-test-secret-0001";
    /** The rates feed numbers its instruments; GET rates answers "s" with these ids. */
    private static final String FEED_IDS = "NZDJPY:27,EURCHF:14,GBPNOK:137,NOKJPY:1863,EURGBP:17,XAUUSD:51,EURNOK:19,USDSGD:41,ZARJPY:1893,CADJPY:12,EURPLN:21,GBPSEK:1236,EURTRY:23,USDMXN:36,GBPJPY:4,AUS200:2729,USDZAR:45,EURCAD:13,EURZAR:1233,GBPMXN:2872,EURSGD:1246,EURHUF:18,EURSEK:22,AUDNZD:10,US2000:2482,AUDSGD:1234,USDCZK:31,NZDCAD:26,AUDJPY:9,EURJPY:7,GBPCHF:25,USDNOK:37,USDCHF:29,CHFSGD:1245,NZDCHF:49,USDCAD:5,GBPAUD:107,NOKSEK:3240,CHFJPY:46,USDSEK:40,AUDCHF:47,GBPSGD:1247,EURNZD:20,EURUSD:1,EURMXN:2114,CADCHF:103,USDTHB:42,EURCZK:15,GBPUSD:2,USDPLN:38,SGDJPY:131,GBPNZD:48,GBPCAD:24,XAGUSD:50,XAUEUR:2119,XAUAUD:2115,AUDUSD:11,HK50:122448,AUDCAD:8,GBPTRY:2012,JPN225:3001,USDJPY:3,USDCNH:5779,SEKJPY:2090,IT40:122449,EURAUD:6,USDHKD:33,USDHUF:34,XAGEUR:3473,NZDUSD:28,USDRUB:2076,USDTRY:43,NAS100:2348";

    private static volatile Map<String, Double> forex = new LinkedHashMap<>();
    private static volatile Map<String, Double> binance = new LinkedHashMap<>();
    private static volatile AppServer last;

    private final HttpServer http;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Long, JSONObject> indiAlerts = new LinkedHashMap<>();
    private final Map<Long, JSONObject> priceAlerts = new LinkedHashMap<>();
    private final Map<String, JSONObject> mails = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 101;
    private long nextAlertId = 10001;

    private AppServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static AppServer start() throws IOException {
        AppServer server = new AppServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.http.createContext("/", server::handle);
        server.http.start();
        last = server;
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String configUrl() {
        return baseUrl() + "config";
    }

    public void stop() {
        http.stop(0);
    }

    /** Sets the whole price table: forex/metal/index symbols and Binance symbols. */
    public static void setPrices(Map<String, Double> forexPrices, Map<String, Double> binancePrices) {
        forex = new LinkedHashMap<>(forexPrices);
        binance = new LinkedHashMap<>(binancePrices);
    }

    /** The verification code the last started server mailed to this address, or -1. */
    public static int mailCode(String address) {
        AppServer server = last;
        if (server == null) return -1;
        synchronized (server) {
            for (JSONObject m : server.mails.values()) {
                if (m.optString("m").equals(address)) return m.optInt("code");
            }
        }
        return -1;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object reply = null;
        try {
            if (path.equals("/config")) {
                reply = config();
            } else if (path.equals("/rates")) {
                reply = rates();
            } else if (path.startsWith("/api/") && ex.getRequestMethod().equals("POST")) {
                try {
                    JSONObject q = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    reply = API_KEY.equals(q.optString("k")) ? api(path.substring(5), q) : status(0);
                } catch (JSONException | RuntimeException e) {
                    reply = status(4);
                }
            }
        } catch (JSONException e) {
            reply = null;
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Remote-config values. The "config" entry's URL and key fields point here, as state.AppState.init
     * maps them: nhkey -> serverUrl and masterkey -> apiBase, both base + "api/" (the price POST is
     * at the bare base, set_active at base + "set_active"), bkkey -> defaultUrl (base + "rates"),
     * athkey -> apiKey (API_KEY; miKey carries it too). secretKey opens the app's key gates.
     * lockVersion stays below the app's 2261 and the two objects the app reads with
     * optJSONObject(..).toString() are present. checkSubs turns on the verify call. indi_data
     * (INDI_DATA) is what the indicator editor offers; its help links point at base + "help/".
     * fixdelayF 1000 puts AlarmReceiver in polling mode (evaluateAlertState lists the symbols of
     * active alarms and they are fetched from the price POST); any other value (the app's default
     * 70000) leaves the lists empty and waits for prices pushed over FCM, which isn't had here.
     */
    private JSONObject config() throws JSONException {
        String api = baseUrl() + "api/";
        JSONObject c = new JSONObject().put("secretKey", SECRET_KEY).put("nhkey", api).put("masterkey", api)
                .put("bkkey", baseUrl() + "rates").put("athkey", API_KEY).put("miKey", API_KEY)
                .put("lockVersion", 2119).put("indiServerTimeOff_cat", new JSONObject()).put("catTypeName", new JSONObject());
        return new JSONObject().put("config", c.toString()).put("checkSubs", "true")
                .put("indi_data", INDI_DATA.replace("HELP/", baseUrl() + "help/"))
                .put("fixdelayF", 1000);
    }

    /**
     * Indicator editor data: symbol categories (category -> symbol -> info), timeframes, eval
     * modes, the groups ("support": position 1 is the Pattern group), each group's list of
     * indicators with their lines and condition templates (l/m/r sides, see ConditionFragment),
     * indicator definitions (param types, names, [default, min, max, skip values]), the other-
     * indicator table, choice names and help links ([label, url, open type]).
     */
    private static final String INDI_DATA = """
            {"symbol": {"Forex": {"EURUSD": {"ft": 1, "os": "Euro / US Dollar"}, "XAUUSD": {"ft": 1, "os": "Gold / US Dollar"}},
                        "Crypto": {"BTCUSDT": {"ft": 2, "os": "Bitcoin / Tether"}}},
             "tf": ["M15", "H1", "D1", "MTF"],
             "eval_mode": ["Closed Candle", "Every Minute"],
             "eval_note": ["Checked on the last closed candle", "Checked every minute on live data"],
             "mtf_data_use": ["Closed Candle", "Every Minute"],
             "support": ["Indicators", "Patterns"],
             "Indicators": {"track_back": 2, "list": {
                 "MA": {"line": [""], "info": [{"id": 1, "l": [0, 0, 0], "m": 0, "r": [3, 0, [20, 0]]},
                                               {"id": 2, "l": [0, 0, 0], "m": 1, "r": [3, 0, [20, 0]]}]},
                 "RSI": {"line": ["RSI"], "info": [{"id": 1, "l": [3, 0, [14]], "m": 2, "r": [1, 70, [0, 100]]},
                                                   {"id": 2, "l": [3, 0, [14]], "m": 3, "r": [1, 30, [0, 100]]}]}}},
             "Patterns": {"track_back": 2, "list": {
                 "Engulfing": {"id": 3, "type": 2, "trend": 2, "name": "Engulfing", "link": ["Engulfing", "HELP/engulfing", 1]}}},
             "define": {"MA": {"name": "Moving Average", "param": [7, 15], "pname": ["Period", "Method"],
                               "default": [[20, 2, 500, []], [0, 1]], "link": ["MA", "HELP/ma", 1]},
                        "RSI": {"name": "Relative Strength Index", "param": [7], "pname": ["Period"],
                                "default": [[14, 2, 100, []]], "link": ["RSI", "HELP/rsi", 1]},
                        "Patterns": {"name": "Patterns", "param": [7], "pname": ["Period"], "default": [[14, 5, 100, []]]}},
             "otherIndi": {"MA": {"l": [0], "d": [20, 0]}, "RSI": {"l": [0], "d": [14]}},
             "price_check": [["Close", "Open", "High", "Low"]],
             "price_type": ["PRICE_CLOSE", "PRICE_OPEN"], "ma_method": ["SMA", "EMA"], "volume_type": ["VOLUME_TICK"],
             "dist_cond": ["None", "Above", "Below"], "dist_value_type": ["%", "Value"],
             "help": {"d": "HELP/", "al": [["Alert guide", "HELP/alert", 1]], "cnd": [["Condition guide", "HELP/condition", 1]],
                      "hm": ["Help", "HELP/", 1], "tg": ["Telegram", "HELP/group", 0]}}
            """;

    private JSONArray rates() throws JSONException {
        Map<String, Double> table = forex;
        JSONArray a = new JSONArray();
        for (String entry : FEED_IDS.split(",")) {
            String[] f = entry.split(":");
            if (table.containsKey(f[0])) {
                a.put(new JSONObject().put("s", Integer.parseInt(f[1])).put("d", System.currentTimeMillis() / 1000).put("cl", table.get(f[0])));
            }
        }
        return a;
    }

    private JSONObject prices(String pair) throws JSONException {
        long now = System.currentTimeMillis();
        Map<String, Double> fx = forex, bin = binance;
        if (pair.equals("binance")) {
            JSONObject d = new JSONObject();
            for (Map.Entry<String, Double> e : bin.entrySet()) {
                d.put(e.getKey(), new JSONObject().put("s", e.getKey()).put("p", e.getValue()).put("t", now));
            }
            return status(1).put("d", d);
        }
        List<String> wanted = Arrays.asList(pair.split(","));
        JSONArray d = new JSONArray();
        for (Map<String, Double> table : Arrays.asList(fx, bin)) {
            for (Map.Entry<String, Double> e : table.entrySet()) {
                if (pair.equals("all") || wanted.contains(e.getKey())) {
                    d.put(new JSONObject().put("s", e.getKey()).put("e", table == bin ? "bin" : "fxb").put("p", e.getValue()).put("t", now));
                }
            }
        }
        return status(1).put("d", d);
    }

    private synchronized JSONObject api(String name, JSONObject q) throws JSONException {
        int u = q.optInt("u");
        switch (name) {
            case "": return prices(q.optString("pair"));
            case "get_a": case "u_da": return list(indiAlerts, u);
            case "get_price": return list(priceAlerts, u);
            case "reg": return register(indiAlerts, q);
            case "reg_price": return register(priceAlerts, q);
            case "set_active":
                for (JSONObject a : indiAlerts.values()) {
                    if (a.optInt("user_id") == u && a.optString("symbol").equals(q.optString("symbol"))) a.put("state", q.optInt("state"));
                }
                return status(1);
            case "reg_mail": return mail(q);
            case "get_u": {
                JSONObject user = q.optInt("t") == 1 ? byDevice(q.optString("u")) : users.get(u);
                if (user == null) return status(1).put("u", new JSONArray());
                return status(1).put("tag", "tag" + user.optInt("user_id")).put("u", new JSONArray().put(user));
            }
            case "reg_u": {
                if (q.optInt("t") == 1) {
                    JSONObject user = users.get(q.optInt("id"));
                    if (user == null) return status(4);
                    merge(user, q.optJSONObject("u"));
                    return status(1);
                }
                JSONObject user = new JSONObject(q.optJSONObject("u").toString());
                int id = nextUserId++;
                user.put("user_id", id).put("quotaDB", user.optString("quotaDB", "[]"));
                users.put(id, user);
                return status(1).put("id", id).put("fullReward", user.optLong("fullReward")).put("tag", "tag" + id);
            }
            case "get_order": {
                JSONObject order = orders.get(q.optString("id"));
                return status(1).put("o", order == null ? new JSONArray() : new JSONArray().put(order));
            }
            case "reg_order": {
                JSONObject o = q.optJSONObject("o");
                if (q.optInt("t") == 0) {
                    orders.put(o.optString("id"), new JSONObject(o.toString()));
                } else if (orders.containsKey(q.optString("id"))) {
                    merge(orders.get(q.optString("id")), o);
                } else {
                    return status(4);
                }
                return status(1);
            }
            case "verify": return status(1).put("v", 0);
            default: return null;
        }
    }

    private JSONObject list(Map<Long, JSONObject> store, int u) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject alert : store.values()) {
            if (alert.optInt("user_id") != u) continue;
            JSONObject item = new JSONObject(alert.toString());
            // data and his travel as JSON text, as the app parses them.
            item.put("data", alert.optString("data", "[]")).put("his", alert.optString("his", "[]"));
            a.put(item);
        }
        return status(1).put("a", a);
    }

    private JSONObject register(Map<Long, JSONObject> store, JSONObject q) throws JSONException {
        int t = q.optInt("t");
        int u = q.optInt("u");
        long id = q.optLong("id");
        JSONObject l = q.optJSONObject("l") != null ? q.optJSONObject("l") : new JSONObject();
        JSONObject alert;
        if (t == 0) {
            id = nextAlertId++;
            alert = new JSONObject().put("his", new JSONArray());
            store.put(id, alert);
        } else {
            alert = store.get(id);
            if (alert == null || alert.optInt("user_id") != u) return status(4);
            if (t == 3) {
                store.remove(id);
                return status(1).put("t", t).put("id", id).put("d", new JSONObject());
            }
        }
        merge(alert, l);
        alert.put("id", id).put("user_id", u).put("device_id", q.optString("d"));
        // Each indicator id the alert's conditions use is reported as registered.
        JSONObject d = new JSONObject();
        JSONArray conditions = l.optJSONArray("data");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject c = conditions.optJSONObject(i);
            if (c == null) continue;
            if (c.optString("id1").length() > 2) d.put(c.optString("id1"), status(1));
            if (c.optInt("type") == 0 && c.optString("id2").length() > 2) d.put(c.optString("id2"), status(1));
        }
        return status(1).put("t", t).put("id", id).put("d", d);
    }

    private JSONObject mail(JSONObject q) throws JSONException {
        String u = q.optString("u");
        JSONObject m = mails.get(u);
        int t = q.optInt("t");
        JSONObject reply = status(1);
        if (t == 0) {
            m = new JSONObject().put("m", q.optString("m")).put("code", 100000 + random.nextInt(900000)).put("state", 1);
            mails.put(u, m);
        } else if (m == null) {
            return status(0);
        } else if (t == 1) {
            if (q.optInt("code") != m.optInt("code")) return status(10);
            m.put("state", 4);
            reply.put("state", 4);
        } else if (m.optInt("state") < 3) {
            return status(0);
        } else {
            m.put("state", q.optInt("state"));
        }
        JSONObject user = users.get(q.optInt("u"));
        if (user != null) user.put("mail", m.optString("m")).put("mail_state", m.optInt("state"));
        return reply;
    }

    private JSONObject byDevice(String device) {
        for (JSONObject user : users.values()) {
            if (user.optString("device_id").equals(device)) return user;
        }
        return null;
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static JSONObject status(int s) throws JSONException {
        return new JSONObject().put("s", s);
    }
}
