/*
 * Plain holder of one sticker's fields, set once by the constructor and read directly;
 * PageSetAdapter joins package_name and sticker_id with an underscore to name the picture.
 */
package com.prilano.imlibrary.emojikeyboard.sticker;

/**
 * One sticker of the sticker page, as a sticker message carries it (Windim.Sticker): its picture
 * is the mipmap named package_name + "_" + sticker_id, alt and alt_en its text where the picture
 * is missing.
 */
public class StickerBean {
    public String package_name;
    public String sticker_id;
    public String alt;
    public String alt_en;

    public StickerBean(String package_name, String sticker_id, String alt, String alt_en) {
        this.package_name = package_name;
        this.sticker_id = sticker_id;
        this.alt = alt;
        this.alt_en = alt_en;
    }
}
