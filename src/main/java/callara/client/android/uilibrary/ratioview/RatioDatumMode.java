/*
 * RatioRelativeLayout.onMeasure checks DATUM_WIDTH and treats any other value as height-first.
 */
package callara.client.android.uilibrary.ratioview;

/**
 * Which side of a RatioRelativeLayout is given; the other follows from the ratio.
 */
public enum RatioDatumMode {
    DATUM_WIDTH,
    DATUM_HEIGHT
}
