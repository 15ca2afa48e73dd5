/*
 * Launch screen that makes sure external storage read and write permissions are held, then opens
 * DashboardActivity after 1800 ms and finishes. checkPermissions goes straight to the delayed
 * start when both permissions are granted or the device is below Android M. Otherwise it asks with
 * request code 101, and the answer arrives in onRequestPermissionsResult. A refusal shows a dialog
 * that cannot be cancelled; it loops back into checkPermissions, or sends the user to the app
 * settings once Android will no longer ask. The pending start is kept on handler, which onDestroy
 * clears.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class StartupActivity extends AppCompatActivity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_startup);
        checkPermissions();
    }

    private void openDashboardDelayed() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the start if the screen is already closing when the delay ends, so the
                // dashboard is not opened over a finished screen.
                if(!isFinishing()){
                    startActivity(new Intent(StartupActivity.this, DashboardActivity.class));
                    finish();
                }
            }
        }, 1800);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated during the delay schedules its own; this one's must not fire too.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Only the first result decides, which is the write permission because it is
                // listed first in the request. An empty array, as for an interrupted request, is
                // treated as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Granted", "hurray");
                    openDashboardDelayed();
                }
                else{
                    // The dialog cannot be cancelled; its button asks again, until permission is
                    // granted. Once the user has refused it for good, Android no longer asks, so
                    // the button opens this app's settings page instead and closes this screen.
                    final boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    new AlertDialog.Builder(StartupActivity.this, R.style.MyAlertDialogStyle).setTitle(getResources().getString(R.string.permission_text))
                            .setMessage("\n" + getResources().getString(R.string.permission_message_text) +"\n").setCancelable(false)
                            .setPositiveButton("Let's Grant", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        if (canAskAgain) {
                            checkPermissions();
                        } else {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                            finish();
                        }
                                                        }
                            }).show();
                }
                break;
            }
        }
    }

    /**
     * Both permissions must already be granted to skip the request; if either is missing, both are
     * requested together under code 101.
     */
    private void checkPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                openDashboardDelayed();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            }
        }else{
            openDashboardDelayed();
        }
    }
}
