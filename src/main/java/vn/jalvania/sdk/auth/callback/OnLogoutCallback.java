package vn.jalvania.sdk.auth.callback;

/**
 * Only success has its own method; failures go to onError.
 */
public interface OnLogoutCallback extends JalvaNiaIdBaseCallback {
    /**
     * Callback khi đăng xuất thành công.
     */
    void onLogoutSuccess();
}
