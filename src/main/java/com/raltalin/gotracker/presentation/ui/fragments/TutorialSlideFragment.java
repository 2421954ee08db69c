/*
 * Shows one tutorial slide chosen by its position argument. newInstance stores the position in the
 * fragment's arguments, and onCreateView reads it back and binds the background color, image and
 * text for that slide.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.gotracker.R;
import com.squareup.picasso.Picasso;

public class TutorialSlideFragment extends Fragment {

    public TutorialSlideFragment() {
    }

    /**
     * Keeping the position in the arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static TutorialSlideFragment newInstance(int position) {
        TutorialSlideFragment fragment = new TutorialSlideFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_screen_slide_page, container, false);
        bindSlide(getArguments().getInt("position"), rootView);
        return rootView;
    }

    private void bindSlide(int position, ViewGroup rootView) {
        RelativeLayout relativeLayout = rootView.findViewById(R.id.tutorial_background);
        ImageView imageView = rootView.findViewById(R.id.tutotial_slide_image_view);
        TextView textView = rootView.findViewById(R.id.tutotial_slide_text);

        int color;
        // Image and text default to slide 4, so case 4 only sets its color, and any unlisted
        // position shows slide 4's content on white. Example: position 2 gives the green
        // background with slide 2's image and text, while position 7 gives white with slide 4's.
        int image = R.drawable.tutorial_slide_4;
        int text = R.string.tutorial_slide_4;

        switch (position) {
            case 0:
                color = R.color.beige;
                image = R.drawable.tutorial_slide_0;
                text = R.string.tutorial_slide_0;
                break;
            case 1:
                color = R.color.tutorial_blue;
                image = R.drawable.tutorial_slide_1;
                text = R.string.tutorial_slide_1;
                break;
            case 2:
                color = R.color.tutorial_green;
                image = R.drawable.tutorial_slide_2;
                text = R.string.tutorial_slide_2;
                break;
            case 3:
                color = R.color.red;
                image = R.drawable.tutorial_slide_3;
                text = R.string.tutorial_slide_3;
                break;
            case 4:
                color = R.color.yellow;
                break;
            default:
                color = R.color.white;
                break;
        }

        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
        textView.setText(getResources().getString(text));

        // fit waits until the image view has its size, then centerInside scales the drawable to
        // fit within it while keeping its proportions.
        Picasso.with(getContext()).load(image).fit().centerInside().into(imageView);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        textView.setTypeface(typeface);
    }
}
