/*
 * Handles a pick from the day list that updateDayOptions builds for the chosen month. It stores
 * the number in selectedDay, shows it in the day field and revalidates. The position indexes into
 * that same shorter list.
 */
package vn.jalvania.sdk.auth.ui.common.datepicker;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class DayOfMonthItemClickListener implements AdapterView.OnItemClickListener {
    public final CustomDatePicker picker;
    public final ArrayList<String> items;

    public DayOfMonthItemClickListener(CustomDatePicker picker, ArrayList<String> items) {
        this.picker = picker;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s = items.get(position);
        picker.selectedDay = Integer.parseInt(s);
        picker.binding.dayDropdown.setText(s, false);
        picker.validateDate();
    }
}
