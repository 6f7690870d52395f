package com.raltanor.spotled.entity;

/**
 * The account, as the server sends it and as tbl_user keeps it. Locally id is the row id and userId
 * the server's id; token is what the server gave at login. The numbers are wrappers so that a
 * request built from a fresh User carries only the fields that were set (fastjson leaves nulls
 * out). key and code are the captcha key and a verification code, oldPassword is sent only when
 * changing the password; none of these three is stored.
 */
public class User {
    private Integer id;
    private Integer userId;
    private String token;
    private String username;
    private String password;
    private String oldPassword;
    private String nickname;
    private String mail;
    private String avatar;
    private Integer sex;
    private Integer state;
    private Integer platform;
    private String key;
    private String code;

    public void init(int id, int userId, String token, String username, String password, String nickname,
                     String mail, String avatar, int sex, int state) {
        this.id = id;
        this.userId = userId;
        this.token = token;
        this.username = username;
        this.password = password;
        this.nickname = nickname;
        this.mail = mail;
        this.avatar = avatar;
        this.sex = sex;
        this.state = state;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
