/*
 * Groups attribute resource ids into one array per view kind, with int constants giving each
 * attribute's position within its array.
 */
package pl.droidsonroids.gif;

public final class Styleable {
    public static final int[] GifTextureView = {
            R.attr.gifSource,
            R.attr.isOpaque
    };
    /**
     * These indices must match the element order of the array above, so reordering or inserting
     * attributes means updating them too.
     */
    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;
    public static final int[] GifView = {
            R.attr.freezesAnimation,
            R.attr.loopCount
    };
    public static final int GifView_freezesAnimation = 0;
    public static final int GifView_loopCount = 1;
}
