/*
 * One node of the region tree: a prefecture with city children, or a city whose children are null.
 */
package app.chat.data;

import java.util.List;

/**
 * データクラス
 */

public class RegionOption {
    public String id;
    public String name;
    public List<RegionOption> children;
}
