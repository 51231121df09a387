/*
 * Handles a pick from the month list: it stores and shows the month, rebuilds the day options for
 * that month, and then revalidates.
 */
package vn.jalvania.sdk.auth.ui.common.datepicker;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class MonthItemClickListener implements AdapterView.OnItemClickListener {
    public final CustomDatePicker picker;
    public final ArrayList<String> items;

    public MonthItemClickListener(CustomDatePicker picker, ArrayList<String> items) {
        this.picker = picker;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s = items.get(position);
        picker.selectedMonth = Integer.parseInt(s);
        picker.binding.monthDropdown.setText(s, false);
        // Passing year 0 makes updateDayOptions read the year field's text to decide how long
        // February is.
        picker.updateDayOptions(picker.selectedMonth, 0);
        picker.validateDate();
    }
}
