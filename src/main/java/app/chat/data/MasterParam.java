/*
 * One selectable master list: a lookup key, a display name, id-name option pairs and the chosen
 * option id.
 */
package app.chat.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class MasterParam {
    public String key;
    public String name;
    public String selectedId;
    public List<Pair<String, String>> items = new ArrayList<>();
}
