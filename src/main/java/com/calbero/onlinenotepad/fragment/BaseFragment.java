package com.calbero.onlinenotepad.fragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens in the list and view/edit panes.
 */
public class BaseFragment extends Fragment {

    protected void showToast(int resId) {
        Toast.makeText(requireContext(), getString(resId), Toast.LENGTH_SHORT).show();
    }
}
