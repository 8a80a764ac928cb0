/*
 * Robolectric tests for the charging-station map and for the main grid's way into it. The map
 * tests start AtyChargeStation and read BaiduMap's private marker list by reflection. Each marker
 * gets a "latitude,longitude,title" key, so it can be matched against the same key built from the
 * "stationdes" array of the station JSON files. waitForMarkers polls because the markers arrive
 * from another thread. The permission tests deny both location permissions, tap grid item 8 on the
 * main screen, and feed permission results back by hand to step through the coarse-then-fine
 * request order.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyChargeStationTest {
    /**
     * Supplies the AtyMain instances that the two permission tests open through mains.open().
     */
    @Rule
    public final MainScreens mains = new MainScreens();
    private Application app;

    @Before
    public void setUp() {
        // Permissions are granted before each test; the permission tests then deny the two
        // location permissions on this same application's shadow.
        Host.grantPermissions();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mapHoldsEveryStationOfBothFilesEachFileWithItsIcon() throws Exception {
        // The two asset files together give five markers; waitForMarkers also fails if more than
        // five end up on the map.
        List<Marker> markers = openMap(5);
        Map<String, Integer> icons = iconsByStation(markers);
        Set<Integer> stationIcons = new HashSet<>();
        // Removing each station's key collects its icon and takes the key out of the map, so any
        // key left in icons belongs to a marker that matches no file entry. A station with no
        // marker adds null to the set.
        for (String s : stations(asset("station.json"))) {
            stationIcons.add(icons.remove(s));
        }
        Set<Integer> recircleIcons = new HashSet<>();
        for (String s : stations(asset("station_recircle.json"))) {
            recircleIcons.add(icons.remove(s));
        }
        assertEquals("markers that match no station", 0, icons.size());
        // Every station of a file must share one icon, and the two files must use different icons.
        assertEquals(1, stationIcons.size());
        assertEquals(1, recircleIcons.size());
        assertNotEquals(stationIcons, recircleIcons);
    }

    @Test
    public void downloadedStationFileReplacesTheAsset() throws Exception {
        // Ser_ResDownload 下载到的文件夹 (设备上 setDestinationInExternalPublicDir("/nfc_download/") 也落在这里)
        File dir = new File(Environment.getExternalStorageDirectory(), "nfc_download");
        dir.mkdirs();
        // Latitude is a string here while longitude is a number; stations() reads both with
        // getDouble, so the expected key still holds 30.71.
        String downloaded = "{\"stationdes\":[{\"longitude\":111.31,\"latitude\":\"30.71\",\"stationinfo\":\"新网点\"}]}";
        try (OutputStream out = new FileOutputStream(new File(dir, "station.json"))) {
            out.write(downloaded.getBytes(StandardCharsets.UTF_8));
        }
        // One downloaded station plus the recircle asset's stations must make exactly three
        // markers. Since the two assets give five, the recircle file holds two and the bundled
        // station.json holds three, and none of those three may appear.
        Set<String> expected = new HashSet<>(stations(downloaded));
        expected.addAll(stations(asset("station_recircle.json")));
        assertEquals(expected, iconsByStation(openMap(3)).keySet());
    }

    @Test
    public void markerTapShowsItsStationInTheBubble() throws Exception {
        AtyChargeStation aty = Robolectric.buildActivity(AtyChargeStation.class).setup().get();
        BaiduMap map = ((MapView) aty.findViewById(R.id.mapView)).getMap();
        // Takes the fourth of the five markers once all of them carry titles.
        Marker marker = waitForMarkers(map, 5).get(3);
        ((BaiduMap.OnMarkerClickListener) field(map, "markerClickListener")).onMarkerClick(marker);
        // The shown info window must sit at the tapped marker's position, and its view must show
        // that marker's title.
        Object window = field(map, "infoWindow");
        assertEquals(marker.getPosition(), field(window, "position"));
        android.view.View bubble = (android.view.View) field(window, "view");
        assertEquals(marker.getTitle(), ((TextView) bubble.findViewById(R.id.tv_stationinfo)).getText().toString());
        // 公交换乘暂不可用: 提示, 并把按钮文字置灰
        bubble.findViewById(R.id.Rel_BusTransit).performClick();
        assertEquals(aty.getString(R.string.CannotUse), ShadowToast.getTextOfLatestToast());
        assertEquals(aty.getResources().getColor(R.color.deep_gray),
                ((TextView) bubble.findViewById(R.id.tv_click)).getCurrentTextColor());
    }

    @Test
    public void stationEntryAsksForLocationBeforeOpening() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Grid item 8 is the charging-station entry, the same index AtyMainTest expects to open
        // AtyChargeStation.
        AtyMain main = mains.open();
        ShadowActivity shadow = shadowOf(main);
        GridView grid = main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
        // stationOpened drains every started intent, so each later check sees only the starts that
        // follow it.
        assertNull(stationOpened(shadow));
        // 先申请粗略定位, 授予后再申请精确定位, 授予后打开站点地图
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);
        grant(main, shadow, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(stationOpened(shadow));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);
        grant(main, shadow, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(AtyChargeStation.class.getName(), stationOpened(shadow));
    }

    @Test
    public void deniedLocationTellsTheUserAndStaysOnMain() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AtyMain main = mains.open();
        GridView grid = main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(stationOpened(shadowOf(main)));
        assertEquals(main.getString(R.string.NOPermission), ShadowToast.getTextOfLatestToast());
    }

    /** 权限申请也以 Activity 启动记下, 只看是否打开了站点地图 */
    private static String stationOpened(ShadowActivity shadow) {
        Intent next;
        // Each call empties the started-activity queue and returns as soon as it finds an intent
        // aimed at AtyChargeStation; any other intents it passed over are consumed too.
        while ((next = shadow.getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AtyChargeStation.class.getName())) {
                return AtyChargeStation.class.getName();
            }
        }
        return null;
    }

    private void grant(AtyMain main, ShadowActivity shadow, String permission) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The permission is granted on the shadow before the result is delivered, so the app state
        // already matches the GRANTED reply, which is sent against the last request's code and
        // permission list.
        shadowOf(app).grantPermissions(permission);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private List<Marker> openMap(int count) throws Exception {
        AtyChargeStation aty = Robolectric.buildActivity(AtyChargeStation.class).setup().get();
        return waitForMarkers(((MapView) aty.findViewById(R.id.mapView)).getMap(), count);
    }

    /** MapMarker 在工作线程里加标记, 等它们连同标题都加完 */
    @SuppressWarnings("unchecked")
    private static List<Marker> waitForMarkers(BaiduMap map, int count) throws Exception {
        // The map's private marker list, which another thread appends to; it is read only through
        // a copy taken under its own lock.
        List<Marker> overlays = (List<Marker>) field(map, "overlays");
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            List<Marker> copy;
            synchronized (overlays) {
                copy = new ArrayList<>(overlays);
            }
            boolean titled = true;
            for (Marker m : copy) {
                // A marker whose title is still null counts as not yet finished.
                titled &= m.getTitle() != null;
            }
            if (copy.size() >= count && titled) {
                // After count titled markers appear, the code waits 200 ms more and then checks
                // the live list again, so markers added late fail the test instead of going
                // unseen.
                Thread.sleep(200);
                assertEquals("markers on the map", count, overlays.size());
                return copy;
            }
            Thread.sleep(20);
        }
        // After the 5-second deadline the message reports how many markers arrived out of the
        // number expected.
        throw new AssertionError("markers on the map: " + overlays.size() + " of " + count);
    }

    /** 标记 "纬度,经度,标题" -> 图标资源 */
    private static Map<String, Integer> iconsByStation(List<Marker> markers) throws Exception {
        Map<String, Integer> icons = new HashMap<>();
        for (Marker m : markers) {
            // Coordinates go through double-to-string, the same as in stations(), so both sides
            // give the same text for a value such as 30.71. The icon id comes from three nested
            // private fields: options, then icon, then resId.
            icons.put(m.getPosition().latitude + "," + m.getPosition().longitude + "," + m.getTitle(),
                    (Integer) field(field(field(m, "options"), "icon"), "resId"));
        }
        return icons;
    }

    private static List<String> stations(String json) throws Exception {
        List<String> list = new ArrayList<>();
        // Builds the key for each element of "stationdes". Duplicate entries give duplicate keys,
        // which the callers' sets and maps merge into one.
        JSONArray a = new JSONObject(json).getJSONArray("stationdes");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            list.add(o.getDouble("latitude") + "," + o.getDouble("longitude") + "," + o.getString("stationinfo"));
        }
        return list;
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole stream as one token; an empty
            // asset would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class, not at its superclasses,
        // so each name must be declared on that exact class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
