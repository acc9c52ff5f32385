package com.pelbelia.main.bean;

// a rule: votes candies give coin diamonds; fastjson fills the fields
public class ExchangeCoinBean {

    public String id;
    public String votes;
    public String coin;

    public String getId() {
        return id;
    }
}
