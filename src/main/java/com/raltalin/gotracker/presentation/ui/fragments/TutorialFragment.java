/*
 * Hosts the tutorial, with five slides from TutorialSlideFragment wrapped for endless scrolling in
 * an InfiniteViewPager and back and forward buttons that move it by one page. currentPage is a
 * counter kept alongside the pager. Swipes update it in onPageSelected, while the buttons change
 * it directly before calling setCurrentItem, and userNavigated keeps the two paths from both
 * counting the same move. The start button runs the tutorial interactor, whose onTutorialLoaded
 * callback opens either the contract screen or the map.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.antonyt.infiniteviewpager.MinFragmentPagerAdapter;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.executor.impl.ThreadExecutor;
import com.raltalin.gotracker.domain.interactors.TutorialInteractor;
import com.raltalin.gotracker.domain.interactors.impl.TutorialInteractorImpl;
import com.raltalin.gotracker.domain.model.TutorialModel;
import com.raltalin.gotracker.presentation.ui.activities.ContractActivity;
import com.raltalin.gotracker.presentation.ui.activities.MapActivity;
import com.raltalin.gotracker.presentation.ui.utils.Util;
import com.raltalin.gotracker.storage.TutorialRepositoryImpl;
import com.raltalin.gotracker.threading.MainThreadImpl;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TutorialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TutorialFragment extends Fragment implements View.OnClickListener, TutorialInteractor.Callback {

    private static final String TAG = "TutorialFragment";

    private InfiniteViewPager pager;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private InfinitePagerAdapter infinitePagerAdapter;

    /**
     * lastPosition is the pager position last reported by onPageSelected, and currentPage is the
     * item index the buttons pass to setCurrentItem.
     */
    private int lastPosition;
    private int currentPage;
    /**
     * Set by a button click and cleared by the next onPageScrolled. While it is set,
     * onPageSelected leaves currentPage alone.
     */
    private boolean userNavigated;

    public TutorialFragment() {
        // Required empty public constructor
    }

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        Util.applyLayoutDirection(view);

        pager = view.findViewById(R.id.tutorial_pager);

        // Five fixed slides, each created from its position. MinFragmentPagerAdapter and
        // InfinitePagerAdapter then wrap this adapter for the endless pager.
        fragmentPagerAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialSlideFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return 5;
            }
        };

        MinFragmentPagerAdapter minFragmentPagerAdapter = new MinFragmentPagerAdapter(getActivity().getSupportFragmentManager());
        minFragmentPagerAdapter.setAdapter(fragmentPagerAdapter);

        // Both counters start at 0 each time the view is built.
        currentPage = 0;
        lastPosition = 0;

        infinitePagerAdapter = new InfinitePagerAdapter(minFragmentPagerAdapter);

        pager.setAdapter(infinitePagerAdapter);
        // Keeps one neighbouring page on each side in memory.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                userNavigated = false;
            }

            @Override
            public void onPageSelected(int position) {

                // Swipe example: from lastPosition 0, a swipe to position 1 gives currentPage 1,
                // since 0 < 1. A swipe back to 0 then decrements it, since lastPosition 1 > 0.
                if (!userNavigated) {
                    if (lastPosition > position)
                        currentPage--;
                    else if (currentPage < position) {
                        currentPage++;
                    }
                }

                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Toolbar toolbar = view.findViewById(R.id.tutorial_toolbar);
        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        TextView titleView = toolbar.findViewById(R.id.tutorial_toolbar_title);
        titleView.setTypeface(medium);

        TextView startUsingButton = view.findViewById(R.id.tutotial_button_start_using);
        startUsingButton.setTypeface(medium);
        startUsingButton.setOnClickListener(this);

        ImageButton slideBackButton = view.findViewById(R.id.tutotial_slide_back);
        ImageButton slideForwardButton = view.findViewById(R.id.tutotial_slide_forward);

        slideBackButton.setOnClickListener(this);
        slideForwardButton.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        // Set before any branch, so a page selection reported before the next scroll callback
        // leaves currentPage as the button set it.
        userNavigated = true;

        switch (v.getId()) {
            case R.id.tutotial_button_start_using:

                // The interactor reports back to this fragment through onTutorialLoaded or
                // onError.
                TutorialInteractorImpl tutorialInteractor = new TutorialInteractorImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this, new TutorialRepositoryImpl(getContext()));
                tutorialInteractor.start();
                break;
            case R.id.tutotial_slide_back:
                // The counter changes before the call, so the pager moves to the new value.
                pager.setCurrentItem(--currentPage, true);
                break;
            case R.id.tutotial_slide_forward:
                pager.setCurrentItem(++currentPage, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTutorialLoaded(TutorialModel tutorial) {
        int step = tutorial.getStep();
        Timber.d("onTutorialDataReceived mVersionContractAccepted = %d", step);
        // A step of 0 opens ContractActivity, and any other value opens MapActivity.
        if (step == 0) {
            startActivity(new Intent(getActivity(), ContractActivity.class));
        } else {
            startActivity(new Intent(getActivity(), MapActivity.class));
        }
    }

    /**
     * Errors are ignored, so a failed load starts no activity.
     */
    @Override
    public void onError(String error) {}
}
