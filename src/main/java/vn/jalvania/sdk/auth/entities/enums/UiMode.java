/*
 * Chooses how the auth screens are shown: full screen or dialog.
 */
package vn.jalvania.sdk.auth.entities.enums;

public enum UiMode {
    FULLSCREEN,
    DIALOG
}
