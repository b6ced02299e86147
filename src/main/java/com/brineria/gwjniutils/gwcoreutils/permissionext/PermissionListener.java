package com.brineria.gwjniutils.gwcoreutils.permissionext;

import java.util.List;

/**
 * The outcome of AndPermissionHelper.autoRequestPermission.
 */
public interface PermissionListener {
    /** Every permission asked for was granted. */
    void onAlwaysSucceed(List<String> permissionsList);

    /** Some were granted and some refused. */
    void onPartialSucceed(List<String> permissionsList, List<String> noPermissionList);

    /** There was nothing to ask for. */
    void onNoPermissionSucceed(List<String> noPermissionList);

    /** Every permission asked for was refused. */
    void onAlwaysDenied(List<String> permissionsList);
}
