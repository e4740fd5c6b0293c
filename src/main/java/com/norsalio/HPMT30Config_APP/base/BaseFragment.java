/*
 * Base fragment that gives subclasses a public view field; its onCreate only delegates to the
 * superclass.
 */
package com.norsalio.HPMT30Config_APP.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
