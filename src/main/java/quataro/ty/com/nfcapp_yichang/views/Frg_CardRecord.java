/*
 * A dialog fragment whose only view is a list filled by a CardRecordAdapter built from the
 * fragment's context; it keeps no arguments or state of its own.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.CardRecordAdapter;

/**
 * 显示卡片近期的充值、消费记录
 */
public class Frg_CardRecord extends DialogFragment {

    /**
     * The framework recreates fragments through the public no-argument constructor, e.g. after a
     * configuration change.
     */
    public Frg_CardRecord() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frg_cardrecord, container, false);
        ListView lv_CardRecord = (ListView) mView.findViewById(R.id.lv_CardRecord);
        // A new adapter is made each time the view is created, so the records are loaded again on
        // each recreation.
        lv_CardRecord.setAdapter(new CardRecordAdapter(getContext()));
        return mView;
    }
}
