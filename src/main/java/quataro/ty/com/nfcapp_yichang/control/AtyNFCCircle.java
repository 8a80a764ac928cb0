/*
 * Runs the card-write step of an NFC top-up: onCreate registers the circle action and a callback
 * with the base activity, takes the shared top-up data from the application and prompts the user
 * to present the card again. On success, the callback records the result for the order, starts the
 * report service, swaps the ripple animation for a completion panel and then clears the shared
 * data. On failure, it records a failed status and asks for a retry. Leaving needs two back
 * presses within two seconds and discards the shared data.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.NFCHandler;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.Ser_CompleteReport;
import quataro.ty.com.nfcapp_yichang.model.ServiceFactory;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.db.DBManager;
import quataro.ty.com.nfcapp_yichang.model.db.DBTypeException;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.views.AtyNFCBase;
import quataro.ty.com.nfcapp_yichang.views.Frg_NFCRipple;

public class AtyNFCCircle extends AtyNFCBase {
	private Frg_NFCRipple		ripple		= null;
	private Context				mContext	= null;
	private SharePreferenceData	share		= null;
	private long				lLasttime	= 0;
	private long				lRightnow	= 0;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.aty_nfccircle );
		InitAty( ServiceFactory.ACTION_NFC_CIRCLE, mCallBack );
		mContext = this;
		share = ( (NFCApp) getApplicationContext() ).getSharedata();
		Logger.ShowToastL( mContext, getString( R.string.RePushCard ) );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, so the flag is back to true whenever the screen returns to
		// the front.
		share.SetIsBigCard( true );
	}

	NFCHandler.Handler2Activity mCallBack = new NFCHandler.Handler2Activity() {
		@Override
		public void DoSuccess() {
			// Order matters: ShowAfterCircleInfo reads the balance and charge from share, so
			// ClearData must stay last.
			UpdateDBCircleStatus( share.GetOrderNO(), true, share.GetCardTac() );
			Intent intent = new Intent( mContext, Ser_CompleteReport.class );
			startService( intent );
			RemoveTrans();
			ShowAfterCircleInfo();
			share.ClearData();
		}

		@Override
		public void DoFail() {
			// A null TAC is stored for a failed write; the shared data is not cleared, so the card
			// can be presented again.
			UpdateDBCircleStatus( share.GetOrderNO(), false, null );
			Logger.ShowToastL( mContext, mContext.getString( R.string.WriteCardRetry ) );
		}

		@Override
		public void DoPause( Messenger outbox ) {
		}
	};

	@Override
	protected void FindView() {
		super.FindView();
	}

	@Override
	protected void InitView() {
		super.InitView();
		AddTrans();
		InitToolbar();
	}

	private void InitToolbar() {
		//这里使用的就是修饰的toolbar
		String sFunction[] = getResources().getStringArray( R.array.Funcationgrid_title_Standard );
		Toolbar mToolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( mToolbar );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		// Index 1 of the title array is the entry that AtyMain routes to the NFC charge screen.
		getSupportActionBar().setTitle( sFunction[ 1 ] );
	}

	private void AddTrans() {
		// A new ripple is created when none exists or when the current one is showing; a ripple
		// that exists but is hidden is left untouched.
		if( ripple == null || ripple.isVisible() ) {
			ripple = new Frg_NFCRipple();
			ReShowTrans();
		}
	}

	private void RemoveTrans() {
		if( ripple == null ) {
			System.out.println( "ripple is null" );
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove( ripple );
			transaction.commit();
		}
	}

	private void ReShowTrans() {
		if( ripple != null ) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(
					R.id.frame_trans, ripple, Frg_NFCRipple.class.getName() );
			transaction.commit();
		}
	}

	private void ShowAfterCircleInfo() {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		Frg_CompleteInfo info = new Frg_CompleteInfo();
		Bundle bundle = new Bundle();

		bundle.putInt( Frg_CompleteInfo.BEFORE_BALANCE, share.GetCardBalance() );
		bundle.putInt( Frg_CompleteInfo.CHARGE_MONEY, share.GetChargeMoney() );
		// Derived rather than read from the card: a stored balance of 500 and a charge of 1000
		// give 1500.
		bundle.putInt( Frg_CompleteInfo.AFTER_BALANCE,
				share.GetCardBalance() + share.GetChargeMoney() );
		info.setArguments( bundle );

		trans.replace( R.id.frame_complete, info, Frg_CompleteInfo.class.getName() );
		trans.commit();
	}

	private void UpdateDBCircleStatus( String OrderNO, boolean status, String tac ) {
		DBManager dm = new DBManager( this );
		// Every row with this order number is rewritten: the stored pay and complete statuses are
		// passed back unchanged, and the result goes in as 1 or 0. No matching row means no
		// update.
		Cursor c = dm.QueryByOrderNO( OrderNO );
		while( c.moveToNext() ) {
			int iPayStatus = c.getInt( c.getColumnIndex( "OrderPayStatus" ) );
			int iCompleteStatus = c.getInt( c.getColumnIndex( "OrderCompleteStatus" ) );
			int iStatus = status ? 1 : 0;
			try {
				dm.UpdateStatusByOrderNO(
						OrderNO, iPayStatus, iStatus, iCompleteStatus, tac );
			} catch( DBTypeException e ) {
				Logger.LOGD(
						getClass().getName(), "error in update report CompleteStatus : " + e.getMessage() );
				e.printStackTrace();
			}
		}
		c.close();
		dm.CloseDB();
	}

	@Override
	public void onBackPressed() {
		if( lLasttime == lRightnow ) {
			lLasttime = System.currentTimeMillis();
			Logger.ShowToastL( this, getString( R.string.OneMoreExitCircle ) );
		} else {
			lRightnow = System.currentTimeMillis();
			if( lRightnow - lLasttime > 2000 ) {
				lLasttime = lRightnow;
			} else {
				Logger.ShowToastL( this, getString( R.string.ExitCircle ) );
				// Exiting on the second press clears the shared top-up data before the activity
				// finishes.
				share.ClearData();
				super.onBackPressed();
			}
		}
	}
}
