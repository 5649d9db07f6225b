/*
 * Declares one callback that reports a fragment has become visible.
 */
package com.teldavia.android.fragment;

public interface OnFragmentInteraction
{
    public void onFragmentVisible();
}
