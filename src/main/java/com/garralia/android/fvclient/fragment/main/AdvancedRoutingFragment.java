/*
 * Declares a fragment with no members; everything comes from BaseFragment.
 */
package com.garralia.android.fvclient.fragment.main;

import unnamed.BaseFragment;

public class AdvancedRoutingFragment extends BaseFragment {}
