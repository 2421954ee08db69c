/*
 * Checks PermissionUtils.isPermissionGranted against the parallel arrays of permissions and
 * results that a permission request answers with. A result counts only when it sits at the same
 * index as the permission being asked about.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import android.content.pm.PackageManager;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PermissionUtilsTest {

    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";

    @Test public void onlyAGrantedAnswerForThatPermissionCounts() {
        String[] asked = {COARSE, FINE};
        int[] answers = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // FINE is at index 1 with GRANTED, so the answer is true.
        assertTrue(PermissionUtils.isPermissionGranted(asked, answers, FINE));
        // COARSE is denied at its own index, and the GRANTED at index 1 does not count for it.
        assertFalse(PermissionUtils.isPermissionGranted(asked, answers, COARSE));
        // FINE was never asked, so a lone GRANTED answer for COARSE gives false.
        assertFalse(PermissionUtils.isPermissionGranted(new String[]{COARSE},
                new int[]{PackageManager.PERMISSION_GRANTED}, FINE));
    }
}
