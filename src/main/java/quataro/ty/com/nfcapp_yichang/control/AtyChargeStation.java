/*
 * Shows a Baidu map with two sets of station markers, one icon per set, and a bubble with the
 * marker's title when a marker is tapped. The activity forwards its resume, pause and destroy
 * calls to the MapView, which needs them to manage its rendering.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.stationinfo.ChargeStation;
import quataro.ty.com.nfcapp_yichang.model.stationinfo.MapMarker;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.views.BubbleView;

/**
 * 公交站点地图: 圈存站点 / 未圈存站点 两种标记, 点击标记显示站点信息气泡
 */
public class AtyChargeStation extends AppCompatActivity {
    private MapView mMapView = null;
    /**
     * Taken from mMapView in onCreate; every marker and info window is drawn through it.
     */
    private BaiduMap mBaiduMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_chargestation);
        InitToolbar();
        mMapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        AddStations();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                ShowBubble(marker);
                // Returning true consumes the tap, so the map skips its own default marker
                // handling.
                return true;
            }
        });
    }

    private void InitToolbar() {
        String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(sFunction[8]);
    }

    /**
     * 圈存站点与未圈存站点各用一种图标
     */
    private void AddStations() {
        // The deep-green icon marks stations from GetJsonStationString; the purple icon marks the
        // GetJsonStation_RecirlceString list.
        MapMarker.AddMarker(mBaiduMap,
                ChargeStation.JsonPrase2(ChargeStation.GetJsonStationString(this)),
                BitmapDescriptorFactory.fromResource(R.drawable.bg_deep_green));
        MapMarker.AddMarker(mBaiduMap,
                ChargeStation.JsonPrase2(ChargeStation.GetJsonStation_RecirlceString(this)),
                BitmapDescriptorFactory.fromResource(R.drawable.bg_deep_purple));
    }

    private void ShowBubble(Marker marker) {
        // The bubble text is the marker's title, so MapMarker must set a title on each marker for
        // it to show anything.
        BubbleView bubble = new BubbleView(this, marker.getTitle(), new BubbleView.BubbleButtonClicklistener() {
            @Override
            public void OnClickListener() {
                // 公交换乘暂未实现
                Logger.ShowToastL(AtyChargeStation.this, getString(R.string.CannotUse));
            }
        });
        // The -60 y offset lifts the bubble above the marker icon; showing a new window replaces
        // the previous one.
        mBaiduMap.showInfoWindow(new InfoWindow(bubble, marker.getPosition(), -60));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive onResume and onPause from its activity to resume and pause
        // drawing.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before super.onDestroy, while the activity is still valid.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
