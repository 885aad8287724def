/*
 * Application that sets up crash reporting and JPush at start and resolves server addresses. The
 * server base is the BASE_URL preference, which is seeded from getBaseUrl on the first launch
 * where it is empty, so a stored value overrides the build value. getAddress(String) joins that
 * base with a path, and isServerUrl compares a URL against it.
 */
package com.dalteto.xccs.platform.live.base;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.xccs.platform.live.BuildConfig;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.utils.StringUtil;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    private static BaseApplication instance;
    public static boolean OpenAddressSet = false;

    /**
     * Counter read and reset by BaseActivity.onResume, which clears the launcher badge when it is
     * nonzero.
     */
    public static int iconNewsCount;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        PgyCrashManager.register(this);

        //极光推送调试模式，正式环境发布应为false
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // Seeded only when empty, so a stored address is kept across launches.
        if (TextUtils.isEmpty(SPUtils.getString(getApplicationContext(), "BASE_URL"))) {
            SPUtils.putCommit(getApplicationContext(), "BASE_URL", getBaseUrl());
        }

        if (TextUtils.isEmpty(SPUtils.getString(getApplicationContext(), "JPushRegistrationID"))) {
            SPUtils.putCommit(getApplicationContext(), "JPushRegistrationID", JPushInterface.getRegistrationID(getApplicationContext()));
        }
    }

    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public static String getAddress(String urlExt) {
        // A value beginning with http is treated as absolute and returned unchanged.
        if (urlExt != null && urlExt.startsWith("http")) {
            return urlExt;
        }
        String baseUrl = getAddress();
        if (StringUtil.isNotNull(baseUrl)) {
            StringBuffer url = new StringBuffer(baseUrl);
            if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
                url.insert(0, "http://");
            }
            if (StringUtil.isNotNull(urlExt)) {
                try {
                    // The path is percent-encoded, then ? = & : / are turned back and + becomes
                    // %20, so only other characters stay escaped. The last step folds // into /.
                    // Example: "api/list?id=1&q=a b" becomes "api/list?id=1&q=a%20b".
                    urlExt = URLEncoder.encode(urlExt, "UTF-8");
                    urlExt = urlExt.replace("%3F", "?");
                    urlExt = urlExt.replaceAll("\\+", "%20");
                    urlExt = urlExt.replaceAll("%3D", "=");
                    urlExt = urlExt.replaceAll("%26", "&");
                    urlExt = urlExt.replaceAll("%3A", ":");
                    urlExt = urlExt.replaceAll("%2F", "/");
                    urlExt = urlExt.replaceAll("//", "/");
                    // Appending sits inside the try, so if encoding fails the base is returned
                    // alone.
                    url.append(urlExt);
                } catch (UnsupportedEncodingException e) {
                }
            }
            return url.toString();
        }
        return null;
    }

    /**
     * Whether url is on the configured server (same scheme, host and port), the only place the
     * login token is sent.
     */
    public static boolean isServerUrl(String url) {
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl server = HttpUrl.parse(getAddress());
        return target != null && server != null && target.scheme().equals(server.scheme())
                && target.host().equals(server.host()) && target.port() == server.port();
    }

    public static String getAddress() {
        String address = SPUtils.getString(getInstance(), "BASE_URL");
        // Falls back to the build value when the preference is empty.
        return TextUtils.isEmpty(address) ? getInstance().getBaseUrl() : address;
    }

    protected String getBaseUrl() {
        return BuildConfig.BASE_URL;
    }
}
