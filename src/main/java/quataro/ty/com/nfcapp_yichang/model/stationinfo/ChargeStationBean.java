/*
 * Holds the station list that station JSON is parsed into; the field names match the JSON keys
 * Gson binds them to.
 */
package quataro.ty.com.nfcapp_yichang.model.stationinfo;

import java.util.ArrayList;
import java.util.List;

public class ChargeStationBean {

    public List<des> stationdes = new ArrayList<des>();

    public static class des {
        public String longitude;
        public String latitude;
        public String stationinfo;
    }
}
