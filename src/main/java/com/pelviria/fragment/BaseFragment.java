/*
 * Base type that makes every screen fragment supply its own back handling.
 */
package com.pelviria.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment
{
    public abstract void onBack();
}
