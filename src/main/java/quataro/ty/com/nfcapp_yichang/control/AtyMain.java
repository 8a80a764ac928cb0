/*
 * Serves as the home screen: onCreate sets up the toolbar and a half-transparent button that opens
 * the NFC settings. Every onResume reloads the function titles, rebuilds the broadcast and
 * station-info fragments and wires the function grid. A grid tap is routed by comparing the tapped
 * cell's title text with the entries of the title array, so the array order decides which screen
 * each title opens. The bus-station entry goes through a network-location check and then a GPS
 * check, finishing in onRequestPermissionsResult when a request is needed. Leaving the app takes
 * two back presses within two seconds.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_CZ;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_JY;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_LY;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_YE;
import quataro.ty.com.nfcapp_yichang.model.FuncationGridAdapter;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;
import quataro.ty.com.nfcapp_yichang.utils.PermissionUtil;
import quataro.ty.com.nfcapp_yichang.views.AtyBroadCast;
import quataro.ty.com.nfcapp_yichang.views.Frg_Broadcast;
import quataro.ty.com.nfcapp_yichang.views.Frg_StationInfo;
import quataro.ty.com.nfcapp_yichang.views.LineGridView;

public class AtyMain extends AppCompatActivity {
	/**
	 * lLasttime and lRightnow drive the double-back exit in onBackPressed; while they are equal,
	 * the next press counts as a first press.
	 */
	private long			lLasttime	= 0;
	private long			lRightnow	= 0;

	private LineGridView	mLineGridView		= null;
	/**
	 * Filled from the title array on every onResume; its index positions must match the branches
	 * in the grid click listener.
	 */
	private String[]		sFuncationTitle		= null;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.aty_main );
		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		try {
			// getSupportActionBar() returns null when no action bar is attached; the catch logs
			// this and the screen carries on without a title.
			getSupportActionBar().setTitle( R.string.app_name );
		} catch( NullPointerException e ) {
			e.printStackTrace();
			Logger.LOGD( getClass().getName(), "getSupportActionBar()" +
					" got null, error = " + e.getMessage() );
		}

		FloatingActionButton fab = (FloatingActionButton) findViewById( R.id.fab );
		// Alpha runs from 0 to 255, so 128 draws the button background at about half opacity.
		fab.getBackground().setAlpha( 128 );
		fab.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				NFC_Util.StartNFCSetting( view.getContext() );
			}
		} );
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Worked case: a press at 1000 ms sets lLasttime=1000 and shows the hint, and a press at
		// 2500 gives 1500, which is not over 2000, so the app exits. A press at 4000 instead gives
		// 3000 and sets lLasttime=4000, equal to lRightnow, with no toast; the press after that
		// starts over as a first press.
		if( lLasttime == lRightnow ) {
			lLasttime = System.currentTimeMillis();
			Logger.ShowToastL( this, getResources().getString( R.string.OneMoreExit ) );
		} else {
			lRightnow = System.currentTimeMillis();
			if( lRightnow - lLasttime > 2000 ) {
				lLasttime = lRightnow;
			} else {
				Logger.ShowToastL( this, getResources().getString( R.string.ExitApp ) );
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Everything below runs on each resume rather than once in onCreate, so returning to the
		// screen rebuilds the grid and fragments; replace() keeps the containers from stacking
		// duplicate fragments.
		sFuncationTitle = getResources().getStringArray( R.array.Funcationgrid_title_Standard );
		FindView();
		InitView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void FindView() {
		mLineGridView = (LineGridView) findViewById( R.id.gridView );
	}

	private void InitView() {
		AddBroadCast();
		AddFuncationGrid();
		AddStationInfo();
	}

	private void AddStationInfo() {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(
				R.id.frg_stationinfo, new Frg_StationInfo(),
				Frg_StationInfo.class.getName() );
		// commitAllowingStateLoss lets the commit go through even after the activity's state has
		// been saved, at the cost of the change possibly being lost on restore.
		trans.commitAllowingStateLoss();
	}

	private void AddBroadCast() {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(
				R.id.frg_broadcast, new Frg_Broadcast(),
				Frg_Broadcast.class.getName() );
		trans.commitAllowingStateLoss();
	}

	private void AddFuncationGrid() {
		FuncationGridAdapter mGridAdapter = new FuncationGridAdapter( this );
		mLineGridView.setAdapter( mGridAdapter );
		mLineGridView.invalidate();
		mLineGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id ) {
				// The cell's tag must be the adapter's Holder. The branch is then chosen by the
				// displayed title text, not by position, and a title matching none of the entries
				// ends at the not-available toast.
				FuncationGridAdapter.Holder holder = (FuncationGridAdapter.Holder) view.getTag();
				String title = holder.getTv_title().getText().toString();
				System.out.println( "-----> title = " + title );

				/*1-支付宝充值*/
				if( title.equals( sFuncationTitle[0] ) )
					StartAirPay();
					/*2-NFC充值*/
				else if( title.equals( sFuncationTitle[1] ) ) {
					// NFC charge and third-party top-up both need NFC; when getNFCStatus reports
					// false, only the no-NFC toast is shown.
					boolean result = NFC_Util.getNFCStatus( getBaseContext() );
					if( !result ) {
						Logger.ShowToastL(
								getBaseContext(), getResources().getString( R.string.WithoutNFC ) );
					} else
						StartNFCCharge();
				}
				/*3-微信充值(暂不实现)*/
				else if( title.equals( sFuncationTitle[2] ))
					Logger.ShowToastL( parent.getContext(), getResources().getString( R.string.CannotUse ) );
				/*4-第三方支付充值*/
				else if( title.equals( sFuncationTitle[3] ) ) {
					boolean result = NFC_Util.getNFCStatus( getBaseContext() );
					if( !result ) {
						Logger.ShowToastL(
								getBaseContext(), getResources().getString( R.string.WithoutNFC ) );
					} else
						StartThirdPayCircle();
				}
				/*5-充值记录*/
				else if( title.equals( sFuncationTitle[4] ) )
					StartAty( AtyBasic_CZ.class );
				/*6-消费记录*/
				else if( title.equals( sFuncationTitle[5] ) )
					StartAty( AtyBasic_JY.class );
				/*7-联运记录*/
				else if( title.equals( sFuncationTitle[6] ) )
					StartAty( AtyBasic_LY.class );
				/*8-卡内余额*/
				else if( title.equals( sFuncationTitle[7] ) )
					StartAty( AtyBasic_YE.class );
				/*9-公交站点*/
				else if( title.equals( sFuncationTitle[8] ) ) {
					// When CheckPermission returns false, nothing opens here; the station screen
					// is then opened from onRequestPermissionsResult.
					if( CheckPermission( AtyMain.this ) )
						StartAty( AtyChargeStation.class );
				}
				/*10-APP推荐-武汉公交网*/
				else if( title.equals( sFuncationTitle[9] ) )
					StartBusLine( AtyMain.this );
				/*11-身份证转公民号*/
				else if( title.equals( sFuncationTitle[10] ) )
					StartAty( AtyID2CitizenNO.class );
				/*12-关于APP*/
				else if( title.equals( sFuncationTitle[11] ) )
					StartAty( AtyAboutUs.class );
				/*13-公交官网*/
				else if( title.equals( sFuncationTitle[12] ) ){
					Intent intent = new Intent( AtyMain.this, AtyBroadCast.class );
					// AtyBroadCast receives the local asset page under the "url" extra.
					intent.putExtra( "url", "file:///android_asset/html/index.html" );
					startActivity( intent );
				}else
					Logger.ShowToastL( parent.getContext(), getResources().getString( R.string.CannotUse ) );
			}
		} );
	}

	/**
	 * Returns true only when both location checks pass; the GPS check runs only after the
	 * network-location check has passed.
	 */
	private boolean CheckPermission( Activity activity ) {
		boolean isOk = false;
		if( PermissionUtil.CheckNetLoction( activity ) ) {
			if( PermissionUtil.CheckGPSLoction( activity ) ) {
				isOk = true;
			}
		}
		return isOk;
	}

	private void StartNFCCharge() {
		Intent intent = new Intent( this, AtyNFCInit.class );
		startActivity( intent );
	}

	private void StartAirPay() {
		Intent intent = new Intent( this, AtyAirPay.class );
		startActivity( intent );
	}

	private void StartThirdPayCircle() {
		Intent intent = new Intent( this, AtyThirdPayCircle.class );
		startActivity( intent );
	}

	private void StartAty( Class<?> mClass ) {
		Intent intent = new Intent( this, mClass );
		startActivity( intent );
	}

	private void StartBusLine( Context ctx ) {
		Intent intent = new Intent();
		// Targets an external app's login activity by explicit package and class name. If that app
		// is not installed, startActivity throws ActivityNotFoundException and the catch opens a
		// web download link with ACTION_VIEW instead.
		intent.setClassName( "com.mygolbs.mybus", "com.mygolbs.mybus.LoginActivity" );
		try {
			ctx.startActivity( intent );
		} catch( ActivityNotFoundException e ) {
			e.printStackTrace();
			Intent intent1 = new Intent();
			intent1.setAction( Intent.ACTION_VIEW );
			intent1.setData( Uri.parse( "http://m.mygolbs.com/dl/MyBus.apk" ) );
			ctx.startActivity( intent1 );
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
		// Network location granted leads to the GPS check, which opens the station screen when GPS
		// is already granted; GPS granted opens the station screen; any other result shows the
		// no-permission toast.
		if( PermissionUtil.NetLocationRequestResult( requestCode, permissions, grantResults ) ) {
			if( PermissionUtil.CheckGPSLoction( this ) )
				StartAty( AtyChargeStation.class );
		} else if( PermissionUtil.GPSLocationRequestResult(
				requestCode, permissions, grantResults ) ) {
			StartAty( AtyChargeStation.class );
		} else {
			Logger.ShowToastL(
					this, getResources().getString( R.string.NOPermission ) );
			// The base handler is called only for results that neither permission helper
			// recognised as granted.
			super
					.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}
}
