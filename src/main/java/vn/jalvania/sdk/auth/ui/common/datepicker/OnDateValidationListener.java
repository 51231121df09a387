/*
 * Callbacks that validateDate fires with error text for each field, then with the overall result.
 */
package vn.jalvania.sdk.auth.ui.common.datepicker;

public interface OnDateValidationListener {
    void onDayError(String message);

    void onMonthError(String message);

    void onYearError(String message);

    void onDateChanged(int day, int month, int year, boolean isValid);

    void onValidationSuccess();
}
