/*
 * Launcher screen that runs a root check at most once per successful process run and then the
 * startup helper. A rooted result shows a dialog that ends the process. Otherwise startup either
 * moves on to MainActivity or kills the process.
 */
package com.jalvarel.rdservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.RdServiceApplication;
import com.jalvarel.rdservice.ui.helpers.ActivityHelper;
import com.jalvarel.rdservice.ui.helpers.StartupHelper;
import com.scottyab.rootbeer.CheckRootTask;

public class StartActivity extends Activity implements CheckRootTask.OnCheckRootFinishedListener
{
    private static final String TAG = "StartActivity";
    private StartupHelper startupHelper;

    public StartActivity()
    {
        // Built with this activity, which later forwards its permission results to the helper.
        startupHelper = new StartupHelper(this);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Log.d(TAG, "onCreate - before startup");

        // The flag lives on the application, so after one clean check a recreated screen skips
        // straight to startup by reporting "not rooted".
        if (!RdServiceApplication.isRootCheckDone) {
            CheckRootTask checkRootTask = new CheckRootTask(this, this);
            checkRootTask.execute(Boolean.TRUE);
        }else{
            onCheckRootFinished(false);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission requests made during startup are answered through the helper, whose callback
        // below then continues.
        startupHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed()
    {
        exit();
    }

    private void exit()
    {
        // Sends the task to the background, then kills this process; the System.exit call follows
        // the kill.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    private void showAlertDialog(String title, String message,Context context)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(R.drawable.app_icon);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
                exit();
            }
        });
        dialog.show();
    }

    @Override
    public void onCheckRootFinished(boolean isRooted)
    {
        Log.d(TAG, "isRooted "+isRooted);
        // A rooted device leaves isRootCheckDone false, so the check runs again on the next
        // launch, and the dialog's OK ends the process.
        if(isRooted){
            showAlertDialog("Root Check","This Device is rooted, \nNEXT Biometrics RDService will not work in this device",StartActivity.this);
        }else{
            RdServiceApplication.isRootCheckDone = true;
            // The runnable runs when startup finishes: success opens MainActivity and finishes
            // this screen, while failure ends the process.
            startupHelper.startup(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, String.format("onCreate - startup result: %b", startupHelper.isSuccess()));
                    if (startupHelper.isSuccess()) {
                        ActivityHelper.startActivity(StartActivity.this, MainActivity.class);
                        finish();
                    }else{
                        exit();
                    }
                }
            });
        }
    }
}
