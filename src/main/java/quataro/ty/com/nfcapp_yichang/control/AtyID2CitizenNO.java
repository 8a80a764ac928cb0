/*
 * Looks up the citizen card numbers that belong to an ID number and real name, and shows them in a
 * list. The submit button checks both fields locally. When both pass, it hands them to a wait
 * dialog inside an Intent, and the dialog calls back into OnSend. OnSend runs the protocol request
 * and posts the resulting bean through mHandler, and handleMessage passes it to ShowCardNO.
 * ShowCardNO either fills the list or shows the "no card" empty view, and a null bean resets the
 * screen to its hidden state. Views are looked up and wired again on every resume.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.net.Protocol;
import quataro.ty.com.nfcapp_yichang.model.net.ProtocolHandler;
import quataro.ty.com.nfcapp_yichang.model.net.protocolbeans.ID2CardNOBean;
import quataro.ty.com.nfcapp_yichang.utils.IDUtils;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 通过用户的信息查询对应的市民卡卡号<p>
 * <p/>下方显示可用的市民卡列表
 */
public class AtyID2CitizenNO extends AppCompatActivity implements DialogFrg_Wait.OnSendBackRequest {
    /**
     * Bundle key that OnSend writes the bean under and handleMessage reads it back from, so both
     * sides must use this same constant.
     */
    private static final String KEY_CARDLIST = "quataro.ty.com.nfcapp_yichang.Control.cardlist";
    private Toolbar mToolbar = null;
    private EditText et_ID = null;
    private Button btn_Submit = null;
    private ListView lv_CardNO = null;
    private TextInputLayout TI_ID = null;
    private TextView tv_Notice = null;
    /**
     * The only message code handleMessage acts on; a message with any other what value is passed
     * to super without touching the list.
     */
    private static final int MSG_SUCCESS = 0;
    private Context mContext = null;
    /**
     * Created when the activity is constructed, so it is bound to the main looper and ShowCardNO
     * runs there, whichever thread posts the message.
     */
    private myHandler mHandler = new myHandler();
    private TextInputLayout TI_NAME = null;
    private EditText et_name = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_id2citizenno);
        mContext = this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // FindView and InitView run on every resume rather than once in onCreate, so the listener
        // and toolbar are set again each time; the guard before setEmptyView keeps the empty view
        // from being added twice.
        FindView();
        InitView();
    }

    private void FindView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        et_ID = (EditText) findViewById(R.id.et_ID);
        btn_Submit = (Button) findViewById(R.id.btn_submit);
        lv_CardNO = (ListView) findViewById(R.id.lv_CardNO);
        TI_ID = (TextInputLayout) findViewById(R.id.TI_ID);
        tv_Notice = (TextView) findViewById(R.id.tv_Notice);
        // The list and its notice stay hidden until a query result arrives.
        lv_CardNO.setVisibility(View.GONE);
        tv_Notice.setVisibility(View.GONE);
        // Error display is switched on in advance so later setError calls have room to show their
        // message.
        TI_ID.setErrorEnabled(true);
        //name
        et_name = (EditText) findViewById(R.id.et_name);
        TI_NAME = (TextInputLayout) findViewById(R.id.TI_NAME);
        TI_NAME.setErrorEnabled(true);
    }

    private void InitView() {
        InitToolbar();
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sID = et_ID.getText().toString();
                String sName = et_name.getText().toString();
                boolean isID = IDUtils.isID(sID);
                // Errors from the previous submit are cleared before the new checks set them
                // again.
                TI_ID.setError(null);
                TI_NAME.setError(null);
                System.out.println("============> name len = "+sName.length()+" , id = "+sID+"_ name = "+sName);
                // The name must be 2 to 5 characters long, inclusive: "Li" (2) passes, while "A"
                // (1) or a six-character name goes to the else branch.
                if (isID && sName != null && sName.length() > 1 && sName.length() <= 5) {
                    Logger.LOGD(getClass().getName(), "is id = " + sID + "_ name = " + sName);
                    Intent intent = new Intent();
                    intent.putExtra("china_id", sID);
                    intent.putExtra("realname", sName);
                    // The ID and name travel in the intent to the wait dialog, which returns the
                    // same intent to OnSend.
                    DialogFrg_Wait wait = DialogFrg_Wait.getInstance(getString(R.string.Communicating), intent);
                    wait.show(getSupportFragmentManager(), this.getClass().getName());
                } else {
                    // The ID check wins: when both fields are bad, only the ID error is shown and
                    // the name is not flagged.
                    if (!isID) {
                        TI_ID.setErrorEnabled(true);
                        TI_ID.setError(getString(R.string.ID_error));
                        Logger.LOGD(this.getClass().getName(), "is id error");
                        // A failed check also hides any list left over from an earlier successful
                        // query.
                        ShowCardNO(null);
                    } else if (sName == null || sName.length() <= 1 || sName.length() > 5) {
                        TI_NAME.setErrorEnabled(true);
                        TI_NAME.setError(getString(R.string.RealNameError));
                        Logger.LOGD(this.getClass().getName(), "is name error");
                        ShowCardNO(null);
                    }
                }
            }
        });
        // Runs only on the first resume; later resumes reuse the empty view already attached to
        // the list.
        if (lv_CardNO.getEmptyView() == null) {
            View v = getEmptyView(mContext, lv_CardNO);
            lv_CardNO.setEmptyView(v);
            // setEmptyView shows the empty view at once because the list has no adapter yet, so it
            // is hidden again until a real result arrives.
            v.setVisibility(View.GONE);
        }
        ShowCardNO(null);
    }


    private void InitToolbar() {
        String sFunction[] = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is entry 10 of the string array, so the array needs at least 11 entries.
        getSupportActionBar().setTitle(sFunction[10]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowCardNO(ID2CardNOBean bean) {
        if (bean != null) {
            lv_CardNO.setVisibility(View.VISIBLE);
            // The notice above the list appears only when there are card numbers. With an empty
            // bean, the list's empty view shows the "no card" text instead, because setAdapter
            // lets the ListView switch to it.
            if (bean.isEmpty()) {
                tv_Notice.setVisibility(View.GONE);
            } else {
                tv_Notice.setVisibility(View.VISIBLE);
            }
            // A fresh adapter is built for each result; notifyDataSetChanged before setAdapter has
            // no observers yet, and setAdapter itself triggers the redraw.
            ListAdapter adapter = new ListAdapter(bean.getList());
            adapter.notifyDataSetChanged();
            Logger.LOGD(this.getClass().getName(), "list is empty ? = " + bean.isEmpty() + ",\t adapter is empty ? = " + adapter.isEmpty());
            lv_CardNO.setAdapter(adapter);
            lv_CardNO.invalidate();
        } else {
            lv_CardNO.setVisibility(View.GONE);
            tv_Notice.setVisibility(View.GONE);
            // 空视图不随列表隐藏，否则上次"未查询到"的提示留在新的输入错误下
            lv_CardNO.getEmptyView().setVisibility(View.GONE);
        }
    }

    /**
     * Adapter with one row per card-number string, using the item_citizenno layout.
     */
    class ListAdapter extends BaseAdapter {

        private ArrayList<String> arrayList = new ArrayList<>();

        public ListAdapter(ArrayList<String> list) {
            // Keeps the caller's list itself in place of the initial empty one, so getCount and
            // getView read straight from the bean's list.
            arrayList = list;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a recycled row keeps its TextView in the view's tag, so findViewById
            // runs only when a row is first inflated.
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_citizenno, parent, false);
                holder = new Holder();
                holder.tv_CardNO = (TextView) convertView.findViewById(R.id.tv_CardNO);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_CardNO.setText(arrayList.get(position));
            return convertView;
        }

        class Holder {
            public TextView tv_CardNO;
        }
    }

    private View getEmptyView(Context ctx, ListView lv) {
        // Builds a RelativeLayout holding centred text and adds it to the list's parent itself,
        // because ListView only toggles an empty view's visibility and does not insert it into the
        // layout.
        RelativeLayout view = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams rootparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootparams.addRule(RelativeLayout.BELOW, lv.getId());
        view.setLayoutParams(rootparams);

        TextView tv = new TextView(mContext);
        tv.setText(getString(R.string.ID_withoutCardNO));
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_13));
        tv.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.addView(tv, params);
        ((ViewGroup) lv.getParent()).addView(view, rootparams);
        return view;
    }


    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Starts as an empty bean: if reading the extra throws, the finally block still shows
            // this empty bean and the "no card" view appears. If the key is absent, bean becomes
            // null and the list is hidden.
            ID2CardNOBean bean = new ID2CardNOBean();
            if (msg.what == MSG_SUCCESS) {
                try {
                    bean = (ID2CardNOBean) msg.getData().getSerializable(KEY_CARDLIST);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ShowCardNO(bean);
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public String OnSend(Intent intent) {
        HashMap<String, String> map = new HashMap<>();
        map.put("china_id", intent.getStringExtra("china_id"));
        map.put("realname", intent.getStringExtra("realname"));
        ID2CardNOBean bean = Protocol.RequestCardNOByID(mContext, map, new ProtocolHandler(mContext));
        if (bean != null) {
            Message msg = mHandler.obtainMessage(MSG_SUCCESS);
            Bundle data = new Bundle();
            data.putSerializable(KEY_CARDLIST, bean);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
        return bean == null ? null : bean.toString();
    }
}
