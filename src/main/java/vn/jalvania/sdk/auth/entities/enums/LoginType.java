/*
 * Tells how a sign-in was made: as guest or with an account.
 */
package vn.jalvania.sdk.auth.entities.enums;

public enum LoginType {
    GUEST,
    ACCOUNT
}
