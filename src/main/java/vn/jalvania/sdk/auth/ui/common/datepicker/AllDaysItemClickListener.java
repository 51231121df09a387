/*
 * Handles a pick from the day list that setupDropdowns builds when the picker is created. It
 * stores the chosen number in selectedDay, shows the same text in the day field, and then
 * revalidates the whole date.
 */
package vn.jalvania.sdk.auth.ui.common.datepicker;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class AllDaysItemClickListener implements AdapterView.OnItemClickListener {
    public final CustomDatePicker picker;
    public final ArrayList<String> items;

    public AllDaysItemClickListener(CustomDatePicker picker, ArrayList<String> items) {
        this.picker = picker;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is looked up in the list that backs the adapter, and that string is
        // then parsed as the day.
        String s = items.get(position);
        picker.selectedDay = Integer.parseInt(s);
        picker.binding.dayDropdown.setText(s, false);
        picker.validateDate();
    }
}
