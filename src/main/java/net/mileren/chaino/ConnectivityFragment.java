/*
 * Shows a connectivity overlay in one of three states (offline with a retry button, loading, or
 * connected content) and reports network changes to listeners the host sets. A receiver registered
 * while the fragment is resumed keeps the last known state and calls onlineListener or
 * offlineListener only when that state changes. checkConnection posts a delayed re-check on the
 * shared handler, which the show, hide, pause and online paths clear. initHandler and the view
 * fields must be set before these methods run, since none checks them for null.
 */
package net.mileren.chaino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.mileren.chaino.util.NetworkUtils;
import net.mileren.chaino.util.ResultCallback;

import timber.log.Timber;

public class ConnectivityFragment extends Fragment {
    TextView contentView;

    TextView loadingView;

    Button retryButton;

    FrameLayout container;

    Handler handler;
    ResultCallback offlineListener;
    ResultCallback onlineListener;
    ResultCallback retryListener;

    /**
     * Handler() binds to the calling thread's Looper; hideLayout, showLayout, checkConnection,
     * onPause and the receiver's online branch all dereference this field.
     */
    void initHandler() {
        handler = new Handler();
    }

    void hideLayout() {
        if (container == null) {
            return;
        }

        container.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the loading state at once and calls retryListener right away only when already
     * connected. After 2000 ms it shows connected or offline from a fresh check. Tapping retry
     * while still offline, for example, skips the listener and returns to the offline state two
     * seconds later.
     */
    void checkConnection() {
        showLoadingState();

        if (retryListener != null && NetworkUtils.isConnected(getActivity())) {
            retryListener.onResult(null);
        }

        // This pending check is cancelled by hideLayout, showLayout, an online broadcast and onPause.
        // Any of these stops it from overwriting the state that was just shown.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (NetworkUtils.isConnected(getActivity())) {
                    showConnectedState();
                } else {
                    showOfflineState();
                }
            }
        }, 2000);
    }

    /**
     * Also cancels any pending check when container is null, though nothing is shown then.
     */
    void showLayout() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            showOfflineState();
        }

        handler.removeCallbacksAndMessages(null);
    }

    private void showOfflineState() {
        retryButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        retryButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    private void showConnectedState() {
        retryButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setOfflineListener(ResultCallback offlineListener) {
        this.offlineListener = offlineListener;
    }

    public void setOnlineListener(ResultCallback onlineListener) {
        this.onlineListener = onlineListener;
    }

    public void setRetryListener(ResultCallback retryListener) {
        this.retryListener = retryListener;
    }

    // network change listener
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        // Starts as true, so a first broadcast that finds the network up is ignored and the first
        // offline one fires offlineListener.
        private boolean connected = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtils.isConnected(getActivity());

            // Repeated broadcasts with an unchanged state stop here.
            if (this.connected == connected) {
                return;
            }
            this.connected = connected;

            if (connected) {
                Timber.d("cycle: online");
                if (onlineListener != null)
                    onlineListener.onResult(null);
                handler.removeCallbacksAndMessages(null);
                showConnectedState();
            } else {
                // The offline branch changes no views; the overlay appears only if offlineListener
                // shows it.
                Timber.d("cycle: offline");
                if (offlineListener != null)
                    offlineListener.onResult(null);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause. These two calls must stay paired,
        // or unregistering fails or the receiver leaks.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(connectivityReceiver);
        handler.removeCallbacksAndMessages(null);
    }
}
