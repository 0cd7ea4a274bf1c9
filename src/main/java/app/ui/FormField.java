package app.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.chat.data.ProfileStore;

/**
 * A form row: a ValueSelector that shows its text in the anchor's tvMenu. DIALOG opens
 * SingleChoiceDialog on the given FragmentManager; the screen takes its "data" result and hands
 * the chosen id to setValue. KEYBORD and DATETIME set the text from ValueSelector's dialogs and
 * report it through applyFieldValue. Every touch is reported through onFieldClick.
 */
public class FormField extends ValueSelector {

    public interface FieldListener {
        void applyFieldValue(FormField field);

        void onFieldClick(FormField field);
    }

    private static final SelectionListener CLICK = new SelectionListener() {
        @Override
        public void onSelected(ValueSelector selector) {
            FormField field = (FormField) selector;
            field.fieldListener.onFieldClick(field);
        }
    };

    private final FieldListener fieldListener;
    /** Pairs of id and label, as SingleChoiceDialog takes them. */
    private List<Pair<String, String>> items = new ArrayList<>();
    private String title = "";
    private FragmentManager fragmentManager = null;

    public FormField(Activity activity, FieldListener listener, int fieldId, View anchorView) {
        super(activity, CLICK, fieldId, anchorView);
        fieldListener = listener;
    }

    public int getFieldId() {
        return getIndex();
    }

    public String getText() {
        return getMenuText();
    }

    public String getValue() {
        return getSelectedValue();
    }

    /** The label of the item whose id is the value, or the text when no item has it. */
    public String getSelectedText() {
        for (Pair<String, String> item : items) {
            if (item.first.equals(getSelectedValue())) {
                return item.second;
            }
        }
        return getText();
    }

    /** The text shown (also the dialog's title) and the value, reported to no one. */
    public void setTextValue(String text, String value) {
        title = text;
        setMenuText(text);
        super.setSelectedValue(value);
    }

    public void setItems(List<Pair<String, String>> items, String value) {
        this.items = items;
        setValue(value);
    }

    /** Takes an item's id as the value and shows that item's label. */
    public void setValue(String value) {
        super.setSelectedValue(value);
        for (Pair<String, String> item : items) {
            if (item.first.equals(value)) {
                setMenuText(item.second);
            }
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    void showSingleChoiceDialog() {
        if (items.isEmpty() || fragmentManager == null) {
            return;
        }
        SingleChoiceDialog.newInstance(getFieldId(), title, items, getSelectedValue()).show(fragmentManager, "FormField");
    }

    /** ValueSelector's picker works on yyyy-MM-dd; the text shows yyyy年MM月dd日, today if none. */
    @Override
    void showDatePicker() {
        String date = ProfileStore.formatYearMonthDay(getText(), "yyyy年MM月dd日", "%04d-%02d-%02d");
        if (date.equals(getText())) {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(new Date());
        }
        super.setSelectedValue(date);
        super.showDatePicker();
    }

    /** A pick is reported through applyFieldValue, not as another click. */
    @Override
    void notifySelected() {
    }

    /** Where ValueSelector's input dialog and date picker put what the user set. */
    @Override
    public void setSelectedValue(String s) {
        super.setSelectedValue(s);
        if (type == DisplayMode.KEYBORD) {
            setMenuText(s);
        } else if (type == DisplayMode.DATETIME) {
            setMenuText(ProfileStore.formatYearMonthDay(s, "yyyy-MM-dd", "%04d年%02d月%02d日"));
        } else {
            return;
        }
        fieldListener.applyFieldValue(this);
    }
}
