/*
 * A day/month/year picker built from three dropdown fields that checks the chosen date. It rejects
 * dates in the future and dates less than minimumAge years ago. On construction it inflates the
 * layout, binds the six required child views and fills the dropdowns. Each dropdown's item
 * listener writes the picked number into selectedDay, selectedMonth or selectedYear and then calls
 * validateDate. Picking a month or a year first calls updateDayOptions, which swaps in a day list
 * sized to that month. validateDate reports per-field error text and the overall result to two
 * optional listeners, while isValidDate and getSelectedDate repeat the checks without any side
 * effects.
 */
package vn.jalvania.sdk.auth.ui.common.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;

import ui.binding.AutoCompleteFormBinding;
import vn.jalvania.sdk.auth.R;

public class CustomDatePicker extends LinearLayout {
    /**
     * Assigned in bindViews, which every constructor calls; all methods that touch the fields read
     * it.
     */
    public AutoCompleteFormBinding binding;
    /**
     * A value of 0 means not yet chosen to every validator; in the shown code only the item
     * listeners and the day clamp in updateDayOptions change these values.
     */
    public int selectedDay = 0;
    public int selectedMonth = 0;
    public int selectedYear = 0;
    /**
     * The bounds for the year check; maxYear is read once when the view is created and stays fixed
     * for the view's lifetime.
     */
    public final int minYear = 1900;
    public final int maxYear = Calendar.getInstance().get(Calendar.YEAR);
    public OnDateValidationListener validationListener;
    /**
     * Age in completed years that both validators require; a value of 0 or below turns the age
     * check off.
     */
    public int minimumAge = 18;
    public OnDateChangedListener dateChangedListener;

    public CustomDatePicker(Context context) {
        super(context);
        bindViews();
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    /**
     * Inflates without attaching and then adds the root itself, so the layout's root becomes a
     * child of this LinearLayout before its children are looked up.
     */
    public final void bindViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.custom_date_picker, this, false);
        addView(rootView); // Add the inflated view to the LinearLayout

        // Look up every required child; id holds the last looked-up id for the error message
        int id;
        AppCompatAutoCompleteTextView dayDropdown;
        TextInputLayout dayLayout;
        AppCompatAutoCompleteTextView monthDropdown;
        TextInputLayout monthLayout;
        AppCompatAutoCompleteTextView yearDropdown;
        TextInputLayout yearLayout;
        // Each clause stores its id before the null test, so the && chain stops at the first
        // missing view and id then names it. For example, if spinner_month is absent, id holds
        // R.id.spinner_month.
        if ((dayDropdown = ViewBindings.findChildViewById(rootView, id = R.id.spinner_day)) != null
                && (dayLayout = ViewBindings.findChildViewById(rootView, id = R.id.spinner_day_layout)) != null
                && (monthDropdown = ViewBindings.findChildViewById(rootView, id = R.id.spinner_month)) != null
                && (monthLayout = ViewBindings.findChildViewById(rootView, id = R.id.spinner_month_layout)) != null
                && (yearDropdown = ViewBindings.findChildViewById(rootView, id = R.id.spinner_year)) != null
                && (yearLayout = ViewBindings.findChildViewById(rootView, id = R.id.spinner_year_layout)) != null) {
            // The inflated root is cast to LinearLayout, so the layout's root element must be one.
            binding = new AutoCompleteFormBinding((LinearLayout) rootView, dayDropdown, dayLayout,
                    monthDropdown, monthLayout, yearDropdown, yearLayout);
            // The dropdowns are filled only after binding exists, because setupDropdowns reads it.
            setupDropdowns();
            return;
        }
        // Reached only when a lookup returned null; getResourceName turns the id into its full
        // resource name for the exception message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * The day list starts with 31 entries because no month is known yet; updateDayOptions later
     * replaces it with the month's real length.
     */
    public final void setupDropdowns() {
        // Setup days dropdown (1-31)
        ArrayList<String> daysList = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            daysList.add(String.valueOf(i));
        }
        ArrayAdapter<String> daysAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_dropdown_item,
                daysList);
        binding.dayDropdown.setAdapter(daysAdapter);
        binding.dayDropdown.setThreshold(0);
        // setDropDownHeight takes pixels, and only the day field gets a fixed height.
        binding.dayDropdown.setDropDownHeight(400);

        // Setup months dropdown (1-12)
        ArrayList<String> monthsList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthsList.add(String.valueOf(i));
        }
        ArrayAdapter<String> monthsAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_dropdown_item,
                monthsList);
        binding.monthDropdown.setAdapter(monthsAdapter);

        // Setup years dropdown (current year back to 100 years ago)
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> yearsList = new ArrayList<>();
        // Years are listed newest first: with current year Y, the entries run Y, Y-1, down to
        // Y-100, 101 in all.
        for (int i = currentYear; i >= currentYear - 100; i--) {
            yearsList.add(String.valueOf(i));
        }
        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_dropdown_item,
                yearsList);
        binding.yearDropdown.setAdapter(yearsAdapter);

        // Both a click and gaining focus open the list, so a value can be picked without typing.
        binding.dayDropdown.setOnClickListener(v -> binding.dayDropdown.showDropDown());
        binding.monthDropdown.setOnClickListener(v -> binding.monthDropdown.showDropDown());
        binding.yearDropdown.setOnClickListener(v -> binding.yearDropdown.showDropDown());

        binding.dayDropdown.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.dayDropdown.showDropDown();
            }
        });

        binding.monthDropdown.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.monthDropdown.showDropDown();
            }
        });

        binding.yearDropdown.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.yearDropdown.showDropDown();
            }
        });

        // Each listener is handed the list that backs its adapter and looks up the clicked
        // position in it.
        binding.dayDropdown.setOnItemClickListener(new AllDaysItemClickListener(this, daysList));
        binding.monthDropdown.setOnItemClickListener(new MonthItemClickListener(this, monthsList));
        binding.yearDropdown.setOnItemClickListener(new YearItemClickListener(this, yearsList));
    }

    /**
     * Receives every result from validateDate, valid or not, together with the three stored
     * selections.
     */
    public interface OnDateChangedListener {
        void onDateChanged(int day, int month, int year, boolean isValid);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    /**
     * Rebuilds the day list for a month; a month of 0 or below leaves it untouched. Months 4, 6, 9
     * and 11 get 30 days, February gets 28 or 29, and every other month gets 31.
     */
    public final void updateDayOptions(int month, int year) {
        if (month <= 0)
            return;

        int daysInMonth;
        switch (month) {
            case 4, 6, 9, 11 ->
                daysInMonth = 30;
            case 2 -> {
                // When year is 0 or below, February falls back to the year field's text. An empty
                // field parses to 0 and gives 28 days, while a field showing a multiple of 400
                // gives 29.
                if (year > 0 ? isLeapYear(year) : (getSelectedYear() > 0 && isLeapYear(getSelectedYear()))) {
                    daysInMonth = 29;
                } else {
                    daysInMonth = 28;
                }
            }
            default ->
                daysInMonth = 31;
        }

        ArrayList<String> updatedDaysList = new ArrayList<>();
        for (int i = 1; i <= daysInMonth; i++) {
            updatedDaysList.add(String.valueOf(i));
        }
        ArrayAdapter<String> updatedDaysAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_dropdown_item,
                updatedDaysList);
        // The new adapter replaces the old one, and the listeners are set again below so they stay
        // bound to the new list.
        binding.dayDropdown.setAdapter(updatedDaysAdapter);

        // Ensure dropdown shows when clicked
        binding.dayDropdown.setOnClickListener(v -> binding.dayDropdown.showDropDown());
        binding.dayDropdown.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.dayDropdown.showDropDown();
            }
        });

        // Swapped in so that lookups use updatedDaysList, which can be shorter than the list the
        // previous listener held.
        binding.dayDropdown.setOnItemClickListener(new DayOfMonthItemClickListener(this, updatedDaysList));

        // The clamp reads the day field's text, not selectedDay. For example, with day 31 shown
        // and month 4 picked, daysInMonth is 30, so both the field and selectedDay become 30
        // before the caller validates.
        if (getSelectedDay() > daysInMonth) {
            selectedDay = daysInMonth;
            binding.dayDropdown.setText(String.valueOf(daysInMonth), false);
        }
    }

    /**
     * Any text that is not a whole number, including an empty field, yields 0, the same as the
     * not-chosen value.
     */
    private int getSelectedDay() {
        String dayText = binding.dayDropdown.getText().toString();
        try {
            return Integer.parseInt(dayText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Package-private so that YearItemClickListener can read the month from its field.
     */
    final int getSelectedMonth() {
        String monthText = binding.monthDropdown.getText().toString();
        try {
            return Integer.parseInt(monthText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int getSelectedYear() {
        String yearText = binding.yearDropdown.getText().toString();
        try {
            return Integer.parseInt(yearText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The Gregorian rule: divisible by 4 but not by 100, or divisible by 400; && binds tighter
     * than ||. For example, 8 gives true, 100 gives false and 400 gives true.
     */
    public static boolean isLeapYear(int year) {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    public void setOnDateValidationListener(OnDateValidationListener listener) {
        this.validationListener = listener;
    }

    /**
     * Get the selected date as an array
     * 
     * @return [day, month, year] or null if date is invalid
     */
    public int[] getSelectedDate() {
        // Builds a new array only when isValidDate passes, so a null result covers every failed
        // check.
        return isValidDate() ? new int[] { selectedDay, selectedMonth, selectedYear } : null;
    }

    /**
     * Mirrors the checks in validateDate using the stored fields, but shows no errors and calls no
     * listeners. Each failure clears valid and the checks continue, except the age check, which
     * returns at once.
     */
    public final boolean isValidDate() {
        boolean valid = true;

        Calendar currentCal = Calendar.getInstance();
        int currentYear = currentCal.get(Calendar.YEAR);
        int currentMonth = currentCal.get(Calendar.MONTH) + 1;
        int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);

        if (selectedYear == 0 || selectedYear < minYear || selectedYear > maxYear) {
            valid = false;
        }

        if (selectedMonth == 0 || selectedMonth < 1 || selectedMonth > 12) {
            valid = false;
        }

        if (selectedDay == 0) {
            valid = false;
        } else {
            // The day's upper bound depends on both month and year, so it is checked only when
            // both are set; if either is 0, an earlier check has already failed.
            if (selectedMonth != 0 && selectedYear != 0) {
                int daysInMonth;
                switch (selectedMonth) {
                case 4, 6, 9, 11 -> daysInMonth = 30;
                case 2 -> daysInMonth = isLeapYear(selectedYear) ? 29 : 28;
                default -> daysInMonth = 31;
                }

                if (selectedDay < 1 || selectedDay > daysInMonth) {
                    valid = false;
                }
            }
        }

        // The future test compares the year, then the month, then the day. For example, if today
        // is in month 6, a selection in the current year with month 7 is rejected.
        if (valid && selectedYear != 0 && selectedMonth != 0) {
            if (selectedYear > currentYear ||
                    (selectedYear == currentYear && selectedMonth > currentMonth) ||
                    (selectedYear == currentYear && selectedMonth == currentMonth && selectedDay > currentDay)) {
                valid = false;
            }
        }

        if (valid && minimumAge > 0 && selectedYear != 0) {
            Calendar ageCal = Calendar.getInstance();
            int ageYear = ageCal.get(Calendar.YEAR);
            int ageMonth = ageCal.get(Calendar.MONTH) + 1; // Calendar months are 0-based
            int ageDay = ageCal.get(Calendar.DAY_OF_MONTH);

            // Age counts completed years: the year difference drops by one if this year's birthday
            // has not arrived yet. For example, today month 3 day 10 against a selection of month
            // 3 day 11, 18 years earlier, gives age 17, which fails the default minimum of 18.
            int age = ageYear - selectedYear;
            if (ageMonth < selectedMonth || (ageMonth == selectedMonth && ageDay < selectedDay)) {
                age--;
            }
            if (age < minimumAge) {
                return false;
            }
        }

        return valid;
    }

    /**
     * Clears the three layouts' error text, then checks the year, month, day, future date and age
     * in turn. Messages go only to validationListener, and every failure sets valid to false
     * without stopping the remaining checks.
     */
    public final void validateDate() {
        binding.dayLayout.setError(null);
        binding.monthLayout.setError(null);
        binding.yearLayout.setError(null);

        // Get current system date
        Calendar currentCal = Calendar.getInstance();
        int currentYear = currentCal.get(Calendar.YEAR);
        int currentMonth = currentCal.get(Calendar.MONTH) + 1; // Calendar months are 0-based
        int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);

        boolean valid = true;

        if (selectedYear == 0) {
            String errorMsg = getContext().getString(R.string.error_please_select_year);
            if (validationListener != null) {
                validationListener.onYearError(errorMsg);
            }
            valid = false;
        } else if (selectedYear < minYear || selectedYear > maxYear) {
            // The format string receives minYear and maxYear as its arguments.
            String errorMsg = getContext().getString(R.string.error_year_range, minYear, maxYear);
            if (validationListener != null) {
                validationListener.onYearError(errorMsg);
            }
            valid = false;
        }

        if (selectedMonth == 0) {
            String errorMsg = getContext().getString(R.string.error_please_select_month);
            if (validationListener != null) {
                validationListener.onMonthError(errorMsg);
            }
            valid = false;
        } else if (selectedMonth < 1 || selectedMonth > 12) {
            String errorMsg = getContext().getString(R.string.error_invalid_month);
            if (validationListener != null) {
                validationListener.onMonthError(errorMsg);
            }
            valid = false;
        }

        if (selectedDay == 0) {
            String errorMsg = getContext().getString(R.string.error_please_select_day);
            if (validationListener != null) {
                validationListener.onDayError(errorMsg);
            }
            valid = false;
        } else if (selectedMonth != 0 && selectedYear != 0) {
            int daysInMonth;
            switch (selectedMonth) {
            case 4, 6, 9, 11 -> daysInMonth = 30;
            case 2 ->
                daysInMonth = isLeapYear(selectedYear) ? 29 : 28;
            default ->
                daysInMonth = 31;
            }

            if (selectedDay < 1 || selectedDay > daysInMonth) {
                String errorMsg = getContext().getString(R.string.error_invalid_day_for_month, selectedMonth);
                if (validationListener != null) {
                    validationListener.onDayError(errorMsg);
                }
                valid = false;
            }
        }

        // The future and age checks run only if everything before them passed, so a single call
        // reports at most one of these two errors; a future date goes to onDayError.
        if (valid && selectedYear != 0 && selectedMonth != 0 && selectedDay != 0) {
            if (selectedYear > currentYear ||
                    (selectedYear == currentYear && selectedMonth > currentMonth) ||
                    (selectedYear == currentYear && selectedMonth == currentMonth && selectedDay > currentDay)) {
                String errorMsg = getContext().getString(R.string.error_birth_date_future);
                if (validationListener != null) {
                    validationListener.onDayError(errorMsg);
                }
                valid = false;
            }
        }

        // A failed age check is reported through onYearError with minimumAge as the format
        // argument.
        if (valid && minimumAge > 0 && selectedYear != 0) {
            Calendar ageCal = Calendar.getInstance();
            int ageYear = ageCal.get(Calendar.YEAR);
            int ageMonth = ageCal.get(Calendar.MONTH) + 1; // Calendar months are 0-based
            int ageDay = ageCal.get(Calendar.DAY_OF_MONTH);

            int age = ageYear - selectedYear;
            if (ageMonth < selectedMonth || (ageMonth == selectedMonth && ageDay < selectedDay)) {
                age--;
            }
            if (age < minimumAge) {
                String errorMsg = getContext().getString(R.string.error_minimum_age, minimumAge);
                if (validationListener != null) {
                    validationListener.onYearError(errorMsg);
                }
                valid = false;
            }
        }

        // Both listeners hear the outcome on every call; onValidationSuccess fires only when the
        // date is valid, and always before that listener's onDateChanged.
        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(selectedDay, selectedMonth, selectedYear, valid);
        }

        if (validationListener != null) {
            if (valid) {
                validationListener.onValidationSuccess();
            }
            validationListener.onDateChanged(selectedDay, selectedMonth, selectedYear, valid);
        }
    }

    /**
     * Takes effect at the next validation; a value of 0 or below disables the age check.
     */
    public void setMinimumAge(int minimumAge) {
        this.minimumAge = minimumAge;
    }
}
