// Stand-in for MaterialShowcaseView's ShowcaseConfig (not served by a registry).
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

public class ShowcaseConfig {

    long delay;
    int maskColor = Color.argb(0xDD, 0x33, 0x50, 0x75);

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }
}
