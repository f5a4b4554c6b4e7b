/*
 * Shows a confirm/cancel screen for a manual sync and tells a host-set Listener which button was
 * tapped. Taps on the okay and cancel views go through onClick. With no listener set, a tap does
 * nothing except the debug log on cancel.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;

public class ManualSyncFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ManualSyncFragment.class.getSimpleName();

    public static ManualSyncFragment newInstance() {
        return new ManualSyncFragment();
    }

    public interface Listener {

        void onConfirmSync();

        void onCancelSync();
    }

    private Listener mListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.okay:
            if (mListener != null) {
                mListener.onConfirmSync();
            }
            break;
        case R.id.cancel:
            Log.d(TAG, "cancel");
            if (mListener != null) {
                mListener.onCancelSync();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the fragment, and so its listener field, across
        // configuration changes. This call runs each time the view is created.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_manual_sync, container, false);

        view.findViewById(R.id.okay).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        return view;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
