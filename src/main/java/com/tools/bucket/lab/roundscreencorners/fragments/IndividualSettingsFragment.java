/*
 * Shows one row per launchable installed app in a vertical RecyclerView, each merged with the
 * settings stored for its package. On every onResume the progress bar appears and a worker thread
 * starts. That thread lists the launchable apps, queries all stored RoundableInfo records, copies
 * matching records onto each app entry, and fills in id, name and icon. The finished list is
 * posted through a Handler, which swaps in a new adapter bound to the interaction listener and
 * hides the progress bar. The host must implement both listener interfaces: onAttach enforces this
 * and onDetach clears them.
 */
package com.tools.bucket.lab.roundscreencorners.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririo.gummybutton.GummyButton;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.adapters.InstalledAppsRecyclerViewAdapter;
import com.tools.bucket.lab.roundscreencorners.listeners.OnAppBarBackButtonPressedListener;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;
import com.tools.bucket.lab.roundscreencorners.utils.AppUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

/**
 * @brief Fragment for the settings management specifically individual roundable settings and behaviours.
 */

public class IndividualSettingsFragment extends Fragment {

    /**
     * Looked up and given its layout manager in onViewCreated, which comes before the first
     * onResume sets an adapter.
     */
    private RecyclerView settingsRecyclerView;
    /**
     * A new adapter replaces this one on every refresh instead of being updated in place.
     */
    private InstalledAppsRecyclerViewAdapter adapter;
    /**
     * Handed to each new adapter along with the list.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Uses the looper of the thread that constructs the fragment; the worker thread posts every
     * view change through it.
     */
    private Handler handler = new Handler();
    /**
     * Each refresh fills a new list on its worker thread; it replaces this one on the main thread
     * and is passed to the new adapter.
     */
    private List<RoundableInfo> roundableInfos = new ArrayList<>();
    /**
     * Made visible at the start of each refresh and hidden by the posted success or error
     * runnable.
     */
    private View progressbar;
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_individual_settings, container, false);

        View appBarView = fragmentView.findViewById(R.id.app_bar);
        GummyButton appBarBackButton = appBarView.findViewById(R.id.app_bar_back_button);
        appBarBackButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
            }
        });
        TextView textView = appBarView.findViewById(R.id.app_bar_title);
        textView.setText(R.string.fragment_individual_settings_title);

        // Kept in a field because refreshRecyclerView toggles it from callbacks that run long
        // after this method returns.
        progressbar = fragmentView.findViewById(R.id.progress_bar);

        return fragmentView;
    }

    /**
     * Sets up the recyclerView once the view has been created.
     * @param view The view returned by onCreateView.
     * @param savedInstanceState The previously saved state of the fragment, if any.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs here because initRecyclerView finds the list through getView(), which is only
        // set once onCreateView has returned.
        initRecyclerView();
    }

    /**
     * Executed when a fragment is going to be attached to a class.
     * @param context The context the fragment is attached to.
     * @throws RuntimeException if the context does not implement the required listeners.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required, and the first failed check throws, so a host missing
        // either one cannot attach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof OnAppBarBackButtonPressedListener) {
            onAppBarBackButtonPressedListener = (OnAppBarBackButtonPressedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAppBarBackButtonPressedListener");
        }
    }

    /**
     * Executed when a fragment is going to be detached; clears the listener references.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        onAppBarBackButtonPressedListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs on every resume, so the list is rebuilt from the package list and the
        // database each time the screen comes back.
        refreshRecyclerView();
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    /**
     * Inits the recyclerView with a vertical linear layout manager.
     */
    private void initRecyclerView() {
        // getView() is non-null here only because this method is called from onViewCreated.
        settingsRecyclerView = getView().findViewById(R.id.recycler_view_installed_apps);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        settingsRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Reloads the launchable apps merged with their stored settings on a background thread and refreshes the recyclerView.
     */
    private void refreshRecyclerView() {
        progressbar.setVisibility(View.VISIBLE);
        // Only the worker thread fills this list, and refreshRunnable reads it only after the
        // post, so the displayed field is never swapped in half-filled.
        final List<RoundableInfo> refreshedRoundableInfos = new ArrayList<>();

        // Runs on the handler's thread. Until it does, the previous list and adapter stay on
        // screen.
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                roundableInfos = refreshedRoundableInfos;
                // A fresh adapter is built each time with the current list and listener.
                adapter = new InstalledAppsRecyclerViewAdapter(roundableInfos, mListener);
                settingsRecyclerView.setAdapter(adapter);

                progressbar.setVisibility(View.GONE);
            }
        };

        Thread refreshThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Each launchable app starts as a bare entry that holds only its package name.
                    List<ApplicationInfo> launchableApps =  AppUtils.getAppsWithLaunchIntent(getContext());
                    final PackageManager packageManager = getContext().getPackageManager();
                    for (ApplicationInfo appInfo : launchableApps) {
                        RoundableInfo currentRoundableInfo = new RoundableInfo();
                        currentRoundableInfo.identifier = appInfo.packageName;
                        refreshedRoundableInfos.add(currentRoundableInfo);
                    }
                    // The result of this query is merged into the bare entries built above before
                    // anything is posted.
                    DatabaseRepository.getInstance(getContext())
                            .getAll(RoundableInfo.class)
                            .subscribe(new SingleObserver<List<RoundableInfo>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(List<RoundableInfo> objects) {
                                    // Nested scan: each app entry is compared with every stored
                                    // record, and copy() receives the one whose identifier
                                    // matches. For example, apps [A, B] with stored [B] leave A as
                                    // a new RoundableInfo, while B gets B's stored record copied
                                    // in.
                                    for (RoundableInfo roundableInfo : refreshedRoundableInfos) {
                                        for (RoundableInfo innerRoundableInfo : objects) {
                                            if (roundableInfo.identifier.equals(innerRoundableInfo.identifier)) {
                                                roundableInfo.copy(innerRoundableInfo);
                                            }
                                        }
                                        // The id comes from hashCode() after the merge, widened
                                        // from int to long.
                                        roundableInfo._id = (long) roundableInfo.hashCode();
                                        roundableInfo.name = AppUtils.getAppNameFromPackage(getContext(), roundableInfo.identifier);
                                        // Icon lookup failures are caught per app, so one failing
                                        // package does not stop the loop; that entry gets no icon
                                        // here.
                                        try {
                                            roundableInfo.iconDrawable = packageManager.getApplicationIcon(roundableInfo.identifier);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // Posted only after every entry has its merged values, id,
                                    // name and icon.
                                    handler.post(refreshRunnable);
                                }

                                // refreshRunnable is not posted on error, so the list is left as it
                                // was; only the progress bar is hidden.
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressbar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                } catch (Exception ex) {
                    // Nothing is posted from this path, so neither the success runnable nor the
                    // error runnable runs.
                    ex.printStackTrace();
                }
            }
        };
        // start() returns at once; the list is replaced later through the handler.
        refreshThread.start();
    }

    /**
     * Implemented by the host activity and passed to each adapter. It reports an app selected by
     * package name and a change to a roundable status.
     */
    public interface OnFragmentInteractionListener {
        void onSelectedApp(String packageName);
        void onModifiedRoundableStatus();
    }
}
