// Stand-in for pl.droidsonroids.gif.GifImageView of android-gif-drawable, whose GifDrawable needs a
// native library that cannot load on the JVM (tried: the real 1.2.28 AAR under Robolectric fails in
// setImageResource with "Could not find 'libpl_droidsonroids_gif.so'"). A plain ImageView with the members the app calls:
// the inflation constructors and setFreezesAnimation. A .gif resource shows as a still image.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The real view keeps the animation position across state saves; a still image has none. */
    public void setFreezesAnimation(boolean freezesAnimation) {
    }
}
