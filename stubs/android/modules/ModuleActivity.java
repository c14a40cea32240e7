package modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the parts of the app that are not in this project (account and password editing, the settings
 * pages, meetings, conferences, PDF signing, charts, WeChat mini programs): one plain screen that shows which
 * of them was asked for, and with what.
 */
public class ModuleActivity extends Activity {

    public static void open(Context context, String module, String details) {
        Intent intent = new Intent(context, ModuleActivity.class).putExtra("module", module).putExtra("details", details);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String module = getIntent().getStringExtra("module");
        String details = getIntent().getStringExtra("details");
        setTitle(module);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(module + "\n" + (details == null ? "" : details));
        setContentView(text);
    }
}
