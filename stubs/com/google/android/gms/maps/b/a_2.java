// Stand-in for Google Maps' BitmapDescriptor under its ProGuard name (com.google.android.gms.maps.b.a, written
// a_2 by the decompiler); model.BitmapDescriptor extends it so both names are one type.
package com.google.android.gms.maps.b;

public class a_2 {
}
