// Stand-in for the Baidu map SDK (a map renderer): a marker icon, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
