/*
 * Handles JPush broadcasts by their action. A new registration ID is stored, and if JP_ID_ISNULL
 * is set, a fresh login runs through UserService and UserAPI. A received notification bumps the
 * launcher badge, and a logout message that the server confirms clears stored credentials and
 * reopens LoginActivity. An opened notification of type HTML launches MyWebView, and other actions
 * are only logged. State is shared through SPUtils keys and the static badge counter in
 * BaseApplication.
 */
package com.dalteto.xccs.platform.live.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.xccs.platform.live.api.UserAPI;
import com.dalteto.xccs.platform.live.base.AppManager;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.RequestLogin;
import com.dalteto.xccs.platform.live.module.login.LoginActivity;
import com.dalteto.xccs.platform.live.module.webview.MyWebView;
import com.dalteto.xccs.platform.live.utils.Logger;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.utils.Utils;

import java.util.Iterator;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Used as the log tag and also as a prefix inside Logger messages, so this receiver's output
	 * can be filtered by one word.
	 */
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs for every action before dispatch and reads each extra with its own
		// type.
		Logger.d(TAG + "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.d(TAG + "[MyReceiver] 接收Registration Id : " + regId);
            // Saved so that getUserLogin can send it as the MessagePushID on later logins.
            SPUtils.putCommit(context,"JPushRegistrationID",regId);
            //send the Registration Id to your server...
            boolean isLoginAgain = SPUtils.getBoolean(context, "JP_ID_ISNULL");
            if (isLoginAgain){
                // Cleared before the request so that a second registration broadcast does not
                // start a second login. onError sets it back to true, so the next broadcast
                // retries.
                SPUtils.putCommit(context,"JP_ID_ISNULL",false);
                // The username comes from the cache or from USERNAME, and the password is
                // decrypted by getPassword, which yields "" when it cannot be opened.
                RequestLogin requestLogin = UserService.getInstance().getUserLogin(UserService.getInstance().getUsername(context),UserService.getInstance().getPassword(context));
                // The request runs on the IO scheduler and the callbacks run on the main thread,
                // after onReceive has already returned.
                RetrofitClient.createService(UserAPI.class).login(requestLogin)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<HttpResponse>() {

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                SPUtils.putCommit(context,"JP_ID_ISNULL",true);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onNext(HttpResponse httpResponse) {
                                try {
                                    // The response data is a JSON string handed to saveLoginBack,
                                    // which refreshes the token, display name and menu and
                                    // re-encrypts the password. A parse error is ignored and
                                    // leaves the flag cleared.
                                    JSONObject o = new JSONObject(httpResponse.getData());
                                    UserService.getInstance().saveLoginBack(UserService.getInstance().getUsername(context),UserService.getInstance().getPassword(context),o);
                                } catch (JSONException je) {
                                }
                            }
                        });
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logger.d(TAG + "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

	    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			//获取不数字,设置给 头标数字啊
            BaseApplication.iconNewsCount++;
            if (Utils.isBackgroundProcessWithActivity(context)) {
                ShortcutBadger.applyCount(context, BaseApplication.iconNewsCount);
            } else {
                ShortcutBadger.removeCount(context);
				BaseApplication.iconNewsCount = 0;
            }
			Logger.d(TAG + "[MyReceiver] 接收到推送下来的通知");

			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Logger.d(TAG + "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // EXTRA_EXTRA holds the custom payload as a JSON string. The substring tests are a
            // cheap prefilter, and the parsed MET field must then equal Logout exactly.
            String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);//"cn.jpush.android.EXTRA"
            if (msg.contains("MET") && msg.contains("Logout")){
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String type = jsonObject.getString("MET");
                    if ("Logout".equals(type)) {
                        // The push alone does not log the user out. The server is asked through
                        // IsLogout, and only data containing "true" in any case, such as "True",
                        // calls tologout on the main thread.
                        RetrofitClient.createService(UserAPI.class).IsLogout()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<HttpResponse>() {
                                    @Override
                                    public void onCompleted() {
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onNext(HttpResponse httpResponse) {
                                        if (httpResponse.getData().toLowerCase().contains("true")) {
                                            tologout(context);
                                        }
                                    }
                                });
                    }
                } catch (JSONException e) {
                    return;
                }
            }
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logger.d(TAG + "[MyReceiver] 用户点击打开了通知");
            // The tests run in the order Logout, Menu, Value on the raw payload text. A payload
            // matching an earlier pair returns before a later test is tried.
            String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);//"cn.jpush.android.EXTRA"
            if (msg.contains("MET") && msg.contains("Logout")) {
                return;
            }
            if (msg.contains("MET") && msg.contains("Menu")) {
                return;
            }
            // Only a MET of HTML opens a page: Value goes through Base64.decode and the resulting
            // text becomes the address for loadWebView. Other MET values that carry a Value are
            // ignored.
            if (msg.contains("MET") && msg.contains("Value")) {
                JSONObject o;
                try {
                    o = new JSONObject(msg);
                    String type = o.getString("MET");
                    if (type.equals("HTML")) {
                        String ss = o.getString("Value");
                        String url = new String(Base64.decode(ss));
                        loadWebView(context, url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Remaining payloads must carry MET as a nested JSON object string with Sender, EntiId
            // and DataKey, or the JSONException is printed.
            try {
                JSONObject o = new JSONObject(msg);
                JSONObject Data = new JSONObject(o.getString("MET"));
                String Sender = Data.getString("Sender");
                String EntiId = Data.getString("EntiId");
                String DataKey = Data.getString("DataKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }

	    } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Logger.d(TAG + "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

    /**
     * Removes PASSWORD, ifca_token and DISPLAYNAME but leaves USERNAME, stops JPush and closes the
     * activities AppManager tracks. It then starts LoginActivity with NEW_TASK, because a
     * receiver's context is not an Activity.
     */
    private void tologout(Context context) {
        SPUtils.remove(context, "PASSWORD");
        SPUtils.remove(context, "ifca_token");
        SPUtils.remove(context,"DISPLAYNAME");
        JPushInterface.stopPush(context);
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// For example, an extra of {"MET":"HTML"} adds the line key:cn.jpush.android.EXTRA, value:
		// [MET - HTML].
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty payload is logged and skipped, because "" is not valid JSON.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

    private void loadWebView(Context context,String url) {
        Intent intent = new Intent(context, MyWebView.class);
        // NEW_TASK lets a receiver context start the activity. CLEAR_TOP reuses a MyWebView
        // already in the task and drops the activities above it, rather than stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MyWebView.TAG_URL, url);
        intent.putExtra(MyWebView.TAG_ORIENTATION, false);
        context.startActivity(intent);
    }

}
