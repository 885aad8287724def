package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push client SDK, which is not served. There is no push server here, so no
 * registration id is ever given; whether push is stopped is kept as state. The action and extra
 * names are this stand-in's own.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "push.stub.action.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "push.stub.action.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "push.stub.action.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "push.stub.action.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "push.stub.action.RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "push.stub.action.CONNECTION_CHANGE";

    public static final String EXTRA_REGISTRATION_ID = "push.stub.extra.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "push.stub.extra.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "push.stub.extra.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "push.stub.extra.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "push.stub.extra.CONNECTION_CHANGE";

    private static boolean pushStopped;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }
}
