package server;

import com.sun.net.httpserver.*;

import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

// Stand-in for the app's API server, on loopback; "sends" codes by printing them.
public class ApiServer {

    public static final String DATA = "stubs/server/api-data.properties";
    private final Properties mData = new Properties();
    // id -> mobile, token, nickname, avatar, sex, candies, diamonds
    private final Map<String, String[]> mUsers = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;

    public ApiServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile))) {
            mData.load(reader);
        }
        for (String key : mData.stringPropertyNames()) {
            if (key.startsWith("user.")) {
                mUsers.put(key.substring(5), mData.getProperty(key).split(",", -1));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("port " + new ApiServer(DATA).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        byte[] out = reply(exchange.getRequestURI().getPath().substring(1), params).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private String reply(String service, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (service.equals("Login.getBindCode")) {
            if (!mobile.matches("\\d{11}")) {
                return json(1001, "请输入正确的手机号", "");
            }
            mCodes.put(mobile, String.format("%06d", mRandom.nextInt(1000000)));
            System.out.println("SMS " + mobile + ": " + mCodes.get(mobile));
            return json(0, "验证码已发送", "");
        }
        if (service.equals("Login.userLoginByThird")) {
            if (!mCodes.containsKey(mobile) || !mCodes.get(mobile).equals(p.get("code"))) {
                return json(1003, "验证码错误", "");
            }
            mCodes.remove(mobile);
            String[] ban = mData.getProperty("ban." + mobile, "").split(",", 2);
            if (ban.length == 2) {
                return json(1002, "账号已被禁用", fields("ban_reason", ban[0], "ban_tip", ban[1]));
            }
            String id = String.valueOf(100000 + mUsers.size()), isreg = "1";
            for (Map.Entry<String, String[]> e : mUsers.entrySet()) {
                if (e.getValue()[0].equals(mobile)) {
                    id = e.getKey();
                    isreg = "0";
                }
            }
            mUsers.putIfAbsent(id, new String[]{mobile, "", p.get("nicename"), p.get("avatar"), p.get("sex"), "0", "0"});
            mUsers.get(id)[1] = Long.toHexString(mRandom.nextLong());
            return json(0, "登录成功", fields("id", id, "token", mUsers.get(id)[1], "isreg", isreg));
        }
        String[] u = mUsers.get(p.get("uid"));
        if (u == null || !u[1].equals(p.get("token"))) {
            return json(700, "请重新登录", "");
        }
        if (service.equals("User.getBaseInfo")) {
            return json(0, "", fields("id", p.get("uid"), "user_nicename", u[2], "avatar", u[3], "sex", u[4]));
        }
        BigDecimal rate = new BigDecimal(mData.getProperty("exchange_rate"));
        BigDecimal balance = new BigDecimal(u[5]);
        String type = p.getOrDefault("type", "");
        BigDecimal votes = type.equals("1") ? balance : BigDecimal.ZERO;
        BigDecimal coin = null;
        StringBuilder rules = new StringBuilder();
        for (String rule : mData.getProperty("rules").split(",")) {
            String[] r = rule.split(":");
            rules.append(rules.length() > 0 ? "," : "").append("{" + fields("id", r[0], "votes", r[1], "coin", r[2]) + "}");
            if (type.equals("3") && r[0].equals(p.get("rule_id"))) {
                votes = new BigDecimal(r[1]);
                coin = new BigDecimal(r[2]);
            }
        }
        if (service.equals("User.getExchangeCoinList")) {
            return json(0, "", fields("votes", u[5], "exchange_rate", rate.toPlainString()) + ",\"rules\":[" + rules + "]");
        }
        if (service.equals("User.exchangeCoin")) {
            if (type.equals("2") && p.getOrDefault("votes", "").matches("\\d+")) {
                votes = new BigDecimal(p.get("votes"));
            }
            if (votes.signum() <= 0 || votes.compareTo(balance) > 0) {
                return json(1001, "糖果不足", "");
            }
            coin = coin != null ? coin : votes.multiply(rate).setScale(0, RoundingMode.FLOOR);
            u[5] = balance.subtract(votes).toPlainString();
            u[6] = coin.add(new BigDecimal(u[6])).toPlainString();
            return json(0, "兑换成功", "");
        }
        return json(404, "接口不存在", "");
    }

    private static String json(int code, String msg, String info) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"info\":[" + (info.isEmpty() ? "" : "{" + info + "}") + "]}";
    }

    private static String fields(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1] == null ? "" : kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append(i > 0 ? ",\"" : "\"").append(kv[i] + "\":\"" + v + "\"");
        }
        return sb.toString();
    }
}
