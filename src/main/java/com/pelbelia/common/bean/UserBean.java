package com.pelbelia.common.bean;

// the profile that User.getBaseInfo returns; fastjson fills the fields
public class UserBean {
    public String id;
    public String user_nicename;
    public String avatar;
    public String sex;
}
