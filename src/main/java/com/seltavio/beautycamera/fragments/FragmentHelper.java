/*
 * Static helpers for fragment transactions on a given FragmentManager: replacing what a container
 * shows, optionally recording that on the back stack under the tag, removing a fragment found by
 * its tag, and clearing the back stack.
 */
package com.seltavio.beautycamera.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    // 替换fragment
    public static void replaceFragment(FragmentManager fm, Fragment newFragment, String tag,
                                       int containerId, boolean allowAddingToBackStack) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, newFragment, tag);
        if (allowAddingToBackStack) {
            ft.addToBackStack(tag);
        }
        try {
            // commitAllowingStateLoss still commits after the activity has saved its state, at the
            // cost that the change may be lost when that state is restored; an
            // IllegalStateException is only logged.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // 移除fragment
    public static void removeFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void popBackStack(FragmentManager fm) {

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and like popBackStack it
        // runs asynchronously.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }


    public static Fragment findFragment(FragmentManager fm, String tag) {
        final Fragment mFragment = fm.findFragmentByTag(tag);
        if (mFragment == null) {
            return null;
        }
        return mFragment;
    }

}
