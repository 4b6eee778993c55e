// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (not served by a registry): shows each
// item's text with its dismiss button, one after another, in an overlay over the activity (the target
// view is not highlighted). A sequence id is shown through once; SharedPreferences remember it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity activity;
    private final String sequenceId;
    private final List<String[]> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * This stub ignores targetView and only shows the text and its button, while the library's
     * sequence highlights that view by cutting it out of the dimmed mask.
     */
    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        items.add(new String[]{content, dismissText});
        return this;
    }

    public void start() {
        if (!hasFired()) {
            showItem(0);
        }
    }

    /**
     * True once every item of this sequence id has been dismissed.
     */
    public boolean hasFired() {
        return prefs().getBoolean(sequenceId, false);
    }

    private void showItem(final int index) {
        if (index == items.size()) {
            prefs().edit().putBoolean(sequenceId, true).apply();
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                final LinearLayout overlay = new LinearLayout(activity);
                overlay.setOrientation(LinearLayout.VERTICAL);
                overlay.setGravity(Gravity.CENTER);
                overlay.setBackgroundColor(config.maskColor);
                // Keeps touches from reaching the screen below.
                overlay.setClickable(true);
                TextView text = new TextView(activity);
                text.setText(items.get(index)[0]);
                Button button = new Button(activity);
                button.setText(items.get(index)[1]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        decor.removeView(overlay);
                        showItem(index + 1);
                    }
                });
                overlay.addView(text);
                overlay.addView(button);
                decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, config.delay);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("material_showcase_sequence", Context.MODE_PRIVATE);
    }
}
