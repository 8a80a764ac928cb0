/*
 * Shows a ripple animation screen with a help area that opens an HTML page. The view is inflated
 * once. Each onResume looks up the views, starts the animation and sets the help click handler.
 * Each onPause stops the animation, so it runs only while the fragment is in the foreground.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.skyfishjy.library.RippleBackground;

import quataro.ty.com.nfcapp_yichang.R;

public class Frg_NFCRipple extends Fragment
{
    // private members
    private View mView = null;
    private RippleBackground rippleBackground = null;

    private LinearLayout Lin_Help = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.frg_nfcripple, container, false);

        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FindView(mView);
        InitView(mView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the animation that InitView started, so it does not keep running while the
        // fragment is not visible.
        stopRipple();
    }

    private void stopRipple()
    {
        // Relies on onResume having run FindView first; rippleBackground stays null until then.
        rippleBackground.stopRippleAnimation();
    }


    private void FindView(View v)
    {
        rippleBackground = (RippleBackground) v.findViewById(R.id.content);
        Lin_Help = (LinearLayout) v.findViewById(R.id.Lin_Help);

    }

    private void InitView(View v)
    {

        // Started on every resume to pair with the stop in onPause.
        rippleBackground.startRippleAnimation();

        InitHelp();
    }

    private void InitHelp()
    {
        Lin_Help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens AtyBroadCast with a bundled asset HTML page passed under the "url" extra,
                // the same key that Frg_StationInfo uses for its item links.
                Intent intent = new Intent(getContext(), AtyBroadCast.class);
                intent.putExtra("url", "file:///android_asset/html/circle.html");
                startActivity(intent);
            }
        });
    }
}
