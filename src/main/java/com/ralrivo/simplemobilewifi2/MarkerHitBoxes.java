/*
 * Stores fifteen fixed four-number integer arrays, one per marker, as public instance fields; the
 * class has no methods, so callers read the values directly.
 */
package com.ralrivo.simplemobilewifi2;

public class MarkerHitBoxes {

	/**
	 * The second pair is the first shifted by +40 and -40, e.g. (-988, 3066) to (-948, 3026), so
	 * each box spans 40 units both ways.
	 */
	public int[] markerBox1 = {-988, 3066, -948, 3026};
	public int[] markerBox2 = {-828, 3186, -788, 3146};
	public int[] markerBox3 = {-786, 3381, -746, 3341};
	public int[] markerBox4 = {-709, 3418, -669, 3378};
	public int[] markerBox5 = {283, 3696, 323, 3656};
	public int[] markerBox6 = {992, 3699, 1032, 3659};
	public int[] markerBox7 = {1295, 3306, 1335, 3266};
	public int[] markerBox8 = {3095, 3025, 3135, 2985};
	/**
	 * The second values turn negative here, yet the same +40 and -40 offsets still hold.
	 */
	public int[] markerBox9 = {2781, -2598, 2821, -2638};
	public int[] markerBox10 = {2792, -2543, 2832, -2583};
	public int[] markerBox11 = {2585, -2887, 2625, -2927};
	public int[] markerBox12 = {1825, -3368, 1865, -3408};
	public int[] markerBox13 = {2520, -3344, 2560, -3384};
	public int[] markerBox14 = {3067, -2953, 3107, -2993};
	public int[] markerBox15 = {4721, -1866, 4761, -1906};

}
