/*
 * Lists the result kinds a bridge can report, mostly Google Play billing failures. Each constant
 * is paired with a code string, made of a platform prefix and a reason joined by a slash, which
 * getCode returns.
 */
package com.norlanex.link.common;

public enum AimingLinkBridgeResult {
    /**
     * 不明なエラー
     */
    UNKNOWN("android/unknown"),
    /**
     * Google Play決済設定で払い出しタイプとして不整合が存在する
     */
    GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG("google_play/incorrect_purchase_setting"),
    /**
     * Google Playの制限で決済が失敗した原因を特定できない
     */
    GOOGLE_PLAY_PURCHASE_RESTRICTED("google_play/purchase_restricted"),
    /**
     * Google PlayBillingのセットアップに失敗し決済を実行できない
     */
    GOOGLE_PLAY_IAB_SETUP_FAILED("google_play/iab_setup_failed"),
    /**
     * Google PlayBillingはすでに終了されている
     */
    GOOGLE_PLAY_IAB_DISPOSED("google_play/iab_disposed"),
    /**
     * Google Playの決済処理が異常に終了したがその原因は不明
     */
    GOOGLE_PLAY_PURCHASE_FAILED("google_play/purchase_failed"),
    /**
     * Google Play決済がユーザキャンセルされた
     */
    GOOGLE_PLAY_PURCHASE_USER_CANCELED("google_play/purchase_user_canceled"),
    /**
     * 決済実行の同時呼び出しによって上書きされる不整合が存在する
     */
    GOOGLE_PLAY_PURCHASE_FLOW_CONFLICTED("google_play/purchase_flow_conflicted"),
    /**
     * 購入ボタン複数回押下による購入リクエスト失敗検知によるエラー
     */
    GOOGLE_PLAY_MULTIPLE_BUY_REQUEST_REFUSED("google_play/multiple_buy_request_refused"),
    /**
     * リストア時に異常に終了した
     */
    GOOGLE_PLAY_RESTORE_FAILED("google_play/restore_failed"),
    /**
     * Google Play 購入確認済み消費に失敗した
     */
    GOOGLE_PLAY_CONSUME_FAILED("google_play/consume_failed"),
    /**
     * ストア商品取得時に異常に終了した
     */
    GOOGLE_PLAY_FETCH_STORE_PRODUCTS_FAILED("google_play/fetch_store_products_failed")
    ;

    /**
     * Set once by the constructor from the literal beside each constant, for example UNKNOWN holds
     * "android/unknown".
     */
    String code;

    AimingLinkBridgeResult(String code) {
        this.code = code;
    }

    /**
     * Gives the wire code rather than the enum name, for example GOOGLE_PLAY_CONSUME_FAILED yields
     * "google_play/consume_failed".
     */
    public String getCode() {
        return code;
    }
}
