package com.google.android.gms.e.b.a;

public class r implements com.google.android.gms.e.b.j {
    @Override
    public com.google.android.gms.b.a.t a(com.google.android.gms.b.a.n apiClient, com.google.android.gms.e.b.k request) {
        return apiClient.a(new s(this, com.google.android.gms.e.b.w.b, apiClient, request));
    }
}
