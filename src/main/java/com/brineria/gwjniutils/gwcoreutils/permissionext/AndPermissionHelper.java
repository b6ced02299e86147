/*
 * Asks at run time for every dangerous permission that the app's manifest requests and that is not
 * yet granted, then reports one outcome to a PermissionListener. If nothing is missing, the
 * listener hears onNoPermissionSucceed at once with an empty list. Otherwise a headless
 * RequestFragment is given the missing names and the listener, then added to the activity. The
 * fragment asks as it is created and gets the answer itself. It then removes itself and calls the
 * listener exactly once. Its two fields are set only in autoRequestPermission and are not saved,
 * so a fragment the system recreates has neither.
 */
package com.brineria.gwjniutils.gwcoreutils.permissionext;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks for the dangerous permissions that the app's manifest declares and that are not granted
 * yet. The request goes through a headless fragment added to the activity, so the answer comes
 * back without the activity having to forward it.
 */
public class AndPermissionHelper {
    /**
     * The tag each request fragment is added under. Every call adds a new fragment, even when one
     * with this tag is already attached.
     */
    public static final String FRAGMENT_TAG = "GWPermissionRequest";
    /**
     * onRequestPermissionsResult ignores answers carrying any other request code.
     */
    public static final int REQUEST_CODE = 0x4757;

    /**
     * The activity must already have its fragment manager, and the listener must not be null,
     * because it is called on both paths.
     */
    public static void autoRequestPermission(Activity activity, PermissionListener listener) {
        List<String> missing = missingDangerousPermissions(activity);
        if (missing.isEmpty()) {
            listener.onNoPermissionSucceed(Collections.<String>emptyList());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, at the cost of losing the fragment if that state is later restored.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static List<String> missingDangerousPermissions(Activity activity) {
        List<String> result = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions, and that
            // yields an empty list.
            if (info.requestedPermissions == null)
                return result;
            for (String permission : info.requestedPermissions) {
                // Checking against this process's own pid and uid gives the app's current grant
                // state for each permission.
                if (isDangerous(pm, permission)
                        && activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                        != PackageManager.PERMISSION_GRANTED)
                    result.add(permission);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // If the app's own package cannot be found, the exception leaves the list empty, so the
        // caller reports onNoPermissionSucceed.
        return result;
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // Masking keeps only the base protection level, so a dangerous permission that also
            // carries extra flag bits still counts as dangerous.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException ex) {
            // A permission this device does not define is treated as not dangerous and is never
            // asked for.
            return false;
        }
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The system shows its prompt and delivers the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // Once the first answer has been handled, listener is null, so a repeated delivery
            // does nothing.
            if (requestCode != REQUEST_CODE || listener == null)
                return;
            List<String> granted = new ArrayList<>();
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                // A name without a matching result counts as refused. For example, 3 names with
                // results [GRANTED] give 1 granted and 2 refused.
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    granted.add(names[i]);
                else
                    refused.add(names[i]);
            }
            // The listener is taken and cleared before the fragment is removed and before it is
            // called, so it is reported to at most once.
            PermissionListener target = listener;
            listener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // All granted gives onAlwaysSucceed, none granted gives onAlwaysDenied, and a mix
            // gives onPartialSucceed. An empty names array leaves refused empty and so reports
            // onAlwaysSucceed with an empty list.
            if (refused.isEmpty())
                target.onAlwaysSucceed(granted);
            else if (granted.isEmpty())
                target.onAlwaysDenied(refused);
            else
                target.onPartialSucceed(granted, refused);
        }
    }
}
