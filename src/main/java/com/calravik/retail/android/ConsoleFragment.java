package com.calravik.retail.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravik.retail.android.internal.core.ComponentRegistry;

/**
 * Fragment that holds a webview containing the Plot console
 *
 * <p>If you need to display the Plot console in a Fragment in your app, you can use this Fragment.</p>
 *
 * <p>To use the fragment, create a new instance through newInstance() and return that from
 * your PagerAdapter, or similar.</p>
 */
public final class ConsoleFragment extends Fragment {

    /**
     * Creates a new ConsoleFragment instance.
     *
     * <p>To use the fragment, do something like:</p>
     * <pre>{@code
     *     ConsoleFragment fragment = ConsoleFragment.newInstance();
     *     getSupportFragmentManager().beginTransaction()
     *       .add(R.id.certain_container, fragment)
     *       .commit();
     * }</pre>
     *
     * @return Fragment
     */
    public static ConsoleFragment newInstance() {
        return new ConsoleFragment();
    }

    /**
     * @suppress
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Delegates to the shared builder so both fragment classes produce the same console view.
        return NativeFragment.createView(inflater, container, this.getActivity());
    }

    public static final class NativeFragment extends Fragment {

        public static final int NO_FLAGS = 0;

        /**
         * @suppress
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            return createView(inflater, container, this.getActivity());
        }

        /**
         * @suppress
         */
        public static View createView(final LayoutInflater inflater,
                                      final ViewGroup container,
                                      final FragmentActivity activity) {
            View view = inflater.inflate(R.layout.plot_console_fragment, container, false);

            WebView webView = (WebView) view.findViewById(R.id.plot_console_web_view);
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

            registerRefreshListener(webView, activity, swipeRefreshLayout);

            // The spinner shows from the start and stays until ConsoleLoadCallback reports that
            // loading finished.
            swipeRefreshLayout.setRefreshing(true);

            // Loading starts before the web clients are set; the callback is given the WebView and
            // uses it when the console data arrives.
            ComponentRegistry.get(activity).console().load(new ConsoleLoadCallback(webView, activity, swipeRefreshLayout));
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            return view;
        }

        /**
         * New instance of the Fragment
         *
         * @return NativeFragment
         */
        public static NativeFragment newInstance() {
            return new NativeFragment();
        }

        public static void registerRefreshListener(final WebView webView, final Activity activity, final SwipeRefreshLayout swipeRefreshLayout) {
            // Pull to refresh reloads the console through the same callback type as the first
            // load, so the refresh indicator is handled the same way.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    int flags = NativeFragment.NO_FLAGS;
                    ComponentRegistry.get(activity).console().load(new ConsoleLoadCallback(webView, activity, swipeRefreshLayout));
                }
            });
        }

    }
}
