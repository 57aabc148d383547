package com.ralrivo.simplemobilewifi2;

public class MarkerRectTables {
    // Oceanian cities; each box is given as {west, north, east, south} in 1/100 degree

    public int[] marker1 = {14698, -924, 14738, -964};
    public int[] marker2 = {11566, -3175, 11606, -3215};
    public int[] marker3 = {13840, -3473, 13880, -3513};
    public int[] marker4 = {14476, -3761, 14516, -3801};
    public int[] marker5 = {15101, -3367, 15141, -3407};
    public int[] marker6 = {15283, -2727, 15323, -2767};
    public int[] marker7 = {17456, -3665, 17496, -3705};
    public int[] marker8 = {17458, -4109, 17498, -4149};
    public int[] marker9 = {17244, -4333, 17284, -4373};
}
