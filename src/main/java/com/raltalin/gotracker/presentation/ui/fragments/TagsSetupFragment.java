/*
 * Drives the screen where the user picks a Bluetooth LE tag to set up. On each resume it gets the
 * shared BluetoothHelper, builds the list adapter and starts a scan. Each scan result whose MAC
 * isn't among the paired tags from the Realm-backed interactor is added to the list. Tapping a row
 * either opens function setup for an already paired tag or connects to the new one, retrying
 * failed connections a few times. After the connect callback, the first notification from the tag
 * marks it selected and opens the next setup screen. Two timers raise warning dialogs, one when no
 * tag is found and one on a press timeout, and the OK button of every dialog restarts the whole
 * flow through rescan.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.ui.activities.TagFunctionSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagSetupActivity;
import com.raltalin.gotracker.presentation.ui.adapters.TagsSetupAdapter;
import com.raltalin.gotracker.presentation.ui.tools.bluetooth.BluetoothHelper;
import com.raltalin.gotracker.presentation.ui.utils.BluetoothEnableRequest;
import com.raltalin.gotracker.presentation.ui.utils.LocationPermisionRequest;
import com.raltalin.gotracker.presentation.ui.utils.LocationServicesEnableRequest;
import com.raltalin.gotracker.presentation.ui.utils.PermissionUtils;

import io.realm.Realm;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class TagsSetupFragment extends Fragment {

    private static final String TAG = "TagsSetupFragment";
    private TagSetupInteractor tagInteractor;
    private LocationInteractor locationInteractor;
    /**
     * Opened in onStart and closed in onStop, and both interactors receive it in onStart. So
     * isTagKnown and any other interactor call only work between those two callbacks.
     */
    private Realm realm;
    /**
     * MAC of the unpaired tag the user tapped. connectToBleDevice reads it on every attempt,
     * including the retries started by onConnectionError.
     */
    private String tagMac;

    @BindView(R.id.tags_setup_title)
    protected TextView mTitle;
    @BindView(R.id.tags_setup_title2)
    protected TextView mTitle2;
    @BindView(R.id.tags_setup_hint_container)
    protected RelativeLayout mHintRelativeLayout;
    @BindView(R.id.tags_setup_hint_text)
    protected TextView mHintText;
    @BindView(R.id.tags_setup_tag_icon)
    protected ImageView mSetupTagIcon;

    // ADAPTER
    private RecyclerView recyclerView;
    private TagsSetupAdapter adapter;

    // BLUETOOTH
    private BluetoothHelper bluetoothHelper;
    /**
     * Set once a tag is taken forward to a setup screen. It stops onNotificationReceived from
     * opening a second screen and makes stopScanning keep the helper's subscriptions.
     * setUpScanning clears it again.
     */
    private boolean tagSelected;

    // TIMERS
    private Timer connectTimer;
    /**
     * Both timers are rebuilt each time they start, because a cancelled java.util.Timer can't
     * schedule again. scanTimer warns when no tag is found, and connectTimer warns when the
     * connected tag sends nothing in time.
     */
    private Timer scanTimer;

    // OTHERS
    private boolean locationPermissionDenied = false;
    private boolean coarseLocationDenied = false;
    /**
     * Counts consecutive connection errors. setUpTagClickListener resets it, and so does one of
     * the connection callbacks; see onConnectionError for the limit.
     */
    private int failedConnections = 0;

    public TagsSetupFragment() {
        // Required empty public constructor
    }

    public static TagsSetupFragment newInstance() {
        TagsSetupFragment fragment = new TagsSetupFragment();
        return fragment;
    }

    /**
     * Cancels both timers, then hands over to the activity's back handling.
     */
    @OnClick(R.id.tags_setup_back_button)
    protected void backPressed() {
        cancelTimers();
        getActivity().onBackPressed();
    }

    /**
     * The interactors live as long as the fragment, but only get a Realm in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagInteractor = new TagSetupInteractorImpl();
        locationInteractor = new LocationInteractorImpl();
    }

    /**
     * Binds the annotated views, applies the medium font to the three text views and gives the
     * list a vertical linear layout. The adapter itself is attached later, by setUpAdapter on each
     * resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_tags_setup, container, false);
        ButterKnife.bind(this, rootView);

        // Set Font
        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        mTitle.setTypeface(medium);
        mTitle2.setTypeface(medium);
        mHintText.setTypeface(medium);

        // Setup recycler view
        recyclerView = rootView.findViewById(R.id.tags_setup_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }


    /**
     * Drops the helper reference, which stopScanning also clears on pause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bluetoothHelper = null;
    }

    /**
     * Request codes 1 and 2 are handled alike. RESULT_OK restarts scanning if resumed; any other
     * result leaves it stopped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startScanning();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                startScanning();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh default Realm on every start, matched by the close in onStop.
        realm = Realm.getDefaultInstance();
        tagInteractor.setRealm(realm);
        locationInteractor.setRealm(realm);
    }

    @Override
    public void onStop() {
        super.onStop();
        realm.close();
    }

    /**
     * Every resume rebuilds the scanning state, because onPause tears it down through
     * stopScanning.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Start scanning.
        setUpScanning();
    }

    /**
     * Order matters here. The adapter must exist before scanning, because addScanResult writes
     * into it as soon as results arrive. The helper must be set before startScanning, which
     * otherwise returns without scanning.
     */
    private void setUpScanning() {
        // A new selection may start; the last one counted for the pause before this.
        tagSelected = false;

        // Setup adapter.
        setUpAdapter();

        // Get bluetooth helper.
        bluetoothHelper = BluetoothHelper.getInstance(getActivity().getApplicationContext(), "TagScanner");

        // Start scanning.
        startScanning();
    }

    /**
     * Stops the scan, empties the list and cancels both timers while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopScanning();
        Timber.d("onPause mTimer.cancel();");
    }

    /**
     * When no tag was selected, the helper's notification and other subscriptions are cleared too;
     * when one was, they are left in place. Nulling the helper makes startScanning do nothing
     * until setUpScanning fetches it again. Nulling the adapter makes the next setUpAdapter create
     * and attach a new one.
     */
    private void stopScanning() {
        if (bluetoothHelper != null) {
            bluetoothHelper.stopScanning();

            if (!tagSelected) {
                bluetoothHelper.clearNotificationSubscription();
                bluetoothHelper.resetSubscriptions();
            }


            bluetoothHelper = null;
        }

        mHintRelativeLayout.setVisibility(View.INVISIBLE);
        clearAdapter();
        adapter = null;
        cancelTimers();
    }

    /**
     * Codes 101 and 102 cover fine and coarse location. A grant retries the scan, and a denial
     * only records a flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 101) {
            if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                startScanning();
            } else {
                // Display the missing permission error dialog when the fragments resume.
                locationPermissionDenied = true;
            }
        } else if(requestCode == 102) {
            if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                startScanning();
            } else {
                // Display the missing permission error dialog when the fragments resume.
                coarseLocationDenied = true;
            }
        }
    }

    /**
     * Sets up adapter click interface.
     */
    private void setUpTagClickListener() {
        // Each new adapter starts with a fresh retry count.
        failedConnections = 0;
        // The row's holder is stored as the view's tag, and selectTag returns the scan result it
        // shows.
        adapter.setItemClickListener(v -> {

            // Get scan result.
            TagsSetupAdapter.TagHolder tagHolder = (TagsSetupAdapter.TagHolder) v.getTag();
            RxBleScanResult scanResult = tagHolder.selectTag();

            // Stop Scanning.
            bluetoothHelper.stopScanning();

            // The tapped MAC goes to a static setting on the helper class before either branch, so
            // it is set whether the tag is known or new.
            BluetoothHelper.setPendingRemoval(scanResult.getBleDevice().getMacAddress());

            // Open tag function setup activity if tag is previously known.
            if (isTagKnown(scanResult)) {
                // Marking the tag selected keeps its helper subscriptions when onPause runs
                // stopScanning as the new activity covers this one.
                tagSelected = true;
                openTagFunctionSetup(scanResult.getBleDevice().getMacAddress());
                return;
            }

            // Select tag and reload adapter.
            adapter.selectSingle(scanResult);
            adapter.notifyDataSetChanged();
            // Cache tag mac.
            tagMac = scanResult.getBleDevice().getMacAddress();

            // Connect to the tag shortly after.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Posted to the main looper with a 100 ms delay rather than called inline, so the
                // click handling and the list refresh above finish before the connection starts.
                connectToBleDevice();
            }, 100);

        });
    }

    /**
     * Opens setup activity.
     */
    private void openTagFunctionSetup(String tagMac) {
        // Open activity
        Intent intent = new Intent(getActivity(), TagFunctionSetupActivity.class);
        // Same extra key that openTagSetupActivity uses for the MAC.
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", tagMac);
        startActivity(intent);
    }

    /**
     * Sets up recycler view adapter.
     */
    private void setUpAdapter() {
        // A null adapter means the first resume or a resume after stopScanning, so a new one is
        // created and attached. Otherwise the existing one is refreshed. Either way the click
        // listener is set again.
        if (adapter == null) {
            adapter = new TagsSetupAdapter(getContext());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        setUpTagClickListener();
    }

    private void startScanning() {
        // An answer to a request arrives paused, before onResume sets the helper up and scans.
        if (bluetoothHelper == null) {
            return;
        }
        // Timer that alerts when no tags were found.
        scanTimer = new Timer();
        Timber.d("startScanning mTimer = new Timer();");
        // Fires once after 60 000 ms (60 s) unless addScanResult, onScanError, cancelTimers or
        // stopScanning cancels it first. The TimerTask runs on the timer's own thread, so the
        // dialog is posted to the UI thread, and it is skipped once the fragment has no activity.
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showWarningDialog(getString(R.string.warning_please_turn_on_tags), (dialog, which) -> {
                            rescan();
                        });
                    });
                }
            }
        }, 60000);

        // Any scan already running is stopped first, since this method is reached from
        // setUpScanning and also from every permission, Bluetooth and location callback.
        bluetoothHelper.stopScanning();
        bluetoothHelper.startScanning(scanResult -> {
            addScanResult(scanResult);
        }, throwable -> {
            onScanError(throwable);
        });
    }

    /**
     * The first result cancels the no-tags warning, and cancelling again on later results has no
     * effect. Paired tags are left out of the list, so only new tags can be picked here.
     */
    private void addScanResult(RxBleScanResult scanResult) {
        Timber.d("addScanResult mTimer.cancel();");
        // Stop scan timer.
        scanTimer.cancel();
        Timber.v("addScanResult " + scanResult.getBleDevice().getName());

        if (!isTagKnown(scanResult)) {
            adapter.addResult(scanResult, false);
        }
    }

    /**
     * Reads the paired list from the interactor on every call and compares each tag's id with the
     * scan's MAC address. Example: with paired ids {X, Y}, a result from Y returns true, and a
     * null list returns false.
     */
    private boolean isTagKnown(RxBleScanResult scanResult) {
        List<TagModel> pairedTags = tagInteractor.getPaired();
        if(pairedTags != null)
        for(int i = 0; i < pairedTags.size(); i++) {
            if(pairedTags.get(i).getId().equals(scanResult.getBleDevice().getMacAddress())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Known scan failures go to handleScanException, which may start a request flow that retries
     * the scan. Any other error only stops the no-tags timer.
     */
    private void onScanError(Throwable throwable) {
        if (throwable instanceof BleScanException) {
            handleScanException((BleScanException) throwable);
        } else {
            scanTimer.cancel();
        }
    }

    /**
     * Sets up connection to tag.
     */
    private void connectToBleDevice() {
            // Of the two error callbacks, the first is ignored and the second goes to
            // onConnectionError, which may call this method again. The byte callback feeds
            // onNotificationReceived, and the last callback goes to onBleDeviceConnected. Both
            // timers are cancelled right after connect is called.
            bluetoothHelper.connect(tagMac,false, () -> {
                onConnected();
            }, throwable -> {
                ignoreConnectionError(throwable);
            }, () -> {

            }, () -> {
                resetFailedConnections();
            }, throwable -> {
                onConnectionError(throwable);
            }, bytes -> {
                onNotificationReceived(bytes);
            }, () -> {
                onBleDeviceConnected();
            });

        // Stop running timers.
        cancelTimers();
        Timber.d("connectToBleDevice mTimer.cancel();");
    }

    /**
     * The counter is checked before it is increased. Errors at counts 0, 1 and 2 reconnect, and
     * the fourth error in a row, at count 3, shows the warning whose OK rescans. The reset
     * callback from the helper sets the count back to 0.
     */
    private void onConnectionError(Throwable throwable) {
        Timber.d("mFailedConnectionsCounter = " + failedConnections);
        if (failedConnections > 2) {
            showWarningDialog(getString(R.string.warning_connection_failed), (dialog, which) -> rescan());
        } else {
            connectToBleDevice();
        }

        failedConnections++;
    }

    private void ignoreConnectionError(Throwable throwable) {

    }

    private void onConnected() {

    }

    private void resetFailedConnections() {
        failedConnections = 0;
    }

    /**
     * Takes the tag from the first visible row of the list, which is assumed to hold the selected
     * tag. Only the first notification after the selection opens a setup screen.
     */
    private void onNotificationReceived(byte[] bytes) {
        Timber.d("onNotificationReceived mTimer.cancel();");
        // Stop running timers.
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        // The press timeout is cancelled before this check, so even a notification that arrives
        // after selection stops the timeout dialog.
        if (tagSelected) {
            return;
        }
        // Get notified tag holder.
        TagsSetupAdapter.TagHolder tagHolder = (TagsSetupAdapter.TagHolder) recyclerView.getChildAt(0).getTag();

        // Update tag holder.
        tagHolder.setPaired(true);
        tagHolder.setLoading(false);
        // From here on, later notifications return at the check above, and stopScanning keeps the
        // helper's subscriptions.
        tagSelected = true;

        // Get tag mac.
        String tagMac = tagHolder.getScanResult().getBleDevice().getMacAddress();

        // Parking-only tags open the tag setup directly.
        String tagName = tagHolder.getScanResult().getBleDevice().getName() == null ? "" : tagHolder.getScanResult().getBleDevice().getName().trim();
        // A null device name is treated as blank, so it matches neither name and goes to
        // openTagFunctionSetup.
        if ((tagName.equals("SBSCARHLDR") || tagName.equals("iPark"))) {
            openTagSetupActivity(tagHolder.getScanResult().getBleDevice().getMacAddress(), true);
        } else {
            openTagFunctionSetup(tagMac);
        }
    }

    /**
     * Opens setup activity.
     */
    private void openTagSetupActivity(String tagMac, boolean parkingOnly) {
        // Open activity
        Intent intent = new Intent(getActivity(), TagSetupActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", tagMac);
        // The function is always PARKING here. The parkingOnly flag is passed through as given,
        // and onNotificationReceived, the only caller, passes true.
        intent.putExtra("com.raltalin.gotracker.TAG_FUNCTION", TagFunction.PARKING.toString());
        intent.putExtra("com.raltalin.gotracker.TAG_PARKING_ONLY", parkingOnly);
        startActivity(intent);
    }

    /**
     * A full reset. stopScanning drops the helper, list, adapter and timers. setUpScanning then
     * clears tagSelected, builds a new adapter (which resets failedConnections) and scans again.
     * The OK button of every warning dialog ends up here.
     */
    private void rescan() {
        Timber.d("rescan");
        stopScanning();
        setUpScanning();
    }

    private void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
        }

    }

    /**
     * Picks the hint from the helper's device-type checks. Parking devices get no hint, devices
     * reported by isTpDevice get the powerbank icon and text, and all others get the standard tag
     * icon and text.
     */
    private void onBleDeviceConnected() {

        if (!bluetoothHelper.isParkingDevice()) {

            if (bluetoothHelper.isTpDevice()) {
                mSetupTagIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tags_setup_powerbank_icon));
                mHintText.setText(getString(R.string.tags_setup_hint_powerbank_text));
            } else {
                mSetupTagIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tags_setup_tag_icon));
                mHintText.setText(getString(R.string.tags_setup_hint_text));
            }
            mHintRelativeLayout.setVisibility(View.VISIBLE);
        }

        View child = recyclerView.getChildAt(0);
        // With no visible row there is no holder for the timeout to reset, so no timer is started.
        if (child == null) return;

        // Run press time out timer.
        connectTimer = new Timer();
        Timber.d("onBleDeviceConnected mTimer = new Timer();");
        // Fires once after 20 000 ms (20 s) unless onNotificationReceived, cancelTimers or
        // stopScanning cancels it. It clears the first row's loading state and shows the
        // press-time warning, whose OK rescans. The try block covers a first row that is gone by
        // then.
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Reset view to show connect button.
                        try {
                            TagsSetupAdapter.TagHolder tagHolder = (TagsSetupAdapter.TagHolder) recyclerView.getChildAt(0).getTag();
                            tagHolder.setLoading(false);
                        } catch (Exception ignored) {
                        }

                        showWarningDialog(getString(R.string.warning_press_time_is_up), (dialog, which) -> rescan());
                    });
                }
            }
        }, 20000);
    }

    /**
     * Maps each reason either to a toast or to a request flow whose callback retries startScanning
     * once the user grants or enables what was missing. Reasons not listed get the same toast as
     * BLUETOOTH_CANNOT_START.
     */
    private void handleScanException(BleScanException exception) {
        switch (exception.getReason()) {
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                // alert the user - bluetooth is not available
                Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                break;

            case BleScanException.BLUETOOTH_DISABLED:
                // alert the user - they need to enable Bluetooth
                requestBluetoothEnable();
                break;

            case BleScanException.LOCATION_PERMISSION_MISSING:
                // alert the user - explain why location permission is needed and launch:
                requestLocationPermission();
                break;

            case BleScanException.LOCATION_SERVICES_DISABLED:
                // alert the user - they need to enable Location services
                requestLocationServicesEnable();
                break;

            case BleScanException.BLUETOOTH_CANNOT_START:
            default:
                // alert the user - scanning problem can't start
                Toast.makeText(getActivity(), "Unable to start scanning", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Retries the scan only while the helper is set, that is while the fragment is resumed.
     */
    private void requestLocationPermission() {
        LocationPermisionRequest locationPermisionRequest = new LocationPermisionRequest() {
            @Override
            public void onLocationPermissionGranted() {
                // Check if bluetooth adapter exists.
                if(bluetoothHelper != null){
                    startScanning();
                }
            }
        };

        locationPermisionRequest.requestLocationPermission((AppCompatActivity) getActivity());
    }

    private void requestLocationServicesEnable() {
        LocationServicesEnableRequest locationServicesEnableRequest = new LocationServicesEnableRequest() {
            @Override
            public void onLocationServicesEnabled() {
                // Retry scanning.
                startScanning();
            }
        };

        locationServicesEnableRequest.requestLocationServices((AppCompatActivity) getActivity());
    }

    private void requestBluetoothEnable() {
        BluetoothEnableRequest bluetoothEnableRequest = new BluetoothEnableRequest() {
            @Override
            public void onBluetoothEnabled() {
                startScanning();
            }
        };

        bluetoothEnableRequest.requestBluetoothEnable((AppCompatActivity) getActivity());
    }

    /**
     * The dialog can't be cancelled by back or an outside touch, so only OK dismisses it and runs
     * the listener. Building it on the UI thread lets any thread call this method, and nothing is
     * shown once the fragment has lost its activity.
     */
    private void showWarningDialog(String message, DialogInterface.OnClickListener onClickListener) {
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> {
                // Build app popup alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setCancelable(false);

                // Add ok button.
                builder.setPositiveButton("OK", onClickListener);

                // Show dialog.
                builder.create().show();
            });
    }

    /**
     * The null checks cover timers that were never started. Cancelling an already cancelled Timer
     * has no effect, so this can run many times.
     */
    private void cancelTimers() {
        if (scanTimer != null) {
            scanTimer.cancel();
        }

        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }
}
