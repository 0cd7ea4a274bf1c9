/*
 * Edits search filter settings: sort order, age range, sex, photo presence and prefecture.
 * initViews builds the controls with default values and then requests the saved filter with
 * request 400; the 400 result is copied into the controls by applySearchParams. Pressing the
 * search button gathers every control into one Bundle and sends it as request 401. When the 401
 * result arrives, the response is stored as the result for 400, an empty "search" fragment result
 * is posted and the screen pops itself. The prefecture field gets its value through a dialog whose
 * choice comes back as a "data" fragment result.
 */
package pw.love.chat;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.chat.data.ProfileStore;
import app.ui.FormField;

public class SearchFilterFragment extends ChatBaseFragment implements FormField.FieldListener {

    /**
     * Codes sent as sort_type and matched against the saved filter: rSortDistance, rSortLogIn and
     * rSortRegist map to "1", "2" and "3".
     */
    private final String sortDistanceValue = "1";
    private final String sortLoginValue = "2";
    private final String sortRegistValue = "3";
    private RadioGroup sortGroup;

    /**
     * Codes for image_exists; "0" pairs with rImageNotSelect, which initViews checks by default.
     */
    final String imageNotSelectValue = "0";
    final String imageExistValue = "1";
    final String imageNotExistValue = "2";
    private RadioGroup imageGroup;

    /**
     * Slider bounds; the slider also steps by 1, so its values are whole ages.
     */
    final float minAge = 18;
    final float maxAge = 80;

    private TextView minAgeView;
    private TextView maxAgeView;

    ToggleButton manToggle, womenToggle;
    RangeSlider ageSlider;
    /**
     * Fields whose key and value are filled from the saved filter and copied into the search
     * request; initViews adds only the prefecture field.
     */
    List<FormField> filterItems = new ArrayList<>();

    String defaultDistance = "100";

    // 取得した検索条件を画面に反映
    private void applySearchParams(JSONObject result) {

        try {

            // Every getString throws if its key is missing, so a response lacking any of these
            // twelve keys leaves every control unchanged.
            final Map<String, String> search = new HashMap<String, String>() {{
                put("distance_range", result.getString("distance_range") );
                put("sex", result.getString("sex") );
                put("min_age", result.getString("min_age") );
                put("max_age", result.getString("max_age") );
                put("min_height", result.getString("min_height") );
                put("max_height", result.getString("max_height") );
                put("m_annual_incomes_id", result.getString("m_annual_incomes_id") );
                put("m_figure_types_id", result.getString("m_figure_types_id") );
                put("image_exists", result.getString("image_exists") );
                put("m_prefectures_id", result.getString("m_prefectures_id") );
                put("keyword", result.getString("keyword") );
                put("sort_type", result.getString("sort_type") );
            }};

            // ソートを選択
            String param = search.get("sort_type");
            // An unknown sort_type leaves the current check in place, which is rSortDistance
            // unless the user changed it.
            if (this.sortDistanceValue.equals(param)) {
                this.sortGroup.check(R.id.rSortDistance);
            }

            if (this.sortLoginValue.equals(param)) {
                this.sortGroup.check(R.id.rSortLogIn);
            }

            if (this.sortRegistValue.equals(param)) {
                this.sortGroup.check(R.id.rSortRegist);
            }

            String age_min = search.get("min_age");
            String age_max = search.get("max_age");

            if (age_min != null && age_max != null) {

                float min = Float.parseFloat(age_min);
                float max = Float.parseFloat(age_max);

                // Zero or negative ages keep the slider as it is; a non-numeric age throws and
                // skips the remaining steps for sex, image and form fields.
                if (min > 0 && max > 0) {
                    this.ageSlider.setValues(min,max);
                    this.minAgeView.setText(age_min);
                    this.maxAgeView.setText(age_max);
                }
            }

            param = search.get("sex");
            // Sex code "1" checks only the man toggle, "2" only the women toggle, and any other
            // value checks both; the search button maps both checked back to "0".
            if (param != null) {
                if (param.equals("1")) {
                    this.manToggle.setChecked(true);
                    this.womenToggle.setChecked(false);
                } else if (param.equals("2")) {
                    this.manToggle.setChecked(false);
                    this.womenToggle.setChecked(true);
                } else {
                    this.manToggle.setChecked(true);
                    this.womenToggle.setChecked(true);
                }
            }

            param = search.get("image_exists");
            if (this.imageNotSelectValue.equals(param)) {
                imageGroup.check(R.id.rImageNotSelect);
            }

            if (this.imageExistValue.equals(param)) {
                imageGroup.check(R.id.rImageExist);
            }

            if (this.imageNotExistValue.equals(param)) {
                imageGroup.check(R.id.rImageNotExist);
            }

            // Each field looks up its own key, e.g. the prefecture field reads m_prefectures_id; a
            // key that is not in the map gives null.
            for (FormField ffm : filterItems) {
                ffm.setValue(search.get((String) ffm.getKey()));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void applyFieldValue(FormField formField) {

    }

    @Override
    public void onFieldClick(FormField formField) {

    }

    @Override
    public void onResult(int id, int code, String results, JSONObject result) {

        super.onResult(id,code,results,result);

        try {
            switch (id) {
                case 400:
                    this.applySearchParams(result);
                    break;
                case 401:
                    // The response to saving is kept as the result for id 400, the id this screen
                    // loads the filter from.
                    this.api.storeResult(
                            400,
                            result
                    );

                    FragmentManager fm = this.getParentFragmentManager();
                    // The empty Bundle under "search" only signals a listener on the parent
                    // fragment manager; popBackStack then removes this screen.
                    fm.setFragmentResult("search", new Bundle() );
                    fm.popBackStack();

                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }

    @Override
    public void onFailure(int responseCode, int apiCode, String errorText) {
        super.onFailure(responseCode, apiCode, errorText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lovechat_1060400_fgmt;
    }

    @Override
    public void initViews(View v) {

        this.applyMenuVisibility(R.string.a060400_title, true, false, false, true, false, false, false);

        View searchBtn = v.findViewById(R.id.btnSearch);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle setting = new Bundle();

                // ソート指定
                int id = SearchFilterFragment.this.sortGroup.getCheckedRadioButtonId();
                if (id == R.id.rSortDistance) {
                    setting.putString("sort_type", sortDistanceValue );
                }

                if (id == R.id.rSortLogIn) {
                    setting.putString("sort_type", sortLoginValue );
                }

                if (id == R.id.rSortRegist) {
                    setting.putString("sort_type", sortRegistValue );
                }

                // 年齢指定
                setting.putString("min_age", minAgeView.getText().toString() );
                setting.putString("max_age", maxAgeView.getText().toString() );

                // 画像指定
                id = imageGroup.getCheckedRadioButtonId();
                if (id == R.id.rImageNotSelect) { setting.putString("image_exists", imageNotSelectValue ); }
                if (id == R.id.rImageExist) { setting.putString("image_exists", imageExistValue ); }
                if (id == R.id.rImageNotExist) { setting.putString("image_exists", imageNotExistValue ); }

                // 性別指定
                if ((manToggle.isChecked() && womenToggle.isChecked()) ||
                        (!manToggle.isChecked()) && !womenToggle.isChecked()
                ) {
                    setting.putString("sex", "0" );
                }

                if (manToggle.isChecked() && !womenToggle.isChecked()) {
                    setting.putString("sex", "1" );
                }

                if (!manToggle.isChecked() && womenToggle.isChecked()) {
                    setting.putString("sex", "2" );
                }

                // Each form field adds its own key with its current value, e.g. m_prefectures_id
                // with "0" when the no-preference entry is chosen.
                for (FormField ffm : filterItems) {
                    setting.putString(
                            (String) ffm.getKey(),
                            ffm.getValue()
                    );
                }

                api.send(401, setting);

            }
        });

        this.sortGroup = v.findViewById(R.id.rGroupSort);
        // These defaults are set before the saved filter arrives; applySearchParams overrides them
        // only for codes it recognises.
        this.sortGroup.check(R.id.rSortDistance);

        this.manToggle = v.findViewById(R.id.btnMan);
        this.womenToggle = v.findViewById(R.id.btnWomen);

        this.imageGroup = v.findViewById(R.id.rGroupImageExist);
        this.imageGroup.check(R.id.rImageNotSelect);

        this.minAgeView = v.findViewById(R.id.tvAgeMin);
        this.maxAgeView = v.findViewById(R.id.tvAgeMax);

        this.ageSlider = v.findViewById(R.id.ageRangeSlider);
        this.ageSlider.setValueFrom(minAge);
        this.ageSlider.setValueTo(maxAge);
        this.ageSlider.setStepSize(1);
        // Both thumbs start at the ends, 18 and 80, and the labels below are set to match as "18"
        // and "80".
        this.ageSlider.setValues(minAge, maxAge);

        String sMin = Integer.toString((int) minAge);
        String sMax = Integer.toString((int) maxAge);
        this.minAgeView.setText(sMin);
        this.maxAgeView.setText(sMax);

        RangeSlider.OnSliderTouchListener rListener = new RangeSlider.OnSliderTouchListener() {

            @Override public void onStopTrackingTouch(RangeSlider slider) {
                this.onTouchStopped(slider);
            }

            @Override public void onStartTrackingTouch(RangeSlider slider) {
                this.onTouchStarted(slider);
            }

            public void onTouchStarted(RangeSlider slider) {

            }

            // Labels change only when a drag ends; values are cut to int, e.g. 34.0 becomes "34".
            public void onTouchStopped(RangeSlider slider) {
                List<Float> range = slider.getValues();
                float min = range.get(0);
                float max = range.get(1);
                String sMin = Integer.toString((int) min);
                String sMax = Integer.toString((int) max);
                minAgeView.setText(sMin);
                maxAgeView.setText(sMax);
            }
        };

        this.ageSlider.addOnSliderTouchListener(rListener);

        // 都道府県
        FormField ffm = new FormField(
                this.mainActivity,
                this,
                24,
                v.findViewById(R.id.tvArea)
        );

        // The prefecture field is bound to tvArea and shown as a dialog, with the a060400_menu_2_7
        // text and the value "0" at first.
        ffm.setDisplayMode(FormField.DisplayMode.DIALOG);
        ffm.setTextValue( getString(R.string.a060400_menu_2_7), "0");

        // Choices start with "0" as the no-preference entry, followed by every prefecture in
        // ProfileStore.prefList, in list order, as id/name pairs.
        final List<Pair<String, String>> list = new ArrayList<>();
        list.add( new Pair("0", "指定しない") );

        for (int i = 0;i < ProfileStore.prefList.size();i++)
        {
            list.add(
                    new Pair(
                            ProfileStore.prefList.get(i).id,
                            ProfileStore.prefList.get(i).name
                    )
            );
        }

        ffm.setItems(
                list, "0"
        );

        ffm.setFragmentManager(
                this.getParentFragmentManager()
        );

        ffm.setKey( "m_prefectures_id" );
        this.filterItems.add(ffm);

        // A "data" result carries menu_id and sel_val; the first field whose getFieldId equals
        // menu_id takes sel_val, and a result that matches no field is only logged.
        this.getParentFragmentManager().setFragmentResultListener(
                "data", SearchFilterFragment.this,
                new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(final String requestKey, final Bundle bundle) {
                        int id = bundle.getInt("menu_id");
                        String result = bundle.getString("sel_val");

                        for (int i = 0;i < filterItems.size();i++) {
                            if (filterItems.get(i).getFieldId() == id)
                            {
                                filterItems.get(i).setValue(result);
                                break;
                            }
                        }

                        Log.i("CHAT", result);
                    }
                }
        );

        // The saved filter is requested last, after every control it fills has been found.
        this.api.request(400,true);
    }

}
