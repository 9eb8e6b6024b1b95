/*
 * Delivers deep link URLs to a single static callback and keeps the latest URL while no callback
 * is set. onAcceptUrl forwards a URL at once when a callback exists. acceptUrl(true, callback)
 * installs the callback and flushes any waiting URL, while acceptUrl(false, ...) removes it.
 */
package com.norlanex.link.deeplink;

public class AimingLinkDeepLink {
    private static AcceptUrlCallback acceptUrlCallback;

    // コールバック未設定時に受け取ったURLを保持する
    private static String lastUrl;

    /**
     * onAcceptUrl にアプリから渡された DeepLink を追加
     * <p>
     * このメソッドでDeepLink情報を追加すると、acceptUrlCallback を介してDeepLink情報を受け取れるようになる。
     */
    public static void onAcceptUrl(String url) {
        if (null != acceptUrlCallback) {
            pushUrl(url);
        } else {
            // Only the newest URL is kept; an earlier URL that was never delivered is overwritten.
            lastUrl = url;
        }
    }

    public static void acceptUrl(boolean UnityRequestValue, AcceptUrlCallback callback) {
        if (UnityRequestValue == true) {
            acceptUrlCallback = callback;

            // acceptUrlがtrueにセットされ lastUrl に中身があるときはそこに溜まってしまったURLを渡す.
            if(lastUrl!=null) {
                // Example: a URL that arrived before acceptUrl(true, cb) is handed to cb right
                // here.
                pushUrl(lastUrl);
            }
        } else {
            // The callback argument is ignored when the flag is false.
            acceptUrlCallback = null;
        }
    }

    private static void pushUrl(String url) {
        acceptUrlCallback.onUrl(url);

        // Clearing after delivery stops a later acceptUrl(true, ...) from replaying the same URL.
        lastUrl = null;
    }

    public interface AcceptUrlCallback {
        void onUrl(String urlInfo);
    }
}
