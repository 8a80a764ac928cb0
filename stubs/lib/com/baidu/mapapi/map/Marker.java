// Stand-in for the Baidu map SDK (a map renderer): a marker keeps its options, alpha and title.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final MarkerOptions options;
    private volatile float alpha = 1.0f;
    private volatile String title;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
