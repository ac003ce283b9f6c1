/*
 * A bare table of asset names with no logic; FilterJobTest opens every entry under filter_thumb,
 * so a missing file fails that test.
 */
package com.privevel.babypic.utils;

/**
 * Thumbnail file names under assets/filter_thumb, one per FilterUtils.FilterType, in the same order.
 */
public class FilterData {

    /**
     * Position i pairs with FilterType.values()[i], GALLERY at 0 and NORMAL at 1, so adding,
     * removing or reordering a type needs the matching change here to keep the pairing.
     */
    public static String[] labels = {
            "gallery.png", "normal.png", "sunset.png", "cyano.png", "timber.png", "glam.png",
            "bw.png", "bw200.png", "common.png", "chelsia.png", "rome.png", "bw800.png",
            "xproll.png", "walden.png", "lomo.png", "hudson.png", "filter1977.png", "sierra.png",
            "hefe.png", "brannan.png", "inkwell.png", "valencia.png", "sutro.png", "toster.png",
            "amaro.png", "earlybird.png", "lordkevin.png", "rise.png", "whisper.png", "memory.png",
            "haze.png", "drama.png", "nashwille.png", "vanillia.png", "bluberry.png", "sorbet.png",
            "bouqute.png", "butter_cream.png", "cinema.png", "pink_lady.png", "blue_hawaii.png",
            "opera.png", "tone_curve.png", "drema.png", "butter_cup.png", "tom.png", "roy.png",
            "sunshower.png", "rosy_cream.png", "cinamon.png", "keith.png", "ginger.png",
            "pistachio.png", "water.png", "bloom.png", "makaron.png", "basil.png", "custard.png",
            "minetlce.png", "country.png", "andy.png", "summer.png", "spring.png", "winter.png",
            "autumn.png", "dawn.png", "morning.png", "noon.png", "afternoon.png", "dusk.png",
            "rose.png"
    };
}
