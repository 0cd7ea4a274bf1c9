/*
 * Drives a touchable menu row whose display mode sets what a touch does. TOGGLE cycles to the next
 * option's label. DIALOG shows a single-choice list, KEYBORD shows a text input, and DATETIME
 * shows a date picker limited to today or earlier. Each path writes its result into selectedValue
 * through setSelectedValue and then calls the listener. The caller identifies the row by index and
 * by an arbitrary key.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pw.love.chat.R;

/**
 * Turns a touch on anchorView into a selection step chosen by type, and notifies listener after
 * every touch release and again once the user has picked a value in one of its dialogs.
 */
public class ValueSelector {

    /**
     * Fixed at construction and returned by getIndex, so one listener can tell several selectors
     * apart.
     */
    private final int index;
    private final View anchorView;
    private final Activity activity;
    private final SelectionListener listener;

    private String menuText = "";
    private String selectedValue = "";

    public enum DisplayMode{
        NONE,
        DIALOG,
        TOGGLE,
        KEYBORD,
        DATETIME,
    }

    /**
     * Read as (first, second) pairs, and only the second element serves as the value here, both
     * for cycling and for list labels.
     */
    private List<Pair<String, String>> options = new ArrayList<>();
    private Object tag = null;
    /**
     * Holds the open single-choice dialog so that reopening or picking can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * NONE, the default, makes a touch only notify the listener.
     */
    DisplayMode type = DisplayMode.NONE;

    public interface SelectionListener{
        void onSelected(ValueSelector selector);
    }

     public ValueSelector(Activity activity, SelectionListener listener, int index, View anchorView){
         this.activity = activity;
         this.listener = listener;
         this.index = index;
         this.anchorView = anchorView;
         // Writes the empty label into the anchor's tvMenu, so the anchor must contain that view
         // before construction.
         setMenuText("");
         setSelectedValue("");
         setRequired(true);
         setTouchEnabled(true);
         anchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                if(MotionEvent.ACTION_UP == event.getAction()){

                    switch (type){
                        case TOGGLE:  toggleNextOption();  break;
                        case DIALOG:  showSingleChoiceDialog(); break;
                        case KEYBORD: showInputDialog();  break;
                        case DATETIME: showDatePicker(); break;
                        default: break;
                    }

                    // For DIALOG, KEYBORD and DATETIME, this runs right after the dialog opens,
                    // before the user picks; notifySelected reports the picked value later. Only
                    // TOGGLE has already changed it.
                    if(listener != null){
                        listener.onSelected(ValueSelector.this);
                    }
                }
                // Consuming every event keeps the anchor view's own click and long-press handling
                // from running.
                return true;
            }
        });
    }

    // A disabled view passes no touch to the listener above.
    public void setTouchEnabled(boolean enabled){ anchorView.setEnabled(enabled); }
    public void setRequired(boolean required){}

    public void setDisplayMode(DisplayMode mode){
        type = mode;
    }

    public Object getKey(){
        return tag;
    }

    public void setKey(Object key){
        tag = key;
    }

    public int getIndex(){
        return index;
    }

    public String getMenuText(){
        return this.menuText;
    }

    public String getSelectedValue(){
        return this.selectedValue;
    }

    public void setMenuText(String s){
        this.menuText = s;
        ((TextView)anchorView.findViewById(R.id.tvMenu)).setText(this.menuText);
    }

    public void setSelectedValue(String s){
        selectedValue = s;
    }

    /** Tells the listener of a value the user picked in a dialog. */
    void notifySelected(){
        if(listener != null){
            listener.onSelected(this);
        }
    }

    // Selects the option after the current one, wrapping around; falls back to the first option.
    private void toggleNextOption(){
         if(options.isEmpty()){
             return;
         }

        int next = -1;
         int len = options.size();
         for(int i=0; i< len; i++){
            if(options.get(i).second.equals(selectedValue)){
                if(i == len-1){
                    next = 0;
                }else{
                    next = i+1;
                }
                setSelectedValue(options.get(next).second);
                break;
            }
         }

         if(next < 0){
             setSelectedValue(options.get(0).second);
         }
    }

    ListView listView;

    void showSingleChoiceDialog(){
        if(options.isEmpty()){
            return;
        }

        // Closes any dialog still open from an earlier touch before a new one is built.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }

        Context context = this.activity;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lovechat_dlog_singlechoice, activity.findViewById(R.id.layout_root));
        listView = view.findViewById(R.id.listView);

        List<String> vals = new ArrayList<>();
        for(Pair<String, String> pair : options){
            vals.add(pair.second);
        }
        String[] items = vals.toArray(new String[]{});
        listView.setAdapter(new ArrayAdapter(activity.getApplicationContext(), android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Row 0 is checked first. In single-choice mode, a later matching row takes over the
        // check, so with no match the first row stays checked.
        listView.setItemChecked(0, true);

        for(int i=0; i<items.length; i++){
            if(items[i].equals(selectedValue)){
                listView.setItemChecked(i, true);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Stores the tapped label, tells the listener, then closes. Because the dialog is
                // not cancelable, back presses and outside taps don't close it.
                ValueSelector.this.setSelectedValue(items[position]);
                notifySelected();
                dialog.dismiss();
                dialog = null;
            }
        });

        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false).create();
        dialog.show();
    }

    /**
     * The text field starts with the current value. Confirming stores the typed text and notifies
     * the listener, while cancelling changes nothing.
     */
    private void showInputDialog(){
        LinearLayout layout = new LinearLayout(activity);
        EditText input = new EditText(activity);
        input.setText(getSelectedValue());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, not dp.
        params.setMargins(10,10,10,10);
        layout.addView(input, params);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ValueSelector.this.setSelectedValue(input.getText().toString());
                notifySelected();
            }
        };
        new AlertDialog.Builder(activity).setView(layout).setPositiveButton("設定", listener).setNegativeButton("キャンセル", null).show();
    }

    void showDatePicker(){
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1. For example, month index 2 on day 5
                // gives "-03-05".
                ValueSelector.this.setSelectedValue(String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
                notifySelected();
            }
        };

        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        try {
            // selectedValue must be in yyyy-MM-dd form, or empty for today. Otherwise parse
            // throws and no picker is shown.
            Date dt = getSelectedValue().isEmpty() ? new Date() : fmt.parse(getSelectedValue());
            // Date.getYear counts from 1900, and Date.getMonth is zero-based like the month
            // DatePickerDialog expects.
            DatePickerDialog dlg = new DatePickerDialog(activity, listener, 1900+dt.getYear(), dt.getMonth(), dt.getDate());
            // Dates after the current moment can't be picked.
            dlg.getDatePicker().setMaxDate(new Date().getTime());
            dlg.show();

        }catch (ParseException e){
            e.printStackTrace();
        }
    }

}
