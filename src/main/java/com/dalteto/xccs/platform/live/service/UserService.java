/*
 * Keeps the signed-in session. The username and token are cached in static fields backed by
 * SPUtils keys, and the password is stored only as AES-GCM ciphertext under a key held in the
 * Android key store. getUserLogin assembles a RequestLogin from these values, and saveLoginBack or
 * saveChangeLoginBack writes a server login response into both the cache and storage. login posts
 * to the authentication endpoint on a new thread and reports through OnLoginListener, while
 * downloadLogo fetches a file with ETag revalidation. Reads check the cache first, so a non-empty
 * cached value hides later changes to storage.
 */
package com.dalteto.xccs.platform.live.service;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalteto.xccs.platform.live.api.OnLoginListener;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.RequestLogin;
import com.dalteto.xccs.platform.live.utils.FileUtils;
import com.dalteto.xccs.platform.live.utils.Logger;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.utils.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    /**
     * Created when the class loads, so getInstance never returns null. The session values
     * themselves are the static fields and are shared by all callers.
     */
    private static volatile UserService instance = new UserService();
    private UserService() {
    }
    /**
     * UserName and Token mirror USERNAME and ifca_token, and an empty or null value counts as not
     * yet loaded.
     */
    static String UserName;

    static String Token;

    private static final String PASSWORD_KEY = "login_password";
    private static final int GCM_IV_LENGTH = 12;
    public static UserService getInstance() {
        return instance;
    }

    /**
     * While the cache is empty, each call reads ifca_token again. A null context falls back to the
     * application instance.
     */
    public String getToken(@Nullable Context context) {
        if (TextUtils.isEmpty(Token)) {
            if (context==null){
                context= BaseApplication.getInstance();
            }
            Token = (String) SPUtils.get(context,"ifca_token","");
            return Token;
        } else {
            return Token;
        }
    }

    /**
     * Replaces only the cached token and leaves ifca_token untouched, so passing "" makes the next
     * getToken reload it from storage.
     */
    public void clearToken(String token){
        Token = token;
    }

    public String getUsername(@Nullable Context context){
        if (TextUtils.isEmpty(UserName)) {
            if (context==null){
                context= BaseApplication.getInstance();
            }
            UserName = (String) SPUtils.get(context,"USERNAME","");
            return UserName;
        } else {
            return UserName;
        }
    }

    /**
     * Decrypts PASSWORD on every call with no caching. A missing entry, or one that fails to open,
     * gives "".
     */
    public String getPassword(@Nullable Context context){
        if (context==null){
            context= BaseApplication.getInstance();
        }
        return cryptPassword(Cipher.DECRYPT_MODE, (String) SPUtils.get(context,"PASSWORD",""));
    }

    /**
     * The password is kept encrypted (AES-GCM, Base64 of the IV and the sealed text) with a key
     * that never leaves the platform key store. Empty stays empty; what can't be sealed or opened
     * gives "".
     */
    private static String cryptPassword(int mode, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // load(null) must run before the AndroidKeyStore can be queried. The key is generated
            // on first use, and data sealed under an earlier key then fails to open and yields "".
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(PASSWORD_KEY)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                generator.generateKey();
            }
            Key key = keyStore.getKey(PASSWORD_KEY, null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // For encryption the cipher picks a fresh IV, which is placed in front of the
            // ciphertext and tag. For example, a 3-byte password gives 3 bytes plus a 16-byte tag,
            // the 12 IV bytes make 31 in all, and Base64 turns that into 44 characters.
            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, key);
                byte[] iv = cipher.getIV();
                byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                byte[] data = Arrays.copyOf(iv, iv.length + sealed.length);
                System.arraycopy(sealed, 0, data, iv.length, sealed.length);
                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
            // Decryption splits the same layout: the first GCM_IV_LENGTH bytes are the IV and the
            // rest is ciphertext with its 128-bit tag. Altered bytes make doFinal throw, and text
            // that is not Base64 throws IllegalArgumentException, so both end in "".
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            cipher.init(mode, key, new GCMParameterSpec(128, data, 0, GCM_IV_LENGTH));
            return new String(cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            Logger.e("password store", e);
            return "";
        }
    }

    /**
     * Null arguments fall back to the stored username and the decrypted password. The push ID
     * comes from JPushRegistrationID, with the SDK's current ID as the default.
     */
    public RequestLogin getUserLogin(@Nullable String username, @Nullable String password) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        if (username==null){
            username = getUsername(context);
        }
        if (password==null){
            password = getPassword(context);
        }
        RequestLogin rl = new RequestLogin();
        rl.setLoginName(username);
        rl.setPassword(password);
        rl.setDeviceModel(Build.MODEL);
        rl.setDeviceID(Utils.getDeviceID(context));
        rl.setScreenWidth(Utils.getScreenWidth(context));
        rl.setScreenHeight(Utils.getScreenHeight(context));
        rl.setMessagePushID((String) SPUtils.get(context,"JPushRegistrationID", JPushInterface.getRegistrationID(context)));
        rl.setAppVersion(Utils.getVersionName(context));
        return rl;
    }

    /**
     * Requires TOKEN, DISPLAYNAME and MENU in o. Token and UserName change first, so a missing
     * field leaves the cache updated while storage is only partly written or not written at all.
     */
    public void saveLoginBack(String username,String password,JSONObject o) throws JSONException{
        Context context = BaseApplication.getInstance().getApplicationContext();
        Token = o.getString("TOKEN");
        UserName = username;
        SPUtils.putCommit(context, "DISPLAYNAME", o.getString("DISPLAYNAME"));
        SPUtils.putCommit(context, "MENU", o.getInt("MENU"));
        SPUtils.putCommit(context, "ifca_token", Token);
        SPUtils.putCommit(context, "USERNAME", UserName);
        // Only ciphertext is stored, and an empty password or one that fails to encrypt is stored
        // as "".
        SPUtils.putCommit(context, "PASSWORD", cryptPassword(Cipher.ENCRYPT_MODE, password));
    }

    /**
     * Handles a changed login: the stored password is kept, and USERNAME is rewritten from the
     * cached UserName.
     */
    public void saveChangeLoginBack(JSONObject o) throws JSONException{
        Context context = BaseApplication.getInstance().getApplicationContext();
        SPUtils.putCommit(context,"DISPLAYNAME",o.getString("DISPLAYNAME"));
        SPUtils.putCommit(context,"MENU",o.getInt("MENU"));
        Token = o.getString("TOKEN");
        SPUtils.putCommit(context, "ifca_token", Token);
        SPUtils.putCommit(context, "USERNAME", UserName);
    }

    /**
     * The listener is called on the worker thread, not the main thread. onFail covers a non-2xx
     * reply, a status other than SUCCESS_CODE, bad JSON and I/O errors, and onSuccess receives
     * MENU.
     */
    public void login(final OnLoginListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestLogin rl = getUserLogin(null,null);
                String json = "TEST";
                OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).build();
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(rl));
                Request request = new Request.Builder()
                        .url(BaseApplication.getAddress() + "authentication.svc/auth")
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .addHeader("Cache-Control", "no-cache")
                        .post(requestBody)
                        .build();
                Response response;
                try {
                    response = okHttpClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.onFail();
                        return;
                    }
                    json = response.body().string();
                    Gson gson = new Gson();
                    TypeToken<HttpResponse> jsonType = new TypeToken<HttpResponse>(){};
                    HttpResponse httpResponse = gson.fromJson(json,jsonType.getType());
                    if (httpResponse.getStatusCode() != HttpResponse.SUCCESS_CODE) {
                        listener.onFail();
                        return;
                    }
                    try {
                        // The same password is passed back, so saveLoginBack re-encrypts it under
                        // a fresh IV.
                        saveLoginBack(SPUtils.getString(BaseApplication.getInstance(), "USERNAME"),getPassword(null),new JSONObject(httpResponse.getData()));
                        listener.onSuccess(new JSONObject(httpResponse.getData()).getInt("MENU"));
                    } catch (JSONException e) {
                        listener.onFail();
                    }
                } catch (IOException e) {
                    listener.onFail();
                }
            }
        }).start();
    }

    /**
     * ETAG names the SPUtils key that holds this file's last tag, which is sent as If-None-Match.
     * Only 2xx replies are written, so a 304 keeps both the file and the stored tag.
     */
    public void downloadLogo(final Context mContext,final String url, final String filename, final String ETAG) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS).build();
                Request.Builder requestBuilder = new Request.Builder()
                        .url(url)
                        .addHeader("ifca_token", UserService.getInstance().getToken(null));
                String etag = (SPUtils.getString(BaseApplication.getInstance().getApplicationContext(), ETAG));
                if (!TextUtils.isEmpty(etag)) {
                    requestBuilder.addHeader("If-None-Match", etag);
                }
                Request request = requestBuilder.build();
                Response response;
                try {
                    response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        FileUtils.writeResponseBodyToDisk(FileUtils.getDownloadDir(mContext), response.body(), filename);
                        // The first and last characters are cut to drop the quotes, so a header of
                        // "abc" in quotes is stored as abc. A missing header stores "", which
                        // makes the next request unconditional.
                        String tag = TextUtils.isEmpty(response.header("ETag")) ? "" : response.header("ETag").substring(1, response.header("ETag").length() - 1);
                        SPUtils.putCommit(BaseApplication.getInstance().getApplicationContext(), ETAG, tag);
                    }
                    response.close();
                } catch (IOException e) {
                }
            }
        }).start();
    }
}
