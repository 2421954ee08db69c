/*
 * Full-screen terms screen that loads a bundled HTML page into a WebView and adds a footer where
 * the user accepts four contract sections one at a time. The field selectedSection is shared by
 * the section circles, which set it, and by the accept and decline buttons, which act on it. Each
 * circle's text records whether its section is accepted. Accepting marks the current circle, then
 * finishContract checks whether all four are marked. Only then does it store the GDPR flag, save
 * the tutorial state and open MapActivity. After that, goToFirstUnchecked moves the selection.
 * When started with the "ShowOnly" extra set to true, the footer is hidden, so the page can only
 * be read.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.TutorialModel;
import com.raltalin.gotracker.storage.TutorialRepositoryImpl;

public class ContractActivity extends AppCompatActivity {
    /**
     * Screen name sent to the analytics tracker on every onResume.
     */
    private static final String screenName = "ContractActivity";

    private WebView termsWebView;

    /**
     * Index, from 1 to 4, of the section the accept and decline buttons act on. It starts at 1, so
     * accepting before any circle is tapped marks section 1.
     */
    private int selectedSection = 1;
    /**
     * The four circles hold the acceptance state in their text: a check mark when accepted and an
     * empty string otherwise. finishContract and goToFirstUnchecked read that state back.
     */
    private TextView checkButton1;
    private TextView checkButton2;
    private TextView checkButton3;
    private TextView checkButton4;
    private TextView sectionText;
    private Button acceptButton;
    private Button notAcceptButton;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Application context, used only to build the MapActivity intent.
     */
    private Context context;
    private RelativeLayout footerLayout;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is fetched here so that onResume, which runs after onCreate, can use it
        // without a null check.
        tracker = ((GoTrackerApplication) getApplication()).getTracker();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before the helpers below. bindViews runs first because every
        // later helper dereferences the view fields it fills.
        setContentView(R.layout.activity_contract);

        context = getApplicationContext();

        // Bind views
        bindViews();

        // Setup toolbar
        setupToolbar();

        // Apply typefaces
        applyTypefaces();

        // View listeners are binded here
        setupSectionListeners();

        // Setup the footer
        setupFooterListeners();

        // Load the bundled terms and conditions page
        termsWebView.getSettings().setJavaScriptEnabled(true);
        // The android_res scheme loads the raw resource terms_and_conditions.html from the APK.
        // The page runs with JavaScript enabled, as set on the line above.
        String path = "file:///android_res/raw/terms_and_conditions.html";
        termsWebView.loadUrl(path);

        /* If the activity has been called from main activity, the Footer must be hided. */
        Intent intent = getIntent();

        // With no intent or no extras, the footer stays visible.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                // getBoolean returns false when the key is absent. So only a caller that
                // explicitly passes true, as MainActivity's privacy dialog does, gets the
                // read-only view.
                boolean show = bundle.getBoolean("ShowOnly");
                if (show) {
                    // GONE also removes the footer from layout, so no section can be accepted in
                    // this mode.
                    footerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A screen-view hit is sent on every resume, not just on the first creation.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Setup the four buttons of the contract's sections.
     * Each button selects its section when clicked.
     */
    private void setupSectionListeners() {
        // Each listener stores the section before repainting, because the footer handlers read
        // selectedSection rather than the clicked view.
        checkButton1.setOnClickListener((View view) -> {
            selectedSection = 1;
            selectSection(selectedSection);
        });

        checkButton2.setOnClickListener((View view) -> {
            selectedSection = 2;
            selectSection(selectedSection);
        });

        checkButton3.setOnClickListener((View view) -> {
            selectedSection = 3;
            selectSection(selectedSection);
        });

        checkButton4.setOnClickListener((View view) -> {
            selectedSection = 4;
            selectSection(selectedSection);
        });
    }

    /**
     * This method has the scope of manipulation views while sections are changing.
     *
     * @param num - The current section. Is used to know in which section is the user at the moment.
     */
    private void selectSection(int num) {
        // Highlights the chosen circle and resets the other three. Sections 1 and 2 label the
        // footer buttons accept/not accept, while sections 3 and 4 use agree/not agree. Any value
        // outside 1 to 4 changes nothing.
        switch (num) {
            case 1:
                checkButton1.setBackgroundResource(R.drawable.background_button_circle_selected);
                checkButton2.setBackgroundResource(R.drawable.background_button_circle);
                checkButton3.setBackgroundResource(R.drawable.background_button_circle);
                checkButton4.setBackgroundResource(R.drawable.background_button_circle);

                sectionText.setText(getString(R.string.contract_section_1));
                acceptButton.setText(getString(R.string.contract_accept_button_text));
                notAcceptButton.setText(getString(R.string.contract_not_accept_button_text));

                break;
            case 2:
                checkButton1.setBackgroundResource(R.drawable.background_button_circle);
                checkButton2.setBackgroundResource(R.drawable.background_button_circle_selected);
                checkButton3.setBackgroundResource(R.drawable.background_button_circle);
                checkButton4.setBackgroundResource(R.drawable.background_button_circle);

                sectionText.setText(getString(R.string.contract_section_2));
                acceptButton.setText(getString(R.string.contract_accept_button_text));
                notAcceptButton.setText(getString(R.string.contract_not_accept_button_text));
                break;
            case 3:
                checkButton1.setBackgroundResource(R.drawable.background_button_circle);
                checkButton2.setBackgroundResource(R.drawable.background_button_circle);
                checkButton3.setBackgroundResource(R.drawable.background_button_circle_selected);
                checkButton4.setBackgroundResource(R.drawable.background_button_circle);

                sectionText.setText(getString(R.string.contract_section_3));
                acceptButton.setText(getString(R.string.contract_agree_button_text));
                notAcceptButton.setText(getString(R.string.contract_not_agree_button_text));
                break;
            case 4:
                checkButton1.setBackgroundResource(R.drawable.background_button_circle);
                checkButton2.setBackgroundResource(R.drawable.background_button_circle);
                checkButton3.setBackgroundResource(R.drawable.background_button_circle);
                checkButton4.setBackgroundResource(R.drawable.background_button_circle_selected);

                sectionText.setText(getString(R.string.contract_section_4));
                acceptButton.setText(getString(R.string.contract_agree_button_text));
                notAcceptButton.setText(getString(R.string.contract_not_agree_button_text));
                break;
            default:
                break;
        }
    }

    /**
     * This method is in charge of setting the Footer (Agree/Not Aggree buttons)
     */
    private void setupFooterListeners() {

        // Marks the current section, asks finishContract whether all four are now marked, then
        // moves to the first unmarked section. For example, with 1 and 3 accepted and section 2
        // selected, accepting marks 2. finishContract then finds 4 empty and does nothing, and
        // goToFirstUnchecked selects 4.
        acceptButton.setOnClickListener((View view) -> {
            switch (selectedSection) {
                case 1:
                    // The check mark is drawn with the icon typeface set in applyTypefaces. Any
                    // non-empty text counts as accepted.
                    checkButton1.setText("\u2713");
                    finishContract();
                    goToFirstUnchecked();
                    break;
                case 2:
                    checkButton2.setText("\u2713");
                    finishContract();
                    goToFirstUnchecked();
                    break;
                case 3:
                    checkButton3.setText("\u2713");
                    finishContract();
                    goToFirstUnchecked();
                    break;
                case 4:
                    checkButton4.setText("\u2713");
                    finishContract();
                    goToFirstUnchecked();
                    break;
                default:
                    break;
            }
        });

        // Declining only clears the current circle's mark. The selection does not move, and
        // finishContract will not proceed until that section is accepted again.
        notAcceptButton.setOnClickListener((View view) -> {
            switch (selectedSection) {
                case 1:
                    checkButton1.setText("");
                    break;
                case 2:
                    checkButton2.setText("");
                    break;
                case 3:
                    checkButton3.setText("");
                    break;
                case 4:
                    checkButton4.setText("");
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * @see #setupFooterListeners()
     * <p>
     * This is the method called when the user clicks the Agree button. If all the sections are accepted (the checkButtonX is not empty)
     * this method saves the GDPR update flag in the SharedPreferences and stores the tutorial state.
     * After that, it starts the Map Activity.
     */
    private void finishContract() {
        // Acceptance is read back from the circles' text, because no separate flags exist.
        String check1 = checkButton1.getText().toString();
        String check2 = checkButton2.getText().toString();
        String check3 = checkButton3.getText().toString();
        String check4 = checkButton4.getText().toString();

        // All four circles must be non-empty. If any is empty, the method returns without side
        // effects.
        if (!check1.equals("")
                && !check2.equals("")
                && !check3.equals("")
                && !check4.equals("")) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // This is the same key MainActivity reads to decide whether to show its privacy
            // dialog, so accepting here suppresses that dialog.
            editor.putBoolean("gotracker_gdpr_update", true);
            editor.apply();

            TutorialRepositoryImpl tutorialRepository = new TutorialRepositoryImpl(this);
            TutorialModel tutorialModel = new TutorialModel(1);
            tutorialRepository.saveTutorial(tutorialModel);

            // startActivity is called without finish(), so this screen stays on the back stack
            // beneath MapActivity.
            Intent intent = new Intent(context, MapActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Utility method for moving the index of selectedSection to highlight the correct sections
     */
    private void goToFirstUnchecked() {
        // Checks sections in order 1 to 4 and selects the first empty one. If all four are marked,
        // selectedSection and the highlight stay unchanged.
        if (checkButton1.getText().toString().equals("")) {
            selectedSection = 1;
            selectSection(selectedSection);
        } else if (checkButton2.getText().toString().equals("")) {
            selectedSection = 2;
            selectSection(selectedSection);
        } else if (checkButton3.getText().toString().equals("")) {
            selectedSection = 3;
            selectSection(selectedSection);
        } else if (checkButton4.getText().toString().equals("")) {
            selectedSection = 4;
            selectSection(selectedSection);
        }
    }

    /**
     * Sets the toolbar as the support action bar
     */
    private void setupToolbar() {
        // Requires bindViews to have run first, or toolbar would be null.
        setSupportActionBar(toolbar);

        // The built-in title is turned off. The visible title is toolbarTitle, which gets its own
        // typeface in applyTypefaces.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Setup the custom typefaces (toolbar, text and icons) for contract activity
     */
    private void applyTypefaces() {
        // Each font is loaded from assets on every call. createFromAsset throws a RuntimeException
        // if the named asset is missing.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "DINPro-Regular.otf");
        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "DINPro-Light.otf");
        Typeface typefaceIcon = Typeface.createFromAsset(getAssets(), "go-tracker.ttf");
        Typeface typefaceSection = Typeface.createFromAsset(getAssets(), "DINPro-Regular.otf");

        toolbarTitle.setTypeface(typeface);
        acceptButton.setTypeface(typefaceLight);
        notAcceptButton.setTypeface(typefaceLight);
        sectionText.setTypeface(typefaceSection);

        // The circles use the icon font, which renders the check mark written into them by the
        // accept handler.
        checkButton1.setTypeface(typefaceIcon);
        checkButton2.setTypeface(typefaceIcon);
        checkButton3.setTypeface(typefaceIcon);
        checkButton4.setTypeface(typefaceIcon);
    }

    /**
     * Utility method for binding the views of this activity
     */
    private void bindViews() {
        // Every id must exist in activity_contract. Otherwise findViewById returns null, and the
        // later helpers would throw a NullPointerException.
        toolbar = findViewById(R.id.contract_toolbar);
        toolbarTitle = findViewById(R.id.contract_toolbar_title);
        acceptButton = findViewById(R.id.contract_footer_accept_button);
        notAcceptButton = findViewById(R.id.contract_footer_not_accept_button);
        termsWebView = findViewById(R.id.contract_condizione_completa);

        checkButton1 = findViewById(R.id.contract_footer_check_btn1);
        checkButton2 = findViewById(R.id.contract_footer_check_btn2);
        checkButton3 = findViewById(R.id.contract_footer_check_btn3);
        checkButton4 = findViewById(R.id.contract_footer_check_btn4);
        sectionText = findViewById(R.id.contract_footer_contract_sectoin);
        footerLayout = findViewById(R.id.contract_footer);
    }
}
