/*
 * Stand-in for the taxi service's dispatch server (shared/API.md), not the real one: serves
 * /api_client/ on 127.0.0.1 for the start and the tests, keeps orders, clients and card payments
 * in memory and computes each answer from them and its small data below. Its card payment is a
 * billing stand-in: pay_order answers unpaid unless a test sets paid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiServer {
    /** tariff_id, tariff_name, tariff_info, price of the car, price of a km */
    static final String[][] TARIFFS = {{"1", "Эконом", "Подача 100 руб., 20 руб./км", "100", "20"},
            {"2", "Комфорт", "Подача 150 руб., 30 руб./км", "150", "30"}};
    static final String[][] DETAILS = {{"Детское кресло", "100"}, {"Багаж", "50"}, {"Перевозка животных", "150"}};
    /** city, street, house, lat, lon */
    static final String[][] ADDRESSES = {{"Санкт-Петербург", "Невский проспект", "1", "59.9362", "30.3147"},
            {"Санкт-Петербург", "Невский проспект", "28", "59.9357", "30.3259"},
            {"Санкт-Петербург", "Садовая улица", "10", "59.9340", "30.3290"},
            {"Санкт-Петербург", "Московский проспект", "100", "59.8860", "30.3190"}};
    static final Map<String, String> STATES = Map.of("new", "Ищем автомобиль", "car_assigned", "Машина назначена",
            "car_at_place", "Машина на месте", "finished", "Поездка завершена", "aborted", "Заказ отменён");

    public final int port;
    /** get_clock_time: orders for a set time are refused while this is true */
    public boolean clock_restricted = false;
    /** billing: pay_order answers paid only once a test sets this */
    public boolean paid = false;
    /** order id: its fields as the app sent them, with state, sum, bonus_used, created */
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    /** paid pay order ids, that is, the bound cards */
    public final Set<String> cards = new HashSet<>();
    final Map<String, String> referals = new HashMap<>();
    final Set<String> bonus_offered = new HashSet<>();
    final Set<String> pay_orders = new HashSet<>();
    final HttpServer http;

    public TaxiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api_client/", this::handle);
        http.start();
        port = http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What a dispatcher does: moves an order to another state. */
    public synchronized void setState(String order_id, String state) {
        orders.get(order_id).put("state", state);
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String descr) {
            super(descr);
            this.code = code;
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring("/api_client/".length());
        Map<String, String> p = new HashMap<String, String>() {
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        for (String form : new String[]{exchange.getRequestURI().getRawQuery(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)}) {
            for (String pair : form == null ? new String[0] : form.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        JSONObject answer = new JSONObject();
        try {
            try {
                answer.put("data", answer(command, p)).put("code", 0).put("descr", "OK");
            } catch (Refusal refusal) {
                answer.put("code", refusal.code).put("descr", refusal.getMessage());
            }
        } catch (JSONException | RuntimeException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    synchronized Object answer(String command, Map<String, String> p) throws Refusal, JSONException {
        JSONArray list = new JSONArray();
        switch (command) {
            case "get_clock_time":
                return String.valueOf(clock_restricted);
            case "get_tariffs_list":
                for (String[] t : TARIFFS) {
                    list.put(new JSONObject().put("tariff_id", t[0]).put("tariff_name", t[1]).put("tariff_info", t[2]));
                }
                return list;
            case "get_list_details":
                for (String[] d : DETAILS) list.put(new JSONObject().put("text_details", d[0]).put("doplata", d[1]));
                return list;
            case "get_list_pay":
                return list.put("Наличные").put("Банковской картой");
            case "get_bonus_info":
                return new JSONObject().put("bonus_tel", String.valueOf(bonus(p.get("telefon"))))
                        .put("bonus_text", "10% стоимости каждой завершённой поездки");
            case "get_referal_info":
                int count = 0;
                for (String referal : referals.values()) if (referal.equals(p.get("telefon"))) count++;
                return String.valueOf(count);
            case "get_history_order":
                return history(p.get("telefon"), p.get("zapros_id"));
            case "get_order_info":
                Map<String, String> order = orders.get(p.get("order_id"));
                if (order == null) throw new Refusal(3, "Заказ не найден");
                boolean car = !order.get("state").equals("new");
                return new JSONObject().put("state", order.get("state")).put("state_text", STATES.get(order.get("state")))
                        .put("car", car ? "Белая Kia Rio, А123ВС" : "").put("driver", car ? "Иван" : "");
            case "get_check_pay_order":
                String pay_id = "pay" + (pay_orders.size() + 1);
                pay_orders.add(pay_id);
                return new JSONObject().put("order_id", pay_id);
            case "pay_order":
                if (!pay_orders.contains(p.get("order_id"))) throw new Refusal(4, "Платёж не найден");
                if (paid) cards.add(p.get("order_id"));
                return new JSONObject().put("status", paid ? "paid" : "unpaid");
            case "get_nearest_object":
                try {
                    return nearest(Double.parseDouble(p.get("y")), Double.parseDouble(p.get("x")));
                } catch (NumberFormatException e) {
                    throw new Refusal(3, "Местоположение не определено");
                }
            case "get_addresses_like":
                for (String[] a : ADDRESSES) {
                    if (a[1].toLowerCase().contains(p.get("street").toLowerCase())) list.put(address(a));
                }
                return list;
            case "call_cost":
                double[] cost = cost(p);
                return new JSONObject().put("sum", cost[0]).put("dist", cost[1]);
            case "create_order":
                return new JSONObject().put("order_id", create(p));
        }
        throw new Refusal(9, "Неизвестная команда " + command);
    }

    String create(Map<String, String> p) throws Refusal {
        String phone = p.get("telefon");
        int points = bonus(phone);
        if (p.get("tip_oplaty").equals("1") && !cards.contains(p.get("pay_order_id"))) {
            throw new Refusal(2, "Карта не привязана");
        }
        if (points > 0 && p.get("bonus").isEmpty() && bonus_offered.add(phone)) {
            throw new Refusal(1, "У вас " + points + " бонусов. Оплатить ими поездку?");
        }
        bonus_offered.remove(phone);
        referals.put(phone, p.get("referal_phone"));
        Map<String, String> order = new HashMap<>(p);
        double sum = cost(p)[0];
        int used = p.get("bonus").equals("1") ? (int) Math.min(points, sum) : 0;
        order.put("sum", String.valueOf(Math.round(sum - used)));
        order.put("bonus_used", String.valueOf(used));
        order.put("state", "new");
        order.put("created", LocalDate.now().toString());
        String id = String.valueOf(orders.size() + 1);
        orders.put(id, order);
        return id;
    }

    /** 10% of each finished order's sum, less what orders paid with bonus used. */
    int bonus(String phone) {
        int points = 0;
        for (Map<String, String> order : orders.values()) {
            if (!order.get("telefon").equals(phone)) continue;
            if (order.get("state").equals("finished")) points += Integer.parseInt(order.get("sum")) / 10;
            points -= Integer.parseInt(order.get("bonus_used"));
        }
        return points;
    }

    /** Orders of the phone for 0 today, 1 yesterday, 2 this week, 3 this month. */
    JSONArray history(String phone, String zapros_id) throws JSONException {
        LocalDate today = LocalDate.now(), from = today, to = today;
        switch (zapros_id) {
            case "1": from = to = today.minusDays(1); break;
            case "2": from = today.minusDays(today.getDayOfWeek().getValue() - 1); break;
            case "3": from = today.withDayOfMonth(1); break;
        }
        JSONArray list = new JSONArray();
        for (Map<String, String> order : orders.values()) {
            LocalDate created = LocalDate.parse(order.get("created"));
            if (!order.get("telefon").equals(phone) || created.isBefore(from) || created.isAfter(to)) continue;
            list.put(new JSONObject().put("adress", order.get("from_street"))
                    .put("adress_kuda", order.get("to_street") + " " + order.get("to_house"))
                    .put("name_tarif", tariff(order.get("tarif_id"))[1])
                    .put("payment", order.get("tip_oplaty").equals("1") ? "Банковской картой" : "Наличные")
                    .put("tip_sum", order.get("sum"))
                    .put("time_order", order.get("time_order").isEmpty() ? order.get("created") : order.get("time_order")));
        }
        return list;
    }

    static String[] tariff(String id) {
        for (String[] t : TARIFFS) if (t[0].equals(id)) return t;
        return TARIFFS[0];
    }

    /** The tariff's price for the distance between the two points, plus doplata_uslug; the km. */
    static double[] cost(Map<String, String> p) throws Refusal {
        try {
            double lat1 = Double.parseDouble(p.get("from_lat")), lon1 = Double.parseDouble(p.get("from_lon"));
            double lat2 = Double.parseDouble(p.get("to_lat")), lon2 = Double.parseDouble(p.get("to_lon"));
            double dlat = Math.toRadians(lat2 - lat1), dlon = Math.toRadians(lon2 - lon1);
            double h = Math.pow(Math.sin(dlat / 2), 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dlon / 2), 2);
            double km = Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
            String[] t = tariff(p.get("tarif_id"));
            double doplata = p.get("doplata_uslug").isEmpty() ? 0 : Double.parseDouble(p.get("doplata_uslug"));
            return new double[]{Math.round(Integer.parseInt(t[3]) + Integer.parseInt(t[4]) * km + doplata), km};
        } catch (NumberFormatException e) {
            throw new Refusal(3, "Не выбран адрес");
        }
    }

    static JSONObject nearest(double lat, double lon) throws JSONException {
        String[] best = ADDRESSES[0];
        for (String[] a : ADDRESSES) {
            if (dist2(a, lat, lon) < dist2(best, lat, lon)) best = a;
        }
        return address(best);
    }

    static double dist2(String[] a, double lat, double lon) {
        return Math.pow(Double.parseDouble(a[3]) - lat, 2) + Math.pow(Double.parseDouble(a[4]) - lon, 2);
    }

    static JSONObject address(String[] a) throws JSONException {
        return new JSONObject().put("city", a[0]).put("street", a[1]).put("house", a[2])
                .put("lat", a[3]).put("lon", a[4]);
    }
}
