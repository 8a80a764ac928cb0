/*
 * Loads station JSON text and turns it into a ChargeStationBean. GetJsonString first asks GetRes
 * for a readable file of the same name in the download directory on external storage, and falls
 * back to the app asset of that name when none is found. The text is then parsed by the caller
 * with either JsonPrase (Gson binding) or JsonPrase2 (manual org.json walk). Both parsers return
 * an empty bean rather than throwing when the JSON is malformed.
 */
package quataro.ty.com.nfcapp_yichang.model.stationinfo;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import quataro.ty.com.nfcapp_yichang.model.download_res.Ser_ResDownload;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeStation {
    /**
     * The only two names GetJsonString accepts; GetRes compares them against lowercased file
     * names, so they must stay lowercase to match.
     */
    private static final String STATIONJSON = "station.json";
    private static final String STATION_RECIRLCE_JSON = "station_recircle.json";

    /**
     * Gson binds the "stationdes" array onto the bean by field name; on JsonParseException the
     * empty bean created first is returned.
     */
    public static final ChargeStationBean JsonPrase(String input) {
        ChargeStationBean bean = new ChargeStationBean();

        Gson gson = new Gson();
        try {
            bean = gson.fromJson(input, new TypeToken<ChargeStationBean>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            Logger.LOGD(ChargeStation.class.getName(), "JsonParseException = " + e.getMessage());
        }
        return bean;
    }

    /**
     * Reads each "stationdes" entry's longitude, latitude and stationinfo strings by key; a
     * JSONException (missing array, missing key) stops the loop, and the entries added so far are
     * returned.
     */
    public static final ChargeStationBean JsonPrase2(String input) {
        ChargeStationBean bean = new ChargeStationBean();
        System.out.println("==> js = " + input);
        JSONObject ob;
        try {
            ob = new JSONObject(input);
            System.out.println("===> js = " + ob.toString());
            JSONArray ja = ob.getJSONArray("stationdes");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject entry = ja.getJSONObject(i);

                String longitude = entry.getString("longitude");
                String latitude = entry.getString("latitude");
                String stationinfo = entry.getString("stationinfo");
                ChargeStationBean.des station = new ChargeStationBean.des();
                station.longitude = longitude;
                station.latitude = latitude;
                station.stationinfo = stationinfo;
                System.out.println("======> " + longitude + "_" + latitude + "_" + stationinfo);
                bean.stationdes.add(station);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    public static final String GetJsonStationString(Context ctx) {
        return GetJsonString(ctx, STATIONJSON);
    }

    public static final String GetJsonStation_RecirlceString(Context ctx) {
        return GetJsonString(ctx, STATION_RECIRLCE_JSON);
    }

    /**
     * Throws NumberFormatException for any name other than the two constants; returns null when
     * reading fails with an IOException.
     */
    private static final String GetJsonString(Context ctx, String jsonfile) {
        if (!jsonfile.equals(STATIONJSON) && !jsonfile.equals(STATION_RECIRLCE_JSON)) {
            throw new NumberFormatException("param json file name is wrong, check it!");
        }
        String jsonStr = null;
        try {
            File[] fileres = null;
            if (jsonfile.equals(STATIONJSON)) {
                fileres = GetRes(STATIONJSON);
            } else if (jsonfile.equals(STATION_RECIRLCE_JSON)) {
                fileres = GetRes(STATION_RECIRLCE_JSON);
            }
            InputStream is = null;
            // A downloaded copy takes precedence over the bundled asset; when several files match,
            // the first one listed is read.
            if (fileres != null) {
                is = new FileInputStream(fileres[0]);
            } else {
                is = ctx.getAssets().open(jsonfile);
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            String line;
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators; JSON treats line breaks between tokens as
            // whitespace, so the parsed result is unchanged.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            jsonStr = sb.toString();
            System.out.println("===> read js = " + jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.LOGD(ctx.getClass().getName(), "open station.json error = " + e.getMessage());
        }
        return jsonStr;
    }

    private static File[] GetRes(final String filename) {
        String savePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + Ser_ResDownload.RES_DOWNLOAD_DIR;
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName().toLowerCase();

                Logger.LOGD(getClass().getName(), "======>  json file = " + pathname.canRead() + "_" + pathname.exists() + "_" + pathname.isFile());

                // Matching lowercases the file's name first, so "Station.json" on disk matches
                // "station.json", and unreadable files are skipped.
                return name.equals(filename) && pathname.canRead();
            }
        };
        File src = new File(savePath);
        Logger.LOGD(ChargeStation.class.getName(), "====> file dir = " + src.exists() + "_" + savePath);
        File[] fileres = src.listFiles(filter);
        // listFiles yields null when the directory is missing, and an empty match is turned into
        // null too, so the caller needs only one null check.
        if (fileres != null && fileres.length > 0) {
            Logger.LOGD(ChargeStation.class.getName(), "filelist = " + fileres + "_" + fileres.length + "_" + fileres.toString());
        } else {
            fileres = null;
        }

        return fileres;
    }


}
