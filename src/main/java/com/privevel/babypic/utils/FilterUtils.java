package com.privevel.babypic.utils;

/**
 * The filter types of the filter row, in row order. The first entry is the gallery row, which picks a
 * new photo instead of applying a filter; NORMAL leaves the photo unchanged.
 */
public class FilterUtils {

    public enum FilterType {
        GALLERY, NORMAL, SUNSET, CYANO, TIMBER, GLAM, BW, BW200, COMMON, CHELSIA, ROME, BW800,
        XPROLL, WALDEN, LOMO, HUDSON, FILTER1977, SIERRA, HEFE, BRANNAN, INKWELL, VALENCIA, SUTRO,
        TOSTER, AMARO, EARLYBIRD, LORDKEVIN, RISE, WHISPER, MEMORY, HAZE, DRAMA, NASHWILLE,
        VANILLIA, BLUBERRY, SORBET, BOUQUTE, BUTTER_CREAM, CINEMA, PINK_LADY, BLUE_HAWAII, OPERA,
        TONE_CURVE, DREMA, BUTTER_CUP, TOM, ROY, SUNSHOWER, ROSY_CREAM, CINAMON, KEITH, GINGER,
        PISTACHIO, WATER, BLOOM, MAKARON, BASIL, CUSTARD, MINETLCE, COUNTRY, ANDY, SUMMER, SPRING,
        WINTER, AUTUMN, DAWN, MORNING, NOON, AFTERNOON, DUSK, ROSE
    }
}
