/*
 * A singleton holding one MessageNavigator, which has two open overloads: the full message list
 * and the list for one business type. The manager only stores and returns the navigator.
 */
package navigation;

import android.app.Activity;

/**
 * Where the pages' "message list" commands go; the app registers the screen.
 */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    private MessageNavigator navigator;

    public interface MessageNavigator {
        void open(Activity activity);

        /** The messages of one business type. */
        void open(Activity activity, String bizTypeId, String bizTypeName, String title, String content, String domainKey, int bizType);
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public MessageNavigator getNavigator() {
        // Null until a navigator is set; setNavigator replaces any earlier one.
        return navigator;
    }

    public void setNavigator(MessageNavigator navigator) {
        this.navigator = navigator;
    }
}
