package com.ralrivo.simplemobilewifi2;

public class GlyphDataTables {
    // Oceanian countries; bounds are given as {west, north, east, south} in 1/100 degree;
    // the outlines were not kept, so a null outline leaves the bounds as the shape

    public int[] table1 = null;
    public int[] table2 = {14084, -87, 15949, -1166};
    public int[] table3 = null;
    public int[] table4 = {11292, -1069, 15364, -4364};
    public int[] table5 = null;
    public int[] table6 = {16643, -3439, 17858, -4729};
}
