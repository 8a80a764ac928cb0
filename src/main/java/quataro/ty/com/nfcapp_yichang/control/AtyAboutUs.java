/*
 * Shows an about screen with the app version, under a toolbar whose back arrow closes the
 * activity.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.SysUtil;

/**
 * 关于APP: 应用名称、版本号、公司名称
 */
public class AtyAboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_aboutus);
        InitToolbar();
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // The version text comes from SysUtil.GetAppVersion for this context.
        tv_version.setText("版本号：" + SysUtil.GetAppVersion(this));
    }

    private void InitToolbar() {
        String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is entry 11 of Funcationgrid_title_Standard, so this index must follow that
        // array's order.
        getSupportActionBar().setTitle(sFunction[11]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finish the event still goes to super, and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
