package vn.jalvania.sdk.auth.entities.enums;

/**
 * The channel an OTP is sent through; getValue is what register receives.
 */
public enum OtpSendType {
    ZALO("zalo"),
    EMAIL("email");

    private final String value;

    OtpSendType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
