// Stand-in for JIGUANG's one-click login SDK (JVerification; not served, a sign-in service): it
// answers that one-click login is not available here, so the app's own SMS and password login runs.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    /** Result code of every call here: one-click login is not available on this device. */
    public static final int CODE_NOT_AVAILABLE = 2016;
    static final String MSG_NOT_AVAILABLE = "one-click login is not available";

    public static void init(Context context, int timeoutMs, RequestCallback<String> callback) {
        if (callback != null) callback.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeoutMs, PreLoginListener listener) {
        if (listener != null) listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }

    public static void clearPreLoginCache() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        loginAuth(context, true, listener, null);
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        loginAuth(context, true, listener, null);
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        if (listener != null) listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE, "");
    }
}
