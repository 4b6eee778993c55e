// Stand-in for the Google Maps OnMapReadyCallback (the Maps SDK needs Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
