/*
 * Checks four runtime permissions and, when one is missing, shows a toast and asks the system for
 * it under its own request code. A check method returns true only if the permission is already
 * granted; otherwise it returns false and the answer arrives later in the Activity's
 * onRequestPermissionsResult. That callback's arguments are then passed to the matching
 * *RequestResult method, which reports a grant only when the request code is its own.
 */
package quataro.ty.com.nfcapp_yichang.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import quataro.ty.com.nfcapp_yichang.R;

public class PermissionUtil {


    /**
     * The four request codes differ so each result method recognizes only its own request's
     * answer.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    private static final int READ_PHONE_STATE_REQUEST_CODE = 101;
    private static final int GPS_LOCATION_REQUEST_CODE = 102;
    private static final int COARSE_LOCATION_REQUEST_CODE = 103;

    /**
     * Returns false while fine location is not yet granted; the user's answer reaches
     * onRequestPermissionsResult with code 102.
     */
    public static boolean CheckGPSLoction(Activity activity) {
        boolean isResult = true;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isResult = false;
            // The toast is shown before the dialog, and on every call that finds the permission
            // missing.
            Logger.ShowToastL(activity,activity.getString(R.string.RequestPermission));
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    GPS_LOCATION_REQUEST_CODE);
        }
        return isResult;
    }

    /**
     * Same flow for coarse location, using request code 103.
     */
    public static boolean CheckNetLoction(Activity activity) {
        boolean isResult = true;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isResult = false;
            Logger.ShowToastL(activity,activity.getString(R.string.RequestPermission));
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    COARSE_LOCATION_REQUEST_CODE);

        }
        return isResult;
    }

    /**
     * Same flow for external storage writes, using request code 100.
     */
    public static boolean CheckWriteExternal(Activity activity) {
        boolean isResult = true;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            isResult = false;
            Logger.ShowToastL(activity,activity.getString(R.string.RequestPermission));
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

        }
        return isResult;
    }

    /**
     * Same flow for reading phone state, using request code 101.
     */
    public static boolean CheckReadPhoneStatus(Activity activity) {
        boolean isResult = true;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            isResult = false;
            Logger.ShowToastL(activity,activity.getString(R.string.RequestPermission));
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_REQUEST_CODE);

        }
        return isResult;
    }

    /**
     * True only for code 100 with the first result granted; any other code gives false without
     * reading the array.
     */
    public static boolean WriteExternalRequestResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        boolean isResult = false;
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            try {
                // Only index 0 is read because each request asks for one permission; an empty
                // results array throws inside the try and yields false.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isResult = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isResult;
    }

    /**
     * True only for code 101 with the first result granted.
     */
    public static boolean ReadPhoneStatusRequestResult(int requestCode, String[] permissions,
                                                       int[] grantResults) {
        boolean isResult = false;
        if (requestCode == READ_PHONE_STATE_REQUEST_CODE) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isResult = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isResult;
    }

    /**
     * True only for code 102 with the first result granted.
     */
    public static boolean GPSLocationRequestResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
        boolean isResult = false;
        if (requestCode == GPS_LOCATION_REQUEST_CODE) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isResult = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isResult;
    }

    /**
     * True only for code 103 with the first result granted.
     */
    public static boolean NetLocationRequestResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
        boolean isResult = false;
        if (requestCode == COARSE_LOCATION_REQUEST_CODE) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isResult = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isResult;
    }

}
