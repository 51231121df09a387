package vn.jalvania.sdk.auth.exceptions;

/**
 * An SDK failure with the code the app reads (10001 no config, 10103 no network, ...).
 */
public class JalvaNiaIdException extends Exception {
    private final int code;

    public JalvaNiaIdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
