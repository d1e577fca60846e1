/*
 * Built by JuHeSdk from the channel user on each successful login and handed to the game's
 * onJuHeLoginSuccess. Each login creates a new object.
 */
package com.gartavia.utils;

/**
 * The logged-in user as the aggregator hands it to the game.
 */
public class JuHeUserInfo {
    private String JuHe_userid;
    private String JuHe_username;
    /**
     * Copied from the channel user name, because the channel supplies no separate nickname.
     */
    private String JuHe_nickname;
    private String JuHe_token;
    /**
     * JuHeStatus.channel_id at login time, read from the manifest by doJuHeInit; it is null if no
     * init ran first.
     */
    private String channel_id;
    /**
     * Set to "hyglobalsdk" on every login JuHeSdk builds.
     */
    private String channel_name;
    /**
     * Set to "1", with msg "success", on every login passed to the game; failures go through
     * onJuHeLoginFailed instead.
     */
    private String code;
    private String msg;

    public String getJuHe_userid() {
        return JuHe_userid;
    }

    public void setJuHe_userid(String JuHe_userid) {
        this.JuHe_userid = JuHe_userid;
    }

    public String getJuHe_username() {
        return JuHe_username;
    }

    public void setJuHe_username(String JuHe_username) {
        this.JuHe_username = JuHe_username;
    }

    public String getJuHe_nickname() {
        return JuHe_nickname;
    }

    public void setJuHe_nickname(String JuHe_nickname) {
        this.JuHe_nickname = JuHe_nickname;
    }

    public String getJuHe_token() {
        return JuHe_token;
    }

    public void setJuHe_token(String JuHe_token) {
        this.JuHe_token = JuHe_token;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
