package vn.jalvania.sdk.auth;

/**
 * Java entry point for the native 3cid-sdk library. Every call is a static native method that
 * returns its result as a String.
 */
public class JalvaNiaIdAuthentication {
    static {
        // Runs once, on first use of the class. If the library cannot be loaded, that first use
        // fails with UnsatisfiedLinkError and later uses of the class fail as well.
        System.loadLibrary("3cid-sdk");
    }

    /**
     * Đăng nhập tài khoản người dùng.
     */
    public static native String login(String clientId, String clientSecret, String username, String password, String scope, String serverIp, boolean debugMode);

    /**
     * Đăng xuất khỏi phiên đăng nhập hiện tại.
     */
    public static native String logout(String accessToken, String refreshToken, boolean debugMode);

    /**
     * Lấy thông tin người dùng từ hệ thống.
     */
    public static native String getUserInfo(String codeVerifier, String accessToken, boolean debugMode);

    /**
     * Đăng ký tài khoản mới.
     */
    public static native String register(String fullName, String email, String phone, String day, String month,
            String year, String otp, String password, String confirmPassword, String otpSendType, String recaptchaToken, boolean debugMode);

    /**
     * Quên mật khẩu cho tài khoản người dùng.
     */
    public static native String forgotPassword(String newPassword, String phoneOrEmail, boolean debugMode);

    /**
     * Thay đổi/khôi phục mật khẩu người dùng.
     */
    public static native String changePassword(String appKey, String verifyOtpToken, String newPassword, String confirmPassword, boolean debugMode);

    /**
     * Gửi yêu cầu mã OTP.
     */
    public static native String requestOtp(String objectRequest, boolean debugMode);

    /**
     * Gửi yêu cầu mã OTP khi đăng ký.
     */
    public static native String requestOtpRegister(String phoneOrEmail, boolean debugMode);

    /**
     * Xác minh mã OTP.
     */
    public static native String verifyOtp(String phoneOrEmail, String otp, boolean debugMode);

    /**
     * Đăng nhập với tư cách khách.
     */
    public static native String guestLogin(String deviceId, String password, String serverIp, boolean debugMode);

    /**
     * Kiểm tra xem hệ thống có đang ở chế độ bảo trì hay không.
     */
    public static native String checkMaintenance(String clientId, String clientSecret);
}
