/*
 * Shows the user's paired tags and, below them, nearby BLE devices that are not yet paired, and
 * walks a tapped device through connecting and a button press. onResume runs startScanning, which
 * reloads the paired list, fetches the shared BluetoothHelper and starts a scan; each result whose
 * MAC is not among the paired tags goes to the new-tags adapter. A tap connects, retrying on
 * failure, and arms a 20 second press timer; the first notification then opens a setup screen.
 * onPause undoes all of it, while a Realm opened in onStart and closed in onStop backs the three
 * interactors.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.HistoryEventInteractor;
import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.ui.activities.TagDetailsActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagFunctionSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagSetupActivity;
import com.raltalin.gotracker.presentation.ui.tools.bluetooth.BluetoothHelper;
import com.raltalin.gotracker.presentation.ui.tools.map.IconMaker;
import com.raltalin.gotracker.presentation.ui.utils.BluetoothEnableRequest;
import com.raltalin.gotracker.presentation.ui.utils.LocationPermisionRequest;
import com.raltalin.gotracker.presentation.ui.utils.LocationServicesEnableRequest;
import com.raltalin.gotracker.presentation.ui.utils.PermissionUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.functions.Action0;

import timber.log.Timber;

public class MyTagsSetupFragment
        extends Fragment
{

    private static final String TAG = "MyTagsSetupFragment";

    @BindView(R.id.my_tags_setup_title)
    protected TextView mTitle;
    @BindView(R.id.my_tags_setup_title_my_tags)
    protected TextView mTitleMyTags;
    @BindView(R.id.my_tags_setup_title_new_tags)
    protected TextView mTitleNewTags;

    @BindView(R.id.my_tags_setup_title_my_tags_container)
    protected RelativeLayout mTitleMyTagsContainer;
    @BindView(R.id.my_tags_setup_hint_container)
    protected RelativeLayout mHintRelativeLayout;
    @BindView(R.id.my_tags_setup_picture)
    protected ImageView mTagSetupPicture;
    @BindView(R.id.my_tags_setup_hint_text)
    protected TextView mTagSetupHintText;

    @BindView(R.id.my_tags_setup_new_tags_recycler_view)
    protected RecyclerView mNewTagsSetupRecyclerView;

    @BindView(R.id.my_tags_setup_new_tags_container)
    protected RelativeLayout mNewTagsContainer;
    @BindView(R.id.my_tags_setup_my_tags_recycler_view)
    protected RecyclerView mMyTagsSetupRecyclerView;

    @BindView(R.id.my_tags_setup_title_new_tags_container)
    protected RelativeLayout mTitleNewTagsContainer;

    @BindView(R.id.my_tags_setup_buy_button)
    protected CardView mBuyButtonCardView;

    @BindView(R.id.my_tags_setup_buy_more_tags)
    protected TextView mBuyMoreTagsTextView;

    /**
     * myTagsAdapter is made once and kept for the fragment's life. newTagsAdapter is dropped by
     * each stopScanning and rebuilt by the next refresh.
     */
    private MyTagsSetupAdapter myTagsAdapter;
    private NewTagsSetupAdapter newTagsAdapter;

    private BluetoothHelper bluetoothHelper;

    private TagSetupInteractor tagSetupInteractor;
    private LocationInteractor locationInteractor;
    private HistoryEventInteractor historyEventInteractor;

    /**
     * Record whether the my-tags header and list, and the new-tags header, are currently children
     * of mNewTagsContainer. They guard addView and removeView so neither runs twice for the same
     * view, since adding a view that already has a parent throws.
     */
    private boolean myTagsAdded;
    private boolean newTagsTitleAdded;

    /**
     * MAC of the device last tapped. connectToTag connects to it, and onActivityResult clears its
     * pending removal.
     */
    private String pendingMac;

    /**
     * connecting is true from connectToTag until the first notification, the press timeout or the
     * final failed retry, and taps are ignored meanwhile. connected makes stopScanning keep the
     * helper's subscriptions.
     */
    private boolean connecting;
    private boolean connected;

    private boolean fineLocationDenied = false;
    private boolean coarseLocationDenied = false;

    /**
     * Row of the device being paired. onNotificationReceived updates its icons and reads its scan
     * result.
     */
    private NewTagsSetupAdapter.TagHolder selectedHolder = null;

    /**
     * Run once after a paired tag is deleted, if one was set.
     */
    private Action0 dismissAction;

    private Realm realm;

    /**
     * Press timeout. A new Timer is made per connection attempt, and cancelTimer stops the current
     * one.
     */
    private Timer timer;

    /**
     * Counts connection errors since the last reset. See onConnectionError for how it limits
     * retries.
     */
    private int failedConnections = 0;

    @OnClick(R.id.my_tags_setup_back_button)
    void backPressed()
    {
        // The timer is cancelled first so a timeout cannot raise a dialog after the screen is
        // left.
        cancelTimer();
        getActivity().onBackPressed();
    }

    @OnClick(R.id.my_tags_setup_buy_button)
    protected void onBuyMoreTagsClicked()
    {
        // The URL comes from a string resource and opens in whatever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.main_buy_more_tags_url)));
        startActivity(intent);
    }

    public static MyTagsSetupFragment newInstance()
    {
        return new MyTagsSetupFragment();
    }

    /**
     * Scans the paired tags from the interactor one by one, matching each tag id against the
     * result's MAC. A null list counts as no match. The interactor is queried on every call, so
     * every scan result triggers one lookup.
     */
    private boolean isTagRegistered(final RxBleScanResult scanResult)
    {
        boolean registered = false;
        List<TagModel> tags = tagSetupInteractor.getPaired();
        if(tags != null)
        {
            for(int i = 0; i < tags.size(); i++)
            {
                TagModel tag = tags.get(i);
                if(tag.getId().equals(scanResult.getBleDevice().getMacAddress()))
                {
                    registered = true;
                    break;
                }
            }
        }
        return registered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The interactors get their Realm only in onStart, through setRealm.
        tagSetupInteractor = new TagSetupInteractorImpl();
        locationInteractor = new LocationInteractorImpl();
        historyEventInteractor = new HistoryEventInteractorImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_tags_setup, container, false);
        // Binding must come first, since the typeface and layout manager setup below use the
        // fields it fills.
        ButterKnife.bind(this, view);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        mTitle.setTypeface(typeface);
        mTitleNewTags.setTypeface(typeface);
        mTitleMyTags.setTypeface(typeface);
        mBuyMoreTagsTextView.setTypeface(typeface);

        mNewTagsSetupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMyTagsSetupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        bluetoothHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from one of the tag setup / details screens
        if(requestCode == 37465)
        {
            // pendingMac holds the MAC of the last tapped device, the one marked for pending
            // removal.
            BluetoothHelper.clearPendingRemoval(pendingMac);
        }

        // On any other result nothing restarts here, and the next onResume scans again anyway.
        if(requestCode == 1)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                startScan();
            }
        }
        else if(requestCode == 2)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                startScan();
            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart runs before onResume, so the interactors hold an open Realm when startScanning
        // reads the paired tags. Each start opens an instance that the matching onStop closes.
        realm = Realm.getDefaultInstance();
        tagSetupInteractor.setRealm(realm);
        locationInteractor.setRealm(realm);
        historyEventInteractor.setRealm(realm);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        realm.close();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startScanning();
    }

    /**
     * refreshMyTags resets the adapters and header flags first. startScan does nothing without
     * bluetoothHelper, so the helper must be fetched before it.
     */
    private void startScanning()
    {
        refreshMyTags();
        bluetoothHelper = BluetoothHelper.getInstance(getActivity().getApplicationContext(), "TagScanner");
        startScan();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopScanning();
        Timber.d("onPause mTimer.cancel();");
    }

    /**
     * Undoes everything startScanning set up. When connected is true, the notification
     * subscription and other subscriptions are left in place for this pause only. Nulling
     * newTagsAdapter makes the next refreshMyTags create a new adapter and set it on the list.
     */
    private void stopScanning()
    {
        if(bluetoothHelper != null)
        {
            bluetoothHelper.stopScanning();
            if(!connected)
            {
                bluetoothHelper.clearNotificationSubscription();
                bluetoothHelper.resetSubscriptions();
            }
            connected = false;
            bluetoothHelper = null;
        }
        // Hiding the hint also puts the my-tags header and list back into the container.
        setTagSetupHintVisibility(false);
        clearNewTags();
        newTagsAdapter = null;
        removeNewTagsTitle();
        cancelTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Each request code pairs with one location permission. A grant restarts the scan, and a
        // denial only sets a flag.
        if(requestCode == 101)
        {
            if(PermissionUtils.isPermissionGranted(permissions, grantResults, "android.permission.ACCESS_FINE_LOCATION"))
            {
                startScan();
            }
            else
            {
                fineLocationDenied = true;
            }
        }
        else if(requestCode == 102)
        {
            if(PermissionUtils.isPermissionGranted(permissions, grantResults, "android.permission.ACCESS_COARSE_LOCATION"))
            {
                startScan();
            }
            else
            {
                coarseLocationDenied = true;
            }
        }
    }

    private void setItemClickListener()
    {
        // The counter resets whenever the listener is installed, which happens on every refresh.
        failedConnections = 0;
        newTagsAdapter.setOnItemClickListener(view -> {
            // Taps during a connection attempt are ignored.
            if(!connecting)
            {
                selectedHolder = (NewTagsSetupAdapter.TagHolder)view.getTag();
                // selectResult marks the row's TagModel as selected, so rebinding that row shows
                // the spinner.
                RxBleScanResult result = selectedHolder.selectResult();
                // Scanning stops so no more rows arrive while this device is handled.
                bluetoothHelper.stopScanning();
                BluetoothHelper.setPendingRemoval(result.getBleDevice().getMacAddress());
                if(isTagRegistered(result))
                {
                    // An already paired device skips connecting. connected keeps the helper's
                    // subscriptions through the pause that the next screen causes.
                    connected = true;
                    pendingMac = result.getBleDevice().getMacAddress();
                    startTagFunctionSetupActivity(result.getBleDevice().getMacAddress());
                }
                else
                {
                    // The list shrinks to the tapped row, and its resultTagMap entry survives, so
                    // binding still sees it as selected. The connect is posted 100 ms later on the
                    // main thread.
                    newTagsAdapter.replaceResult(result);
                    newTagsAdapter.notifyDataSetChanged();
                    pendingMac = result.getBleDevice().getMacAddress();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> connectToTag(), 100);
                }
            }
        });
    }

    private void startTagSetupActivity(String mac, boolean parkingOnly)
    {
        Intent intent = new Intent(getActivity(), TagSetupActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", mac);
        // The function is always PARKING here, and parkingOnly comes from the caller.
        intent.putExtra("com.raltalin.gotracker.TAG_FUNCTION", TagFunction.PARKING.toString());
        intent.putExtra("com.raltalin.gotracker.TAG_PARKING_ONLY", parkingOnly);
        // All three launchers share this request code, so returning from any of them clears the
        // pending removal in onActivityResult.
        startActivityForResult(intent, 37465);
    }

    private void startTagFunctionSetupActivity(String mac)
    {
        Intent intent = new Intent(getActivity(), TagFunctionSetupActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", mac);
        startActivityForResult(intent, 37465);
    }

    private void startTagDetailsActivity(String mac)
    {
        Intent intent = new Intent(getActivity(), TagDetailsActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", mac);
        startActivityForResult(intent, 37465);
    }

    private void refreshMyTags()
    {
        // The new-tags adapter is set up first so a scan started right after has somewhere to put
        // results.
        initNewTagsAdapter();

        List<TagModel> tags = tagSetupInteractor.getPaired();

        if(myTagsAdapter == null)
        {
            myTagsAdapter = new MyTagsSetupAdapter();
            mMyTagsSetupRecyclerView.setAdapter(myTagsAdapter);
        }
        if(tags != null)
        {
            myTagsAdapter.setTags(tags);
        }
        else
        {
            // A null list from the interactor shows as an empty list.
            myTagsAdapter.setTags(new ArrayList<TagModel>());
        }
        myTagsAdapter.notifyDataSetChanged();
        // Forcing newTagsTitleAdded to true makes removeNewTagsTitle really remove the new-tags
        // header, so it stays hidden until the first unpaired result adds it back. myTagsAdded
        // records that the my-tags header and list are in the container.
        newTagsTitleAdded = true;
        myTagsAdded = true;
        removeNewTagsTitle();
    }

    private void initNewTagsAdapter()
    {
        // An existing adapter is only refreshed. The click listener is installed again either way.
        if(newTagsAdapter == null)
        {
            newTagsAdapter = new NewTagsSetupAdapter();
            mNewTagsSetupRecyclerView.setAdapter(newTagsAdapter);
        }
        else
        {
            newTagsAdapter.notifyDataSetChanged();
        }
        setItemClickListener();
    }

    private void startScan()
    {
        // An answer to a request arrives paused, before onResume sets the helper up and scans.
        if(bluetoothHelper == null)
        {
            return;
        }
        // Any running scan is stopped before a new one starts, so repeated calls restart the scan.
        bluetoothHelper.stopScanning();
        bluetoothHelper.startScanning(this::onScanResult, this::onScanError);
    }

    private void onScanResult(RxBleScanResult scanResult)
    {
        Timber.v("addScanResult " + scanResult.getBleDevice().getName());
        // Paired devices are skipped. The first unpaired one brings the new-tags header in, and
        // addResult drops repeats of a MAC.
        if(!isTagRegistered(scanResult))
        {
            addNewTagsTitle();
            newTagsAdapter.addResult(scanResult, false);
        }
    }

    private void onScanError(Throwable throwable)
    {
        // Errors of any other type are ignored.
        if(throwable instanceof BleScanException)
        {
            handleScanError((BleScanException)throwable);
        }
    }

    private void connectToTag()
    {
        connecting = true;
        // How and when each callback fires is decided inside BluetoothHelper. This fragment relies
        // on onConnectionError for retries, onNotificationReceived for the press and
        // startPressTimer for the timeout.
        bluetoothHelper.connect(pendingMac, false,
                this::onConnected, this::ignoreError,
                () -> {},
                this::resetFailedConnections, this::onConnectionError,
                this::onNotificationReceived, this::startPressTimer
        );
        // Any earlier press timer is cancelled here. The new one comes from startPressTimer.
        cancelTimer();
    }

    private void onConnectionError(Throwable throwable)
    {
        Timber.v("mFailedConnectionsCounter = " + failedConnections);
        // The connection is retried twice. With the counter at 0 and then at 1, the error
        // reconnects and the counter goes up afterwards. The third error sees 2 and shows the
        // dialog instead. resetFailedConnections, handed to connect, sets the count back to 0.
        if(failedConnections == 2)
        {
            connecting = false;
            showDialog(      getString(R.string.warning_connection_failed),
                    getString(R.string.my_tags_setup_OK), (dialog, which) -> restartFlow());
        }
        else
        {
            connectToTag();
        }
        failedConnections++;
    }

    private void resetFailedConnections()
    {
        failedConnections = 0;
    }

    /**
     * The first notification after connecting counts as the button press. It cancels the press
     * timer and marks the row as paired. Nothing else happens if no row was selected, or for a
     * later notification, once connecting is over.
     */
    private void onNotificationReceived(byte[] bytes)
    {
        if(timer != null)
        {
            timer.cancel();
        }
        Timber.d("onNotificationReceived");
        if(selectedHolder != null && connecting)
        {
            selectedHolder.setPairedIcon(true);
            selectedHolder.setLoading(false);
            connected = true;
            String deviceName;
            if(selectedHolder.getScanResult().getBleDevice().getName() == null)
            {
                deviceName = "";
            }
            else
            {
                deviceName = selectedHolder.getScanResult().getBleDevice().getName().trim();
            }
            // The two device names listed here go to the tag setup screen as parking-only. Any
            // other name, including a missing one read as empty, goes to the function setup
            // screen.
            if(deviceName.equals("SBSCARHLDR") || deviceName.equals("iPark"))
            {
                startTagSetupActivity(selectedHolder.getScanResult().getBleDevice().getMacAddress(), true);
            }
            else
            {
                startTagFunctionSetupActivity(selectedHolder.getScanResult().getBleDevice().getMacAddress());
            }
            // Clearing connecting makes later notifications skip this block and lets taps through
            // again.
            connecting = false;
        }
    }

    private void restartFlow()
    {
        // Performs a full teardown and setup: the lists reload, the helper is fetched again and
        // scanning restarts.
        stopScanning();
        startScanning();
    }

    private void clearNewTags()
    {
        if(newTagsAdapter != null)
        {
            newTagsAdapter.clearResults();
        }
    }

    /**
     * Error callback that does nothing. Retries are driven by onConnectionError.
     */
    private void ignoreError(Throwable error)
    {
    }

    private void onConnected()
    {
        Timber.v("Connected");
    }

    private void startPressTimer()
    {
        // The hint shows for non-parking devices and hides for parking ones.
        setTagSetupHintVisibility(!bluetoothHelper.isParkingDevice());
        // No timer is armed when the new-tags list has no first row on screen.
        if(mNewTagsSetupRecyclerView.getChildAt(0) == null)
        {
            return;
        }
        timer = new Timer();
        // After 20000 ms the task runs on the Timer's own thread, so the dialog work is posted to
        // the UI thread. A fragment without an activity skips it.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if(getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> {
                        connecting = false;
                        showDialog(getString(R.string.warning_press_time_is_up),
                                getString(R.string.my_tags_setup_OK), (dialog, which) -> restartFlow());
                    });
                }
            }
        }, 20_000);
    }

    private void handleScanError(BleScanException exception)
    {
        // Disabled Bluetooth, a missing location permission and disabled location services lead to
        // a request that can restart the scan. The other reasons only show a toast.
        switch(exception.getReason())
        {
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                break;
            case BleScanException.BLUETOOTH_DISABLED:
                requestBluetoothEnable();
                break;
            case BleScanException.LOCATION_PERMISSION_MISSING:
                requestLocationPermission();
                break;
            case BleScanException.LOCATION_SERVICES_DISABLED:
                requestLocationServices();
                break;
            default:
                Toast.makeText(getActivity(), "Unable to start scanning", Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void requestLocationPermission()
    {
        new LocationPermisionRequest()
        {
            @Override
            public void onLocationPermissionGranted()
            {
                // The scan resumes only while the fragment still holds a helper.
                if(bluetoothHelper != null)
                {
                    startScan();
                }
            }
        }.requestLocationPermission((AppCompatActivity)getActivity());
    }

    private void requestLocationServices()
    {
        new LocationServicesEnableRequest()
        {
            @Override
            public void onLocationServicesEnabled()
            {
                startScan();
            }
        }.requestLocationServices((AppCompatActivity)getActivity());
    }

    private void requestBluetoothEnable()
    {
        new BluetoothEnableRequest()
        {
            @Override
            public void onBluetoothEnabled()
            {
                startScan();
            }
        }.requestBluetoothEnable((AppCompatActivity)getActivity());
    }

    private void showDialog(String message, String positiveButtonText, DialogInterface.OnClickListener listener)
    {
        // Callers include the timer thread, so building and showing the dialog is posted to the UI
        // thread. Without an activity, nothing is shown.
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                // A dialog dismissed by cancelling skips the positive listener, so restartFlow
                // does not run in that case.
                builder.setCancelable(true);
                builder.setPositiveButton(positiveButtonText, listener);
                builder.create().show();
            });
        }
    }

    /**
     * Read by the delete flow in ItemHolder.onLongClick.
     */
    public void setDismissAction(Action0 action)
    {
        this.dismissAction = action;
    }

    private void cancelTimer()
    {
        if(timer != null)
        {
            timer.cancel();
        }
    }

    private void removeNewTagsTitle()
    {
        // Each flag makes its add or remove run at most once until the opposite call.
        if(newTagsTitleAdded)
        {
            mNewTagsContainer.removeView(mTitleNewTagsContainer);
            newTagsTitleAdded = false;
        }
    }

    private void addNewTagsTitle()
    {
        if(!newTagsTitleAdded)
        {
            mNewTagsContainer.addView(mTitleNewTagsContainer);
            newTagsTitleAdded = true;
        }
    }

    /**
     * A visible hint removes the my-tags header and list and hides the buy button. Hiding the hint
     * restores them. The visible branch needs bluetoothHelper to be non-null. The hidden branch
     * does not use it, so stopScanning can call it after nulling the helper.
     */
    private void setTagSetupHintVisibility(boolean visible)
    {
        Timber.d("setTagSetupHintVisibility");
        if(visible)
        {
            mHintRelativeLayout.setVisibility(View.VISIBLE);
            mBuyButtonCardView.setVisibility(View.INVISIBLE);
            // Both checks test the same flag. The header goes first, then the list, and only the
            // second check clears the flag, so both removals see it as true.
            if(myTagsAdded)
            {
                mNewTagsContainer.removeView(mTitleMyTagsContainer);
            }
            if(myTagsAdded)
            {
                mNewTagsContainer.removeView(mMyTagsSetupRecyclerView);
                myTagsAdded = false;
            }
            // The picture and text depend on the device type reported by the helper.
            if(bluetoothHelper.isTpDevice())
            {
                mTagSetupPicture.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tags_setup_powerbank_icon));
                mTagSetupHintText.setText(getString(R.string.tags_setup_hint_powerbank_text));
            }
            else
            {
                mTagSetupPicture.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tags_setup_tag_icon));
                mTagSetupHintText.setText(getString(R.string.tags_setup_hint_text));
            }
        }
        else
        {
            mHintRelativeLayout.setVisibility(View.INVISIBLE);
            mBuyButtonCardView.setVisibility(View.VISIBLE);
            // Mirrors the visible branch: the header is added first, then the list, and only then
            // is the flag set.
            if(!myTagsAdded)
            {
                mNewTagsContainer.addView(mTitleMyTagsContainer);
            }
            if(!myTagsAdded)
            {
                mNewTagsContainer.addView(mMyTagsSetupRecyclerView);
                myTagsAdded = true;
            }
        }
    }

    /**
     * Lists paired tags from its own copy of the list. Callers must call notifyDataSetChanged
     * after setTags or removeTag.
     */
    protected class MyTagsSetupAdapter
            extends RecyclerView.Adapter
    {

        private List<TagModel> tags;

        public MyTagsSetupAdapter()
        {
            tags = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItemHolder((ItemHolder)holder, position);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_tags_setup_my_tags, parent, false);
            return new ItemHolder(view);
        }

        public void bindItemHolder(ItemHolder holder, int position)
        {
            holder.bind(tags.get(position));
        }

        @Override
        public int getItemCount()
        {
            return tags.size();
        }

        public void setTags(List<TagModel> tags)
        {
            // The contents are copied into the adapter's own list, and the caller's list is left
            // as it was.
            this.tags.clear();
            this.tags.addAll(tags);
        }

        public void removeTag(String mac)
        {
            // Only the first tag with that MAC is removed. Breaking right after the remove keeps
            // the for-each loop from advancing over a changed list.
            for(TagModel tag : tags)
            {
                if(tag.getId().equals(mac))
                {
                    tags.remove(tag);
                    break;
                }
            }
        }

        /**
         * A tap opens the tag's details screen, and a long press asks before deleting the tag.
         */
        protected class ItemHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener
        {


            @BindView(R.id.item_my_tags_setup_my_tags_tag_icon)
            protected ImageView mIcon;
            @BindView(R.id.item_my_tags_setup_my_tags_tag_name)
            protected TextView mName;

            private TagModel tag;

            public ItemHolder(View itemView)
            {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                ButterKnife.bind(this, itemView);
                mName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf"));
            }

            public void bind(TagModel tag)
            {
                this.tag = tag;
                setIcon(
                        this.tag.getTagFunction().getIconRes(),
                        this.tag.getTagFunction().getColorRes(),
                        this.tag.getSymbol()
                );

                mName.setText(this.tag.getName());
            }

            @Override
            public void onClick(View v)
            {
                startTagDetailsActivity(tag.getId());
            }

            @Override
            public boolean onLongClick(View v)
            {
                // Deletion runs only when the DELETE button is pressed. The row goes from the
                // adapter first, then the tag's history events and the tag itself are removed
                // through the interactors.
                showDialog(getString(R.string.my_tags_setup_tag_delete_warning),
                        getString(R.string.my_tags_setup_DELETE), (d, w) -> {
                    Timber.v("delete item with mac = " + tag.getId());
                    myTagsAdapter.removeTag(tag.getId());
                    myTagsAdapter.notifyDataSetChanged();
                    historyEventInteractor.removeAllByMac(tag.getId());
                    tagSetupInteractor.removeByMac(tag.getId());
                    if(dismissAction != null)
                    {
                        // An empty Observable completes as soon as it is subscribed, so
                        // dismissAction runs once, right here.
                        Observable.empty().doOnCompleted(dismissAction).subscribe();
                    }
                });
                return true;
            }

            private void setIcon(int tagIconRes, int tagColorRes, String tagSymbol)
            {
                // The bitmap is drawn from the tag's color and symbol.
                Bitmap bitmap = IconMaker.createSmallTagIcon(getActivity().getApplication().getApplicationContext(),
                                                                tagColorRes, tagSymbol);
                BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);
                mIcon.setImageDrawable(icon);
            }
        }
    }

    protected interface OnItemClickListener{
        void onItemClick(View v);
    }

    /**
     * Holds scan results of unpaired devices, one row per MAC, plus per-result state for the
     * spinner and paired icon.
     */
    protected class NewTagsSetupAdapter
            extends RecyclerView.Adapter
    {

        /**
         * scanResults gives the row order, and macSet keeps one row per MAC. resultTagMap holds a
         * TagModel with paired and selection state for each added result. replaceResult clears
         * only the first two.
         */
        private final List<RxBleScanResult> scanResults;
        private final Set<String> macSet;
        private final Map<RxBleScanResult, TagModel> resultTagMap;
        private OnItemClickListener itemClickListener;

        /**
         * One listener is shared by all rows. The tapped view's tag holds its TagHolder, which the
         * fragment's listener reads.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(itemClickListener != null)
                {
                    itemClickListener.onItemClick(view);
                }
            }
        };

        public NewTagsSetupAdapter()
        {
            scanResults = new ArrayList<>();
            macSet = new HashSet<>();
            resultTagMap = new HashMap<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createTagHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindTagHolder((TagHolder)holder, position);
        }

        public void addResult(RxBleScanResult scanResult, boolean paired)
        {
            // A MAC already listed is ignored, so repeated advertisements from one device add only
            // one row.
            if(macSet.contains(scanResult.getBleDevice().getMacAddress()))
            {
                return;
            }
            scanResults.add(scanResult);
            macSet.add(scanResult.getBleDevice().getMacAddress());
            resultTagMap.put(scanResult, new TagModel(scanResult.getBleDevice().getMacAddress(), paired));
            notifyDataSetChanged();
        }

        public void clearResults()
        {
            scanResults.clear();
            macSet.clear();
            resultTagMap.clear();
            notifyDataSetChanged();
        }

        public void replaceResult(RxBleScanResult scanResult)
        {
            // resultTagMap keeps its entries, so the kept result still has one for bindTagHolder.
            scanResults.clear();
            macSet.clear();
            scanResults.add(scanResult);
            macSet.add(scanResult.getBleDevice().getMacAddress());
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return scanResults.size();
        }

        public void bindTagHolder(TagHolder holder, int position)
        {
            RxBleScanResult scanResult = scanResults.get(position);
            RxBleDevice device = scanResult.getBleDevice();
            String deviceName;
            if(device.getName() == null)
            {
                deviceName = "";
            }
            else
            {
                deviceName = device.getName().trim();
            }
            String text;
            // The two special device names get a label from string resources, and any other device
            // shows its MAC.
            switch(deviceName)
            {
                case "SBSCARHLDR":
                    text = getActivity().getApplication().getApplicationContext().getString(R.string.tag_setup_device_carHolder);
                    break;
                case "iPark":
                    text = getActivity().getApplication().getApplicationContext().getString(R.string.tag_setup_device_iPark);
                    break;
                default:
                    text = device.getMacAddress();
                    break;
            }

            holder.mTagId.setText(text);
            // The holder is pointed at this row's result on each bind, since RecyclerView reuses
            // holders across positions.
            holder.scanResult = scanResult;
            // resultTagMap must have an entry for every result in scanResults. addResult puts one
            // in, and replaceResult keeps it.
            holder.setLoading(resultTagMap.get(scanResult).isSelectionState());
            holder.setPairedIcon(resultTagMap.get(scanResult).isPaired());
        }

        public TagHolder createTagHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.item_my_tags_setup_new_tags, parent, false);
            view.setOnClickListener(clickListener);
            TagHolder holder = new TagHolder(view);
            // Storing the holder as the view's tag lets the shared click listener find it.
            view.setTag(holder);
            return holder;
        }


        public void setOnItemClickListener(OnItemClickListener listener)
        {
            this.itemClickListener = listener;
        }

        public class TagHolder
                extends RecyclerView.ViewHolder
        {

            @BindView(R.id.item_my_tags_setup_new_tags_tag_icon)
            protected ImageView mTagIcon;

            @BindView(R.id.item_my_tags_setup_my_tags_tag_id)
            protected TextView mTagId;

            @BindView(R.id.item_my_tags_setup_new_tags_tag_action)
            protected ImageView mTagAction;

            @BindView(R.id.item_my_tags_setup_new_tags_tag_progress)
            protected ProgressBar mProgressBar;

            private RxBleScanResult scanResult;

            private boolean busy = false;

            public TagHolder(View itemView)
            {
                super(itemView);
                ButterKnife.bind(this, itemView);
                mTagId.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "DINPro-Medium.otf"));
            }

            public void setLoading(boolean loading)
            {
                if(loading)
                {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTagAction.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTagAction.setVisibility(View.VISIBLE);
                }
            }

            public void setPairedIcon(boolean paired)
            {
                Bitmap bitmap;
                // Paired rows draw in red and others in gray1, both with an empty symbol.
                if(paired)
                {
                    bitmap = IconMaker.createSmallTagIcon(getActivity().getApplication().getApplicationContext(),
                                                        R.color.red, "");
                }
                else
                {
                    bitmap = IconMaker.createSmallTagIcon(getActivity().getApplication().getApplicationContext(),
                                                        R.color.gray1, "");
                }
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                mTagIcon.setImageDrawable(bd);
            }

            public RxBleScanResult selectResult()
            {
                // The selection state lives in resultTagMap rather than in the holder, so it
                // survives rebinding.
                resultTagMap.get(scanResult).setSelectionState(true);
                return scanResult;
            }

            public RxBleScanResult getScanResult()
            {
                return scanResult;
            }
        }
    }
}
