/*
 * Lists the server environments; PRO is the only one defined.
 */
package vn.jalvania.sdk.auth.entities.enums;

public enum Environment {
    PRO
}
