/*
 * Places one draggable, drop-animated marker on a Baidu map for each station entry, titled with
 * that entry's stationinfo text.
 */
package quataro.ty.com.nfcapp_yichang.model.stationinfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import quataro.ty.com.nfcapp_yichang.utils.StrUtil;

public class MapMarker {

    /**
     * Throws NullPointerException for a null map or station; the icon is passed through to
     * MarkerOptions unchecked.
     */
    public static final void AddMarker(final BaiduMap mBaiduMap, final ChargeStationBean station, final BitmapDescriptor BitmapDes) {
        if (mBaiduMap == null) {
            throw new NullPointerException("param mBaiduMap can not be null!");
        }
        if (station == null) {
            throw new NullPointerException("param station can not be null!");
        }
        // The markers are added on a new thread, so this returns immediately and the markers
        // appear on the map after it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {


                for (int i = 0; i < station.stationdes.size(); i++) {

                    // Coordinates are stored as strings and are converted here for each entry, in
                    // list order.
                    double latitude = StrUtil.String2Double(station.stationdes.get(i).latitude);
                    double longitude = StrUtil.String2Double(station.stationdes.get(i).longitude);

                    LatLng llA = new LatLng(latitude, longitude);

                    MarkerOptions ooA = new MarkerOptions().position(llA).icon(BitmapDes)
                            .zIndex(9).draggable(true);
                    ooA.animateType(MarkerOptions.MarkerAnimateType.drop);

                    // addOverlay returns the general overlay type; the cast holds because the
                    // options passed are MarkerOptions.
                    Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
                    mMarkerA.setAlpha(1.0f);
                    mMarkerA.setTitle(station.stationdes.get(i).stationinfo);
                }
            }
        }).start();
    }


}
