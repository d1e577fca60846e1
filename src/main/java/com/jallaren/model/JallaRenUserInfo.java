package com.jallaren.model;

/**
 * One account of the local account store (table HYUSER). "0" in password, phone or email means
 * none. Sorting puts the newest loginTime (millis as a string) first, so index 0 is the last-used
 * account.
 */
public class JallaRenUserInfo implements Comparable<JallaRenUserInfo> {

    private String userName;
    private String password;
    private String loginTime;
    private String phone;
    private String email;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // 按登录时间倒序排列
    @Override
    public int compareTo(JallaRenUserInfo other) {
        // other is compared before this, so newest comes first: loginTime "2000" sorts before
        // "1000". A null or non-numeric loginTime throws NumberFormatException. Long.compare
        // avoids subtraction overflow.
        return Long.compare(Long.parseLong(other.getLoginTime()), Long.parseLong(this.getLoginTime()));
    }
}
