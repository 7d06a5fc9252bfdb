package com.draletia.ditel.RecordUtilis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity. The activity forwards its
 * onRequestPermissionsResult to handleRequestPermissionsResult, and the listener then hears
 * whether every permission was granted.
 */
public class PermissionHelper {

    /**
     * Request code of this helper's permission requests. Results with other codes belong to
     * other helpers and are ignored.
     */
    private static final int REQUEST_PERMISSION_CODE = 20;

    private Activity mActivity;
    private PermissionListener mListener;
    private String[] mPermissions;

    public interface PermissionListener {
        void doAfterGranted(String... permission);

        void doAfterDenied(String... permission);
    }

    public PermissionHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Calls doAfterGranted at once when all permissions are held. Otherwise asks for the missing
     * ones, first showing rationale in a dialog if the system says the user should be told why.
     */
    public void requestPermissions(String rationale, PermissionListener listener, final String... permissions) {
        mListener = listener;
        mPermissions = permissions;

        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                    showRationale = true;
                }
            }
        }

        if (missing.isEmpty()) {
            mListener.doAfterGranted(permissions);
            return;
        }

        final String[] request = missing.toArray(new String[0]);
        if (showRationale) {
            new AlertDialog.Builder(mActivity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(mActivity, request, REQUEST_PERMISSION_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mListener.doAfterDenied(request);
                    }
                })
                .show();
        } else {
            ActivityCompat.requestPermissions(mActivity, request, REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * Reports the result of this helper's request: doAfterGranted with all requested permissions
     * when every one was granted, otherwise doAfterDenied with the refused ones.
     */
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION_CODE || mListener == null) {
            return;
        }

        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }

        if (permissions.length > 0 && denied.isEmpty()) {
            mListener.doAfterGranted(mPermissions);
        } else {
            mListener.doAfterDenied(denied.toArray(new String[0]));
        }
    }
}
