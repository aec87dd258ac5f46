/*
 * Each zmdi name gives its hyphenated key but borrows a Material icon glyph, unlike Iconify, whose
 * zmdi font has its own characters.
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;

/**
 * Stand-in for the zmdi icon names: each maps to the matching glyph of the Material icon font.
 */
public enum ZmdiIcons implements Icon {
    zmdi_play(MaterialIcons.md_play_arrow),
    zmdi_pause(MaterialIcons.md_pause),
    zmdi_play_circle_outline(MaterialIcons.md_play_circle_outline),
    zmdi_pause_circle_outline(MaterialIcons.md_pause_circle_outline),
    zmdi_more_vert(MaterialIcons.md_more_vert),
    zmdi_repeat(MaterialIcons.md_repeat),
    zmdi_repeat_one(MaterialIcons.md_repeat_one),
    zmdi_shuffle(MaterialIcons.md_shuffle),
    zmdi_skip_next(MaterialIcons.md_skip_next),
    zmdi_skip_previous(MaterialIcons.md_skip_previous),
    zmdi_queue_music(MaterialIcons.md_queue_music),
    zmdi_equalizer(MaterialIcons.md_equalizer),
    zmdi_chevron_down(MaterialIcons.md_keyboard_arrow_down);

    private final Icon glyph;

    ZmdiIcons(Icon glyph) {
        this.glyph = glyph;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return glyph.character();
    }
}
