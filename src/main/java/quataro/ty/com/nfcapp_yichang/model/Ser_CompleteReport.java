/*
 * Started service that retries completion reports for top-up orders stored in two local tables.
 * Each start launches ReportThread, which runs DoReport over DBManager and then DoReportThird over
 * DBManagerThird. For every row that QueryByReportFail returns, the order sequence and TAC are
 * sent with Protocol.SendCircleCompleteReport. The row's complete status is then written back as 1
 * on success or 0 on failure, and its other statuses are left unchanged.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;

import quataro.ty.com.nfcapp_yichang.model.db.DBManager;
import quataro.ty.com.nfcapp_yichang.model.db.DBManagerThird;
import quataro.ty.com.nfcapp_yichang.model.db.DBTypeException;
import quataro.ty.com.nfcapp_yichang.model.net.Protocol;
import quataro.ty.com.nfcapp_yichang.model.net.ProtocolHandler;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 发送交易完成消息
 */

public class Ser_CompleteReport extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ReportThread();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 上报线程
     */
    private void ReportThread(){

        // Each start runs one pass over both tables on its own thread (a pooled thread would keep
        // its looper, and the next Looper.prepare on it would throw). Looper.prepare lets code on
        // this worker thread create Handlers; after the pass the loop handles their messages (a
        // network error toast) until the looper quits, and the thread ends.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                DoReport();
                DoReportThird();
                Logger.QuitLooperAfterToast();
                Looper.loop();
            }
        };
        new Thread(task).start();
    }

    /**
     * 执行上报做法
     */
    private void DoReport() {

        DBManager dm = new DBManager(this);
        Cursor c = dm.QueryByReportFail();
        // The count is only printed; an empty cursor simply makes the loop below skip.
        System.out.println("========> doreport :"+c.getCount());

        while(c.moveToNext()){
            System.out.println("========> in do");
            HashMap<String,String> map = new HashMap<>();
            // This table's column names are capitalised (OrderSeq, OrderNO), while the third
            // table's loop uses orderseq and orderNO.
            map.put("orderSeq",c.getString(c.getColumnIndex("OrderSeq")));
            map.put("tac",c.getString(c.getColumnIndex("tac")));
            // Rows are sent one at a time, and a failed send does not stop the loop; that row just
            // gets complete status 0.
            if(Protocol.SendCircleCompleteReport(this,map,new ProtocolHandler(this))){
                UpdateCompleteStatus(dm,c,true);
                Logger.LOGD(this.getClass().getName(),"=======> Report complete!");
            }else{
                UpdateCompleteStatus(dm,c,false);
                Logger.LOGD(this.getClass().getName(),"=======> Report fail!");
            }
        }
        // The cursor and database stay open until the loop ends, because each update runs while
        // this cursor is still being read.
        c.close();
        dm.CloseDB();
    }

    private void DoReportThird(){
        DBManagerThird dm = new DBManagerThird(this);
        Cursor c = dm.QueryByReportFail();
        System.out.println("========> doreport :"+c.getCount());

        while(c.moveToNext()){
            System.out.println("========> in do");
            HashMap<String,String> map = new HashMap<>();
            map.put("orderSeq",c.getString(c.getColumnIndex("orderseq")));
            map.put("tac",c.getString(c.getColumnIndex("tac")));
            // Sends the same report as DoReport; only the column names and the update call differ.
            if(Protocol.SendCircleCompleteReport(this,map,new ProtocolHandler(this))){
                UpdateCompleteStatusThird(dm,c,true);
                Logger.LOGD(this.getClass().getName(),"=======> Report complete!");
            }else{
                UpdateCompleteStatusThird(dm,c,false);
                Logger.LOGD(this.getClass().getName(),"=======> Report fail!");
            }
        }
        c.close();
        dm.CloseDB();
    }

    /**
     * Rewrites the row with its current pay status, circle status and TAC, changing only the
     * complete status: true gives 1, false gives 0.
     */
    private void UpdateCompleteStatus(DBManager dm, Cursor c, boolean status){
        int iPayStatus = c.getInt(c.getColumnIndex("OrderPayStatus"));
        int iCircleStatus = c.getInt(c.getColumnIndex("OrderCircleStatus"));
        int iCompleteStatus;
        if(status){
            iCompleteStatus = 1;
        }else{
            iCompleteStatus = 0;
        }
        String tac = c.getString(c.getColumnIndex("tac"));
        try {
            dm.UpdateStatusByOrderNO(c.getString(c.getColumnIndex("OrderNO")),iPayStatus,iCircleStatus,iCompleteStatus,tac);
        } catch (DBTypeException e) {
            Logger.LOGD(this.getClass().getName(),"error in update report CompleteStatus : "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Works like UpdateCompleteStatus, except that this table's update takes no pay status.
     */
    private void UpdateCompleteStatusThird(DBManagerThird dm,Cursor c,boolean status){
        int iCircleStatus = c.getInt(c.getColumnIndex("OrderCircleStatus"));
        int iCompleteStatus;
        if(status){
            iCompleteStatus = 1;
        }else{
            iCompleteStatus = 0;
        }
        String tac = c.getString(c.getColumnIndex("tac"));
        try {
            dm.UpdateStatusByOrderNO(c.getString(c.getColumnIndex("orderNO")),iCircleStatus,iCompleteStatus,tac);
        } catch (DBTypeException e) {
            Logger.LOGD(this.getClass().getName(),"error in update report CompleteStatus : "+e.getMessage());
            e.printStackTrace();
        }
    }

}
