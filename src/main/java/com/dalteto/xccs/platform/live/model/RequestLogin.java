/*
 * Login request body that bundles the user's credentials with device details, screen size, a push
 * ID and the app version. Fields are private and are reached only through the accessors. Values
 * arrive through the all-fields constructor or the setters and are returned unchanged, with no
 * validation or derivation.
 */
package com.dalteto.xccs.platform.live.model;

/**
 * 用户登录
 */

public class RequestLogin {

    //用户名
    private String LoginName;
    //密码
    private String Password;
    //设备型号
    private String DeviceModel;
    //设备ID
    private String DeviceID;
    //屏幕宽度
    private int ScreenWidth;
    //屏幕高度
    private int ScreenHeight;
    //消息推送ID
    private String MessagePushID;
    //App版本
    private String AppVersion;

    /**
     * Default construction leaves both screen dimensions at 0 and every String field null.
     */
    public RequestLogin() {
    }

    /**
     * Arguments map by position, width before height: passing 1080, 1920 gives ScreenWidth 1080
     * and ScreenHeight 1920. Swapping them, or reordering any of the six Strings, still compiles.
     */
    public RequestLogin(String loginName, String password, String deviceModel, String deviceID, int screenWidth, int screenHeight, String messagePushID, String appVersion) {
        LoginName = loginName;
        Password = password;
        DeviceModel = deviceModel;
        DeviceID = deviceID;
        ScreenWidth = screenWidth;
        ScreenHeight = screenHeight;
        MessagePushID = messagePushID;
        AppVersion = appVersion;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    /**
     * The password is stored and returned exactly as passed in; this class applies no
     * transformation to it.
     */
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public int getScreenWidth() {
        return ScreenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        ScreenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return ScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        ScreenHeight = screenHeight;
    }

    public String getMessagePushID() {
        return MessagePushID;
    }

    public void setMessagePushID(String messagePushID) {
        MessagePushID = messagePushID;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }
}
