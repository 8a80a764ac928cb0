/*
 * Runs in the background to check for a newer app version, and posts exactly one Message to the
 * supplied handler. It opens the version URL and parses the first line of the response as an
 * integer version code. It compares that code with currentVersionCode. The Message's what field
 * ends as HAS_NEWVRSION (with a Bundle in obj), NO_NEWVERSION, HAS_ERROR or CONNECT_ERROR. The
 * handler, not this task, decides what to do with each result.
 */
package quataro.ty.com.nfcapp_yichang.app_update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 检查版本: 读取版本文件 (第一行为最新 versionCode), 与当前版本比较后把结果发给 handler
 */
public class DownLoad extends AsyncTask<Void, Void, Void> {
    /**
     * Marks a failed connect, so the read step is skipped.
     */
    private static final int CONNECT_ERROR = 2;
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 5000;

    private String currentVersionCode;
    private Handler handler;
    private String versionUrl;

    public DownLoad(Context context, String currentVersionCode, Handler handler, String versionUrl) {
        this.currentVersionCode = currentVersionCode;
        this.handler = handler;
        this.versionUrl = versionUrl;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The message starts as HAS_ERROR, so any read or parse failure below falls through and
        // sends it unchanged.
        Message msg = handler.obtainMessage(Download_Config.HAS_ERROR);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(versionUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.connect();
        } catch (IOException e) {
            // 连接失败
            Logger.LOGD(getClass().getName(), "connect version file error = " + e.getMessage());
            // Also reached when the URL is malformed or openConnection throws; in that case conn
            // stays null.
            msg.what = CONNECT_ERROR;
        }
        if (msg.what != CONNECT_ERROR) {
            try {
                int newVersionCode = ReadVersionCode(conn);
                Logger.LOGD(getClass().getName(), "===> new versioncode = " + newVersionCode);
                // For example, if the file's first line is 13 and currentVersionCode is "12", then
                // 13 > 12 gives HAS_NEWVRSION; 12 or lower gives NO_NEWVERSION. A non-numeric
                // currentVersionCode throws NumberFormatException, which is caught and leaves
                // HAS_ERROR.
                if (newVersionCode > Integer.parseInt(currentVersionCode)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", Download_Config.DownloadAPKName);
                    bundle.putString("url", Download_Config.DownloadUrl);
                    msg.what = Download_Config.HAS_NEWVRSION;
                    // The Bundle goes in obj, not setData, so the receiving handler must cast
                    // msg.obj to read "name" and "url".
                    msg.obj = bundle;
                } else {
                    msg.what = Download_Config.NO_NEWVERSION;
                }
            } catch (IOException | NumberFormatException e) {
                // 版本文件读取失败或格式错误
                Logger.LOGD(getClass().getName(), "read version file error = " + e.getMessage());
            }
        }
        // Runs on every path except the one where the connection was never created.
        if (conn != null) {
            conn.disconnect();
        }
        // Sent from this background thread; the handler delivers it on its own looper.
        handler.sendMessage(msg);
        return null;
    }

    /**
     * 读取版本文件第一行的 versionCode
     */
    private int ReadVersionCode(HttpURLConnection conn) throws IOException {
        // A non-200 status becomes an IOException, so the caller reports HAS_ERROR instead of
        // parsing an error page.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("http code = " + conn.getResponseCode());
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        try {
            // Only the first line is read; the reader is closed even if readLine throws.
            line = reader.readLine();
        } finally {
            reader.close();
        }
        if (line == null) {
            throw new IOException("version file is empty");
        }
        // trim lets surrounding spaces pass, so " 13 " gives 13; text that is not an integer
        // throws NumberFormatException to the caller.
        return Integer.parseInt(line.trim());
    }
}
