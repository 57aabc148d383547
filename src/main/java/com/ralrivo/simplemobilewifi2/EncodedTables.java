package com.ralrivo.simplemobilewifi2;

public class EncodedTables {
    // South American countries; bounds are given as {west, north, east, south} in 1/100 degree;
    // the outlines were not kept, so a null outline leaves the bounds as the shape

    public int[] encodedTable1 = null;
    public int[] encodedTable2 = {-7358, -2178, -5359, -5506};
    public int[] encodedTable3 = null;
    public int[] encodedTable4 = {-7399, 527, -3479, -3375};
    public int[] encodedTable5 = null;
    public int[] encodedTable6 = {-7564, -1750, -6642, -5598};
    public int[] encodedTable7 = null;
    public int[] encodedTable8 = {-7902, 1246, -6685, -423};
    public int[] encodedTable9 = null;
    public int[] encodedTable10 = {-6964, -968, -5745, -2290};
    public int[] encodedTable11 = null;
    public int[] encodedTable12 = null;
    public int[] encodedTable13 = {-9201, 168, -7519, -502};
    public int[] encodedTable14 = null;
    public int[] encodedTable15 = {-5460, 578, -5160, 211};
    public int[] encodedTable16 = {-6140, 856, -5648, 118};
    public int[] encodedTable17 = null;
    public int[] encodedTable18 = {-6265, -1929, -5426, -2760};
    public int[] encodedTable19 = null;
    public int[] encodedTable20 = {-8133, -4, -6865, -1835};
    public int[] encodedTable21 = null;
    public int[] encodedTable22 = {-5807, 600, -5398, 183};
    public int[] encodedTable23 = null;
    public int[] encodedTable24 = {-5844, -3008, -5307, -3497};
    public int[] encodedTable25 = null;
    public int[] encodedTable26 = {-7338, 1220, -5980, 65};
}
