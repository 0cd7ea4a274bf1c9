package adapter;

/**
 * Tag of a clickable row child: the row's position, read by MultiControllListView.
 */
public class ItemHolder {
    public int position;
}
