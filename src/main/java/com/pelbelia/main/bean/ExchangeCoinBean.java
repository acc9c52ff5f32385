/*
 * One exchange rule: id, votes and coin, kept as the server's strings.
 */
package com.pelbelia.main.bean;

public class ExchangeCoinBean {

    public String id;
    public String votes;
    public String coin;

    public String getId() {
        return id;
    }
}
