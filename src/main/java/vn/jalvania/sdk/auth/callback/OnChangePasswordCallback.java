package vn.jalvania.sdk.auth.callback;

/**
 * Failures of this flow arrive through the inherited onError.
 */
public interface OnChangePasswordCallback extends JalvaNiaIdBaseCallback {
    /**
     * Callback khi đổi mật khẩu thành công.
     */
    void onPasswordChanged();

    /**
     * Callback khi người dùng hủy thao tác đổi mật khẩu.
     */
    void onPasswordChangeCancelled();
}
