// Stand-in for MaterialShowcaseView's ShowcaseConfig (not served by a registry).
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;
    /**
     * This stub starts with 0, a fully transparent mask, while the library's config starts with a
     * dark translucent mask colour.
     */
    int maskColor;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }
}
