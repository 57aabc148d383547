package com.ralrivo.simplemobilewifi2;

public class OutlineDataTables {
    // continents; bounds are given as {west, north, east, south} in 1/100 degree;
    // the outlines were not kept, so a null outline leaves the bounds as the shape

    public int[] shape2 = null;
    public int[] shape3 = {-18000, 8366, -1131, 720};
    public int[] shape4 = null;
    public int[] shape5 = {-9201, 1246, -3479, -5598};
    public int[] shape6 = null;
    public int[] shape7 = {-3127, 8083, 4023, 2764};
    public int[] shape8 = null;
    public int[] shape9 = {-2536, 3735, 5141, -3483};
    public int[] shape10 = null;
    public int[] shape11 = {11292, -87, 17858, -4729};
    public int[] shape12 = null;
    public int[] shape13 = {2566, 8186, 18000, -1100};
}
