/*
 * Holds one process-wide loading dialog, reached through getInstance and its lazily created holder
 * class. The AlertDialog is built on the first showLoading call, using that call's context and a
 * layout with a transparent background, then reused for every later show. cancelable takes effect
 * only on that first build.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;

public class LoadingDlg {

    private AlertDialog dlg;
    private LoadingDlg(){
    }
    private static final class  SingletonHolder {
        private static final  LoadingDlg instance = new  LoadingDlg();
    }
    public static  LoadingDlg getInstance(){
        return  SingletonHolder.instance;
    }

    public void showLoading(Context context){
        showLoading(context, false);
    }

    public void showLoading(Context context, boolean cancelable){
        if(null == context){
            Log.i("#Haunted Room Survivor#Loading ", "activity == null");
            return;
        }

        // Returns early so the same dialog is never shown twice.
        if(dlg != null && dlg.isShowing()){
            Log.i("#Haunted Room Survivor#Loading ", "dlg != null && dlg.isShowing()");
            return;
        }

        // Once the dialog exists, later contexts are ignored and it stays bound to the first one.
        if(dlg == null){
            Log.i("#Haunted Room Survivor#Loading ", "dlg == null");
            dlg = new AlertDialog.Builder(context)
                    .setView(LayoutInflater.from(context).inflate(R.layout.dlg_loading, null))
                    .setCancelable(cancelable)
                    .create();
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dlg.show();
    }

    public void dismissLoading(){
        // Does nothing if no dialog was ever built.
        if(dlg != null)
            dlg.dismiss();
    }

}
