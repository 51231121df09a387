/*
 * Handles a pick from the year list: it stores and shows the year, and then revalidates the date.
 */
package vn.jalvania.sdk.auth.ui.common.datepicker;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class YearItemClickListener implements AdapterView.OnItemClickListener {
    public final CustomDatePicker picker;
    public final ArrayList<String> items;

    public YearItemClickListener(CustomDatePicker picker, ArrayList<String> items) {
        this.picker = picker;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s = items.get(position);
        picker.selectedYear = Integer.parseInt(s);
        picker.binding.yearDropdown.setText(s, false);
        // The month is read from the field's text; when one is set, the day options are rebuilt so
        // that February gets 29 days in leap years.
        int m = picker.getSelectedMonth();
        if (m > 0) {
            picker.updateDayOptions(m, picker.selectedYear);
        }
        picker.validateDate();
    }
}
