/*
 * Builds one view per page element by asking each registered Kind in turn; the first that returns
 * a view wins. The three built-in kinds each check the element's type string and read their fields
 * from the element's JSON config. More kinds can be added through the live registry list.
 */
package element;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renmeno.bdwenlv.entity.ContentItem;
import com.renmeno.bdwenlv.views.ListCommendView2;
import com.selveno.bdarticles.entity.ElementWithView;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;

/**
 * Turns page elements into views. Its registry holds the kinds it knows (text: the config's "text";
 * image: the picture at the config's "url"; wl_list_commend: a channel's recommended block, the config
 * its ContentItem); each kind renders the elements of its own type, and an element no kind renders gives
 * null.
 */
public class ElementRenderer {
    /**
     * A kind must return null for element types it does not handle, since a non-null view stops
     * the search.
     */
    public interface Kind {
        /** The element's view, or null when the element is not of this kind. */
        View render(ElementWithView element, Activity activity, ViewGroup container);
    }

    /**
     * Holds Kind objects in the order they are tried. The built-in three come first, so a kind
     * added later cannot take over text, image or wl_list_commend.
     */
    private final List registry = new ArrayList();

    public ElementRenderer() {
        registry.add((Kind) (element, activity, container) -> {
            if (!"text".equals(element.getType())) {
                return null;
            }
            TextView text = new TextView(activity);
            // Padding is in pixels, not dp.
            text.setPadding(24, 16, 24, 16);
            text.setText(string(element.getConfig(), "text"));
            return text;
        });
        registry.add((Kind) (element, activity, container) -> {
            if (!"image".equals(element.getType())) {
                return null;
            }
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            // The view is returned at once, and the picture arrives later through Glide.
            ImageLoader.load(activity, string(element.getConfig(), "url"), image);
            return image;
        });
        registry.add((Kind) (element, activity, container) -> {
            if (!"wl_list_commend".equals(element.getType())) {
                return null;
            }
            ListCommendView2 block = new ListCommendView2(activity);
            // The whole config is mapped onto ContentItem by Gson field names.
            block.bindContent(new Gson().fromJson(element.getConfig(), ContentItem.class), null);
            return block;
        });
    }

    /**
     * Returns the list itself, so adding to it changes what render tries.
     */
    public List getRegistry() {
        return registry;
    }

    public View render(ElementWithView element, Activity activity, ViewGroup container) {
        for (Object kind : registry) {
            View view = ((Kind) kind).render(element, activity, container);
            if (view != null) {
                return view;
            }
        }
        // Null when no kind recognises the type, so callers must handle that case.
        return null;
    }

    /**
     * A missing member gives an empty string rather than an exception.
     */
    private static String string(JsonObject config, String name) {
        return config.has(name) ? config.get(name).getAsString() : "";
    }
}
