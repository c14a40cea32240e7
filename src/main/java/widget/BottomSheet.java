/*
 * Builds a popup in code with one tappable text row per item and reports the tapped index to a
 * listener set later. Each row's click handler reads the listener field at tap time, so a listener
 * set after construction still applies, and a tap with none set does nothing.
 */
package widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A sheet of choices at the bottom of the screen; a tap on one reports its position.
 */
public class BottomSheet extends PopupWindow {
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BottomSheet(Activity activity, List<String> items, int width, int height) {
        super(width, height);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Density converts the 48dp minimum row height into pixels: a density of 2.75 gives 48 ×
        // 2.75 = 132.
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            // A fresh local on each pass gives every lambda its own index, because the changing
            // loop variable can't be captured.
            int position = i;
            TextView item = new TextView(activity);
            item.setText(items.get(i));
            item.setTextSize(16);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER);
            item.setMinHeight((int) (48 * density));
            item.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            list.addView(item);
        }
        setContentView(list);
        // Focusable, so the popup takes the back key, which dismisses it.
        setFocusable(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
