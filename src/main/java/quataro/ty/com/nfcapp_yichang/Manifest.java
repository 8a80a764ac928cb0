/*
 * Holds one Android permission name as a string constant for app code.
 */
package quataro.ty.com.nfcapp_yichang;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
    }
}
