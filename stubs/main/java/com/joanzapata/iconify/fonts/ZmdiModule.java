package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * Stand-in for the zmdi icon module, which no registry serves: the zmdi names that the app uses,
 * drawn with the glyphs of the served Material icon font.
 */
public class ZmdiModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return new MaterialModule().ttfFileName();
    }

    @Override
    public Icon[] characters() {
        return ZmdiIcons.values();
    }
}
