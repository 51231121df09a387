package vn.jalvania.sdk.auth.callback;

import vn.jalvania.sdk.auth.entities.enums.LoginType;

/**
 * Implementers must also handle the inherited onError. Login and registration successes arrive
 * through separate methods. Cancellation and screen opening each have their own method.
 */
public interface OnAuthCallback extends JalvaNiaIdBaseCallback {

    /**
     * Callback khi đăng nhập thành công.
     *
     * @param username     Tên đăng nhập
     * @param password     Mật khẩu
     * @param accessToken  Token truy cập
     * @param refreshToken Token làm mới
     * @param type         Loại đăng nhập
     * @param expiresIn    Thời gian hết hạn
     */
    void onLoginSuccess(String username, String password, String accessToken, String refreshToken, LoginType type, long expiresIn);

    /**
     * Callback khi đăng ký thành công.
     *
     * @param objectID  Mã đối tượng
     * @param email     Email của người dùng
     * @param userID    ID người dùng
     * @param expiresIn Thời gian hết hạn
     */
    void onRegisterSuccess(String objectID, String email, String userID, long expiresIn);

    /**
     * Callback khi luồng xác thực bị hủy.
     */
    void onAuthCancelled();

    /**
     * Callback khi màn xác thực được mở.
     */
    void onAuthScreenOpened();
}
