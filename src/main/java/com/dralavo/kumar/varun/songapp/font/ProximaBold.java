/*
 * A TextView that, outside the layout editor, draws its text in a bold font from the app assets.
 * The Typeface is held in a static field, so the asset is read once and shared by every instance.
 */
package com.dralavo.kumar.varun.songapp.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProximaBold extends TextView {
    private static Typeface typeface;

    public ProximaBold(Context context) {
        super(context);
        if (!isInEditMode()){loadTypeface();}
    }

    public ProximaBold(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!isInEditMode()){loadTypeface();}
    }

    public ProximaBold(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (!isInEditMode()){loadTypeface();}
    }

    private void loadTypeface() {
        // Only the first instance outside edit mode creates the font; later ones reuse the cached
        // Typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/proximanova-bold.ttf");
        }
        setTypeface(typeface);
    }


}
