/*
 * Lists the orientation modes; AUTO is the only one defined.
 */
package vn.jalvania.sdk.auth.entities.enums;

public enum OrientationMode {
    AUTO
}
