/*
 * Holds the profile image state in static fields: the main image URL, the sub-image list and five
 * bitmap slots. The singleton instance's methods only read and change those statics. loadSubImages
 * clears the bitmaps, replaces the list and fills it from the response. The slot getters return ""
 * when the list is not loaded or the slot is out of range. removeSubImage drops the first image
 * with a matching id.
 */
package app.chat.settings;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.data.SubImage;

public class ProfileImageCache {
    private static final ProfileImageCache instance = new ProfileImageCache();

    public static String mainImageUrl = "";
    public static List<SubImage> subImages;

    /**
     * All five slots are reset to null by clearBitmaps each time loadSubImages runs.
     */
    public static Bitmap bitmapSlot1, bitmapSlot2,bitmapSlot3,bitmapSlot4,bitmapSlot5;

    private ProfileImageCache() {}

    public static ProfileImageCache getInstance() {
        return instance;
    }

    public void clearBitmaps() {
        bitmapSlot1 = null;
        bitmapSlot2 = null;
        bitmapSlot3 = null;
        bitmapSlot4 = null;
        bitmapSlot5 = null;
    }

    public String getSubImageId(int slotNum) {
        String id = "";
        // Slots are 0-based. With three sub-images, slot 2 returns the third image's id and slot 3
        // returns "".
        if(subImages != null && subImages.size() > slotNum) {
            id = subImages.get(slotNum).id;
        }
        return id;
    }

    public String getSubImagePath(int slotNum) {
        String path = "";
        if(subImages != null && subImages.size() > slotNum) {
            path = subImages.get(slotNum).url;
        }
        return path;
    }

    public void removeSubImage(String subImageId) {
        // subImages must already be loaded, because a null list throws here. Leaving the loop
        // right after remove avoids continuing an iteration over a modified list.
        for(SubImage image:subImages) {
            if(image.id.equals(subImageId)) {
                subImages.remove(image);
                break;
            }
        }
    }

    public void loadSubImages(JSONObject response) {
        try {
            clearBitmaps();
            // The list is replaced before anything is parsed. If image_url is missing, the list
            // stays empty and mainImageUrl keeps its old value.
            subImages = new ArrayList<SubImage>();
            mainImageUrl = response.getString("image_url");

            JSONArray array = response.getJSONArray("sub_images");
            for(int i = 0; i < array.length(); ++i) {
                JSONObject data = array.getJSONObject(i);
                SubImage subImage = new SubImage(data.getString("id"),
                        data.getString("key"),
                        data.getString("image_path"),
                        data.getString("authorized"));
                // A bad entry throws and stops the loop, and images added before it are kept.
                subImages.add(subImage);
            }
        }catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
