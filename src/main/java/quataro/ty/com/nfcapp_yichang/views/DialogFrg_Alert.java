/*
 * Shows a dialog that cannot be cancelled, with its content built in code rather than from a
 * layout: a centered title bar in the primary color above a message text. onAttach stores the host
 * context, and onCreateView uses it to create every view, so the views can only be built after
 * attachment. The title and message text are read from sTitle and sMessage when the view is built.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.SysUtil;

public class DialogFrg_Alert extends DialogFragment
{
    private Context mContext = null;

    private View mView = null;

    private String sTitle = "Alert";
    private String sMessage = "Message";

    private TextView tv_title = null;
    private TextView tv_Message = null;

    /**
     * Static factory that returns a fresh instance on each call and stores no arguments.
     */
    public static final DialogFrg_Alert getInstanse()
    {
        return new DialogFrg_Alert();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for onCreateView, which creates every view with this context.
        this.mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The back button and touches outside cannot dismiss the dialog, so it has to be closed
        // from code.
        setCancelable(false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before the content is shown; it removes the window's default title so only the
        // custom title bar appears.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout mView = new RelativeLayout(mContext);

        /*-----------------------------------
        // Dialog title
        -----------------------------------*/
        RelativeLayout.LayoutParams rlpTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title = new TextView(mContext);
        tv_title.setText(sTitle);
        tv_title.setTextColor(Color.BLACK);
        tv_title.setTextSize(20);
        // The message is placed below the title by id, so the title needs an id; it is taken from
        // the current clock time cast to int.
        tv_title.setId((int) System.currentTimeMillis());
        tv_title.setGravity(Gravity.CENTER);

        // Context.getColor(int) exists only from API 23, so older systems read the color through
        // Resources.
        if (SysUtil.GetSDKCode() < Build.VERSION_CODES.M)
        {
            tv_title.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        }
        else
        {
            tv_title.setBackgroundColor(mContext.getColor(R.color.colorPrimary));
        }


        mView.addView(tv_title, rlpTitle);

        /*-----------------------------------
        // Dialog message
         -----------------------------------*/
        RelativeLayout.LayoutParams rlpMessage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Depends on the id set above; without that rule the message would sit at the top over the
        // title.
        rlpMessage.addRule(RelativeLayout.BELOW, tv_title.getId());
        rlpMessage.setMargins(10, 10, 10, 10);
        tv_Message = new TextView(mContext);
        tv_Message.setText(sMessage);
        tv_Message.setTextSize(16);
        tv_Message.setTextColor(Color.BLACK);
        mView.addView(tv_Message, rlpMessage);


        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
