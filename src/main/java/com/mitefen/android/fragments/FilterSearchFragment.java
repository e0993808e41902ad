/*
 * An empty Fragment subclass that adds no fields or behaviour.
 */
package com.mitefen.android.fragments;

import androidx.fragment.app.Fragment;

public class FilterSearchFragment extends Fragment {
}
