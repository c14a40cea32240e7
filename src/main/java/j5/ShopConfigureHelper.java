/*
 * Keeps the shop's front-page link in the "shop" preferences file under "shop_front".
 * saveConfigure writes it from a fetched ShopConfigure, and getShopLink reads it back.
 */
package j5;

import android.content.Context;
import android.text.TextUtils;

import com.selveno.bdconnector.data.SharedPreferencesUtil;
import com.selveno.bdshop.entity.ShopConfigure;

/**
 * 保存的店铺配置
 */
public class ShopConfigureHelper {
    private static final String FILE = "shop";

    /** The shop's front page, null while no shop is configured. */
    public static String getShopLink(Context context) {
        String link = SharedPreferencesUtil.getString(context, FILE, "shop_front");
        // An empty stored value counts as no shop, the same as a value never saved.
        return TextUtils.isEmpty(link) ? null : link;
    }

    public static void saveConfigure(Context context, ShopConfigure configure) {
        SharedPreferencesUtil.putString(context, FILE, "shop_front", configure.getShop_front());
    }
}
