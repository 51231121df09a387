package vn.jalvania.sdk.auth.entities.response;

/**
 * The token a verified OTP gives, which changePassword takes.
 */
public class OTPVerificationResponse {
    private final String verifyOTPToken;

    public OTPVerificationResponse(String verifyOTPToken) {
        this.verifyOTPToken = verifyOTPToken;
    }

    public String getVerifyOTPToken() {
        return verifyOTPToken;
    }
}
