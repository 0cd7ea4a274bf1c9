/*
 * Shows a modal dialog with two linked spinners, one for regions and one for the child areas of
 * the chosen region, both taken from the RegionOption list given to the constructor. show fills
 * the region spinner and then the city spinner, using the caller's selectedPref, and preselects
 * the caller's region and city when both are given. It then adds a listener that rebuilds the city
 * list each time the region changes. The positive button calls the caller's listener, which can
 * read the choices through getSelectedPref and getSelectedCity. Both getters read spinners that
 * are assigned only inside show.
 */
package app.chat.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import app.chat.data.RegionOption;
import pw.love.chat.R;

public class AreaSelectDialog {
    private final Activity activity;
    private final List<RegionOption> areas;
    private final DialogInterface.OnClickListener listener;
    /**
     * Both spinners stay null until show runs setupPrefSpinner and setupCitySpinner.
     */
    Spinner prefSpinner, citySpinner;

    public AreaSelectDialog(Activity activity, List<RegionOption> areas, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.areas = areas;
        this.listener = listener;
    }

    /**
     * Adds the child names of every region whose name equals prefName. When nothing matches, for
     * example when prefName is "", the adapter is empty. A null prefName throws.
     */
    private ArrayAdapter<String> buildCityAdapter(String prefName) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for(RegionOption prefData:areas) {
            if(prefName.equals(prefData.name)) {
                for (RegionOption city : prefData.children) {
                    spinnerAdapter.add(city.name);
                }
            }
        }
        return spinnerAdapter;
    }

    /**
     * Adds names in list order, so spinner position i matches areas index i. show relies on this
     * when it preselects an entry.
     */
    private ArrayAdapter<String> buildPrefAdapter() {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for(int i = 0; i < areas.size(); ++i) {
            spinnerAdapter.add(areas.get(i).name);
        }
        return spinnerAdapter;
    }

    private void setupCitySpinner(View parent, ArrayAdapter<String> adapter) {
        citySpinner = parent.findViewById(R.id.spnCity);
        citySpinner.setAdapter(adapter);
        // This uses prefSpinner, so setupPrefSpinner must run first, as it does in show.
        prefSpinner.setSelection(0);
    }

    public String getSelectedCity() {
        return (String) citySpinner.getSelectedItem();
    }
    public String getSelectedPref() {
        return (String) prefSpinner.getSelectedItem();
    }


    void setupPrefSpinner(View parent, ArrayAdapter<String> adapter) {
        prefSpinner = parent.findViewById(R.id.spnPref);
        prefSpinner.setAdapter(adapter);
        prefSpinner.setSelection(0);
    }



    public void show(String selectedPref, String selectedCity) {
        // With an empty list no dialog is built, and both spinners stay null.
        if(areas.size() == 0) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lovechat_dlog_selectarea,
                activity.findViewById(R.id.layout_root));

        setupPrefSpinner(view, buildPrefAdapter());
        // The city list is built from the caller's selectedPref, so city positions line up with
        // that region's children, and index j below can be applied directly.
        setupCitySpinner(view, buildCityAdapter(selectedPref));

        // Preselection runs only when both names are non-empty. Example: selectedPref is the name
        // of areas[1] and selectedCity is its third child, so the region spinner goes to 1 and the
        // city spinner to 2. A city name with no match leaves the city spinner where it was.
        if(!selectedPref.equals("") && !selectedCity.equals("")) {
            for(int i = 0; i < areas.size(); ++i) {
                if(selectedPref.equals(areas.get(i).name)) {
                    prefSpinner.setSelection(i, false);
                    for(int j = 0; j < areas.get(i).children.size(); ++j) {
                        if(selectedCity.equals(areas.get(i).children.get(j).name)) {
                            citySpinner.setSelection(j, false);
                            break;
                        }
                    }
                }
            }
        }

        // Added after preselection. Each later region change replaces the city list with that
        // region's children and selects the first one.
        prefSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String value = (String) parent.getSelectedItem();

                        for(RegionOption pref: areas) {
                            if(pref.name.equals(value)) {
                                citySpinner.setAdapter(buildCityAdapter(pref.name));
                                citySpinner.setSelection(0);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        // Not cancelable, so only the buttons close the dialog. The negative button has no
        // listener and only dismisses.
        new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("設定", listener)
                .setNegativeButton("キャンセル", null)
                .create()
                .show();
    }
}
