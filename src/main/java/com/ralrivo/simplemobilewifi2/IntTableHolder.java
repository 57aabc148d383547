package com.ralrivo.simplemobilewifi2;

public class IntTableHolder {
    // Asian countries; bounds are given as {west, north, east, south} in 1/100 degree;
    // the outlines were not kept, so a null outline leaves the bounds as the shape

    public int[] firstTable = null;
    public int[] secondTable = {7350, 5356, 13477, 1816};
    public int[] thirdTable = null;
    public int[] fourthTable = {6811, 3550, 9740, 675};
    public int[] fifthTable = null;
    public int[] sixthTable = {9964, 738, 11927, 85};
    public int[] seventhTable = null;
    public int[] eighthTable = {10214, 2339, 10946, 856};
    public int[] ninthTable = null;
    public int[] tenthTable = {9734, 2046, 10564, 561};
    public int[] eleventhTable = null;
    public int[] twelfthTable = {8801, 2663, 9267, 2074};
    public int[] thirteenthTable = null;
    public int[] fourteenthTable = {1964, 8186, 18000, 4119};
    public int[] fifteenthTable = null;
    public int[] sixteenthTable = {12461, 3861, 13187, 3311};
    public int[] seventeenthTable = null;
    public int[] eighteenthTable = {12293, 4552, 14582, 2405};
    public int[] nineteenthTable = null;
    public int[] twentiethTable = {11931, 2530, 12200, 2190};
    public int[] twentyFirstTable = null;
    public int[] twentySecondTable = {11693, 2112, 12660, 459};
    public int[] twentyThirdTable = null;
    public int[] twentyFourthTable = {10360, 147, 10409, 116};
    public int[] twentyFifthTable = null;
    public int[] twentySixthTable = {9501, 608, 14102, -1100};
    public int[] twentySeventhTable = null;
    public int[] twentyEighthTable = {6087, 3710, 7784, 2369};
    public int[] twentyNinthTable = null;
    public int[] thirtiethTable = {3427, 3333, 3568, 2949};
    public int[] thirtyFirstTable = null;
    public int[] thirtySecondTable = {2566, 4211, 4482, 3582};
    public int[] thirtyThirdTable = null;
    public int[] thirtyFourthTable = {4345, 4130, 4663, 3884};
    public int[] thirtyFifthTable = null;
    public int[] thirtySixthTable = {4001, 4359, 4674, 4105};
    public int[] thirtySeventhTable = null;
    public int[] thirtyEighthTable = {4655, 3010, 4843, 2852};
    public int[] thirtyNinthTable = null;
    public int[] fortiethTable = {3450, 3216, 5567, 1635};
    public int[] fortyFirstTable = null;
    public int[] fortySecondTable = {5038, 2633, 5082, 2555};
    public int[] fortyThirdTable = null;
    public int[] fortyFourthTable = {5075, 2618, 5164, 2447};
    public int[] fortyFifthTable = null;
    public int[] fortySixthTable = {5150, 2608, 5640, 2263};
    public int[] fortySeventhTable = null;
    public int[] fortyEighthTable = {7965, 984, 8188, 592};
}
