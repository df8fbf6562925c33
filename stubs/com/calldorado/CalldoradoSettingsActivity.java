// Stand-in for the Calldorado SDK's settings screen (not served): shows the accepted conditions
// and whether the SDK is started.
package com.calldorado;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalldoradoSettingsActivity extends Activity {

    /** A bar in the SDK's main colour with the app's name. */
    static TextView header(Context context) {
        TextView header = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setTextSize(20);
        header.setTextColor(Calldorado.color(context, Calldorado.ColorElement.NavigationColor, 0xFFFFFFFF));
        header.setBackgroundColor(Calldorado.color(context, Calldorado.ColorElement.MainColor, 0xFF2E7D32));
        header.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        return header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Calldorado.color(this, Calldorado.ColorElement.FeatureBgColor, 0xFFFFFFFF));
        content.addView(header(this));
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (Calldorado.Condition condition : Calldorado.Condition.values()) {
            content.addView(line(condition.name() + ": " + (Calldorado.isAccepted(this, condition) ? "accepted" : "not accepted"), pad));
        }
        content.addView(line("Caller ID: " + (Calldorado.isStarted(this) ? "on" : "off"), pad));
        setContentView(content);
    }

    private TextView line(String text, int pad) {
        TextView line = new TextView(this);
        line.setPadding(pad, pad / 2, pad, pad / 2);
        line.setTextColor(0xFF212121);
        line.setText(text);
        return line;
    }
}
