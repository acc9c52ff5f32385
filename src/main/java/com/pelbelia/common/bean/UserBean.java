/*
 * fastjson fills these public fields by name from a getBaseInfo reply.
 */
package com.pelbelia.common.bean;

public class UserBean {
    public String id;
    public String user_nicename;
    public String avatar;
    public String sex;
}
