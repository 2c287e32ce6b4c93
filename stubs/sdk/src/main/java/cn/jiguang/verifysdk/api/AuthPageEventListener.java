// Stand-in for JVerification's auth page event listener (not served).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public AuthPageEventListener() {
    }

    public abstract void onEvent(int cmd, String msg);
}
