/*
 * Shows a single settings row whose spinner picks an altitude restriction, storing the chosen
 * spinner position under the preference key altitude_restrictions and restoring it when the row is
 * built. onCreate sets the layout, and init builds the table, commits it, then attaches a click
 * listener that opens the spinner, so tapping anywhere on the row acts like tapping the spinner
 * itself.
 */
package com.SELMETO.MediaPlus2.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.utils.MySharedPreferences;
import com.SELMETO.MediaPlus3.R;

/**
 * 海拔限制
 *
 */
public class AltitudeRestrictionsActivity extends MuviBaseActivity {

    private ViewItem altitudeItem;
    private Spinner spinner;

    private UITableView tableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_param);
        init();
    }

    private void init() {
        setTitleText(R.string.altitude_restrictions);
        tableView = (UITableView) findViewById(R.id.tableView);
        createList();
        tableView.commit();
        tableView.setClickListener(new CommonClickListener());
    }

    private void createList() {
        String altitude = getResources().getString(R.string.altitude);
        altitudeItem = getView(altitude);

        tableView.addViewItem(altitudeItem);

        // The spinner is looked up inside the row that getView inflated, so that row layout must
        // contain spinner1 or the listener call below fails on null.
        spinner = (Spinner) altitudeItem.getView().findViewById(R.id.spinner1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MySharedPreferences.putInt("altitude_restrictions", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener is attached before the stored position is restored, so the selection event
        // raised by setSelection writes the same position straight back to preferences.
        int i = MySharedPreferences.getInt("altitude_restrictions");
        spinner.setSelection(i);
    }

    private class CommonClickListener implements UITableView.ClickListener {

        /**
         * Every index opens the spinner dropdown, since this table holds only the altitude row.
         */
        public void onClick(int index) {
            spinner.performClick();
        }

    }

    /**
     * Inflates the spinner row layout with no parent and sets its title only when both the title
     * view and the text exist, then wraps the view as a table item.
     */
    private ViewItem getView(String content) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_item_setheight, null);

        TextView title = (TextView) v.findViewById(android.support.v4.R.id.title);
        if (title != null && content != null) {
            title.setText(content);
        }
        ViewItem item = new ViewItem(v);
        return item;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
