/*
 * Maps each of the picker's error calls onto its matching day, month or year TextInputLayout,
 * reaching through the form's datePicker binding. The three layouts keep their errors
 * independently, so one field's error never clears another's.
 */
package app.registration;

import ui.binding.AutoCompleteFormBinding;
import vn.jalvania.sdk.auth.ui.common.datepicker.OnDateValidationListener;

/**
 * Shows the birth date picker's errors under the day, month and year fields of the picker;
 * a valid date clears them.
 */
public final class DateValidationHandler implements OnDateValidationListener {
    public final RegisterFragment owner;

    public DateValidationHandler(RegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDayError(String message) {
        owner.binding.datePicker.binding.dayLayout.setError(message);
    }

    @Override
    public void onMonthError(String message) {
        owner.binding.datePicker.binding.monthLayout.setError(message);
    }

    @Override
    public void onYearError(String message) {
        owner.binding.datePicker.binding.yearLayout.setError(message);
    }

    /**
     * Empty: date changes leave any shown errors in place until onValidationSuccess or a new error
     * call.
     */
    @Override
    public void onDateChanged(int day, int month, int year, boolean isValid) {
    }

    @Override
    public void onValidationSuccess() {
        AutoCompleteFormBinding picker = owner.binding.datePicker.binding;
        picker.dayLayout.setError(null);
        picker.monthLayout.setError(null);
        picker.yearLayout.setError(null);
    }
}
