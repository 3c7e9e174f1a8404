/*
 * Inflates fragment_home as the view of a fragment that has no state or logic of its own.
 */
package gr.welrelin.evotion.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.welrelin.evotion.R;

/**
 * The home content that MainActivity shows in its main container.
 */
public final class HomeFragment extends Fragment {

    /**
     * The simple class name, usable as the tag under which a fragment manager finds this fragment.
     */
    public static final String TAG = HomeFragment.class.getSimpleName();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
}
