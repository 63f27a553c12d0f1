package com.kc.contact;

import android.support.v4.app.Fragment;

/**
 * Base of the contacts tabs.
 */
public class BaseFragment extends Fragment {
}
