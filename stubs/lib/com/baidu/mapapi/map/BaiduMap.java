// Stand-in for the Baidu map SDK (a map renderer): BaiduMap keeps its overlays, its marker-click listener and the shown InfoWindow.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    // markers may be added from a worker thread
    private final List<Marker> overlays = Collections.synchronizedList(new ArrayList<Marker>());
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        overlays.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
