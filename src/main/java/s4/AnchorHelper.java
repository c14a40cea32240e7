/*
 * Looks up the anchor identity of the logged-in user by reading the user that UserSave stored at
 * login. When no user is stored, it returns null and does not call into the user.
 */
package s4;

import android.content.Context;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdregion.entity.Anchor;

/**
 * 当前登录用户的主播身份（登录时随用户保存）
 */
public class AnchorHelper {
    /** null when nobody is logged in or the user is no anchor. */
    public static Anchor getAnchor(Context context) {
        User user = UserSave.getUser(context);
        return user == null ? null : user.getAnchor();
    }
}
