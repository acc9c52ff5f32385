/*
 * Coin-exchange requests through HttpClient, each tagged with its own name so cancel(tag) can drop
 * pending calls.
 */
package com.pelbelia.common.http;

public class CommonHttpUtil {

    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    public static void getExchangeCoinList(HttpCallback callback) {
        HttpClient.post("User.getExchangeCoinList", "getExchangeCoinList", callback);
    }

    public static void exchangeCoin(String type, String votes, String ruleId, HttpCallback callback) {
        HttpClient.post("User.exchangeCoin", "exchangeCoin", callback, "type", type, "votes", votes, "rule_id", ruleId);
    }
}
