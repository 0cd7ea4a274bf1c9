/*
 * Drops any edit that would add a line break once the text already holds maxLines-1 breaks. This
 * keeps an EditText that uses the filter to maxLines lines, and lets all other edits through
 * unchanged.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

public class MaxLinesInputFilter implements InputFilter {

    private final int maxLines;

    public MaxLinesInputFilter(int maxLines){
        this.maxLines = maxLines;
    }

    public static int countChar(String str, char c){
        int ret = 0;
        for(int i=0; i< str.length(); i++){
            if(str.charAt(i) == c){
                ret++;
            }
        }
        return ret;
    }

    @Nullable
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int insertNewlineNum = countChar(source.toString(), '\n');
        int existNewlineNum = countChar(dest.toString(), '\n');
        // For example, with maxLines 3 and two breaks present, pasting "a\nb" returns "" and the
        // paste is dropped. Returning null accepts the edit as typed.
        if(existNewlineNum >= (maxLines - 1) && insertNewlineNum > 0){
            return "";
        }
        return null;
    }


}
