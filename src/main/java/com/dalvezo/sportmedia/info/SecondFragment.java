/*
 * Second pager page: it inflates the info_second layout and adds no behaviour. getInstance returns
 * one lazily created shared instance.
 */
package com.dalvezo.sportmedia.info;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvezo.sportmedia.R;

public class SecondFragment extends Fragment {
    // Field
    private static SecondFragment mSecondFragment = null;

    public static SecondFragment getInstance() {
        if (mSecondFragment == null)
            mSecondFragment = new SecondFragment();
        return mSecondFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.info_second, container, false);
    }
}
