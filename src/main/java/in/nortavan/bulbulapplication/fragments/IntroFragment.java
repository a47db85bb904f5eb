/*
 * Shows one intro page: the description text and icon resource given to newInstance are stored as
 * arguments and bound to the inflated intro_item views once the host activity is created.
 */
package in.nortavan.bulbulapplication.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;

public class IntroFragment extends Fragment {

    public IntroFragment() {
    }

    /**
     * The values are kept in the argument bundle and not in fields, so they come back when the
     * system recreates the fragment.
     */
    public static Fragment newInstance(String desc, int icon) {
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putInt("icon", icon);
        Fragment fragment = new IntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_item, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView returns the inflated layout here.
        ImageView icon = (ImageView)getView().findViewById(R.id.icon);
        TextView desc = (TextView)getView().findViewById(R.id.desc);

        icon.setImageResource(getArguments().getInt("icon"));
        desc.setText(getArguments().getString("desc"));
    }

}
