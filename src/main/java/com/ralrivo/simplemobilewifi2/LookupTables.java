package com.ralrivo.simplemobilewifi2;

public class LookupTables {
    // North American countries; bounds are given as {west, north, east, south} in 1/100 degree;
    // the outlines were not kept, so a null outline leaves the bounds as the shape

    public int[] dataTableOne = null;
    public int[] dataTableTwo = {-7930, 2730, -7270, 2090};
    public int[] dataTableThree = null;
    public int[] dataTableFour = {-8923, 1850, -8749, 1589};
    public int[] dataTableFive = null;
    public int[] dataTableSix = {-14100, 8311, -5262, 4168};
    public int[] dataTableSeven = null;
    public int[] dataTableEight = {-8595, 1122, -8255, 803};
    public int[] dataTableNine = null;
    public int[] dataTableTen = {-8495, 2327, -7413, 1983};
    public int[] dataTableEleven = null;
    public int[] dataTableTwelve = {-7201, 1993, -6832, 1747};
    public int[] dataTableThirteen = null;
    public int[] dataTableFourteen = {-9013, 1445, -8768, 1315};
    public int[] dataTableFifteen = null;
    public int[] dataTableSixteen = {-9223, 1782, -8822, 1374};
    public int[] dataTableSeventeen = null;
    public int[] dataTableEighteen = {-7448, 2009, -7162, 1802};
    public int[] dataTableNineteen = null;
    public int[] dataTableTwenty = {-8935, 1651, -8313, 1298};
    public int[] dataTableTwentyOne = null;
    public int[] dataTableTwentyTwo = {-7837, 1853, -7618, 1770};
    public int[] dataTableTwentyThree = null;
    public int[] dataTableTwentyFour = {-11713, 3272, -8671, 1453};
    public int[] dataTableTwentyFive = null;
    public int[] dataTableTwentySix = {-8769, 1503, -8273, 1071};
    public int[] dataTableTwentySeven = null;
    public int[] dataTableTwentyEight = {-8305, 965, -7717, 720};
    public int[] dataTableTwentyNine = null;
    public int[] dataTableThirty = {-6795, 1852, -6522, 1788};
    public int[] dataTableThirtyOne = null;
    public int[] dataTableThirtyTwo = {-17915, 7139, -6695, 1891};
}
