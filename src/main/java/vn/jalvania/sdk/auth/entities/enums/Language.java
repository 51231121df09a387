/*
 * Maps each display language to its code; ENGLISH gives "en".
 */
package vn.jalvania.sdk.auth.entities.enums;

public enum Language {
    ENGLISH("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
