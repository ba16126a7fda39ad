package com.rt.printerlibrary.enumerate;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the ZPL font of a text
 * field. FONT_DOWNLOAD_FONT is the printer's scalable font, sized by its height and width factors
 * in dots; FONT_2 is the printer's smallest bitmap font (9 x 5 dots), magnified by the factors.
 */
public enum ZplFontTypeEnum {
    FONT_DOWNLOAD_FONT,
    FONT_2
}
