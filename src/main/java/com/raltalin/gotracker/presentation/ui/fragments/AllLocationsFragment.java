/*
 * Shows the stored locations as a list. Tapping a row opens LocationActivity for that location,
 * the add button opens it for a new one, and a long press deletes a location after confirmation.
 * onCreate makes the interactor, onStart opens a Realm, hands it to the interactor and loads the
 * list, and onStop closes it, so interactor calls belong between onStart and onStop. The adapter
 * is created on the first load and refilled on later ones. A deletion updates the adapter, then
 * storage, then the geofences.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.activities.LocationActivity;
import com.raltalin.gotracker.presentation.ui.tools.map.IconMaker;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AllLocationsFragment extends Fragment {

  private static final String TAG = "AllLocationsFragment";

  @BindView(R.id.all_locations_location_recycler)
  protected RecyclerView mLocationRecycler;

  @BindView(R.id.all_locations_toolbar_title)
  protected TextView mToolbarTitle;

  /**
   * Null until the first non-null load, then reused for every later reload.
   */
  private LocationsRecyclerViewAdapter adapter;

  private LocationInteractor interactor;
  /**
   * Opened in onStart and closed in onStop, so it is valid only while the fragment is started.
   */
  private Realm realm;


  public static AllLocationsFragment newInstance() {
    return new AllLocationsFragment();
  }


  @OnClick(R.id.all_locations_toolbar_back_button)
  protected void backPressed() {
    // Defers to the activity's own back handling, which decides whether to pop this fragment or
    // finish.
    getActivity().onBackPressed();
  }

  @OnClick(R.id.all_locations_toolbar_add_location_button)
  protected void onAddLocationPressed() {
    // A null item makes startLocationActivity mark the request as a new location with no id.
    startLocationActivity(null);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created once per fragment; it outlives start/stop cycles and receives a fresh Realm on each
    // start.
    interactor = new LocationInteractorImpl();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_all_locations, container, false);
    // Fills the @BindView fields and attaches the @OnClick handlers; it must run before
    // mToolbarTitle and mLocationRecycler are used below.
    ButterKnife.bind(this, view);
    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
    mToolbarTitle.setTypeface(font);
    mLocationRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    realm = Realm.getDefaultInstance();
    // The interactor must hold the new Realm before loadLocations queries through it.
    interactor.setRealm(realm);
    Timber.d("onStart()");
    // Reloading on every start lets the list reflect edits made in LocationActivity after the user
    // returns.
    loadLocations();
  }

  @Override
  public void onStop() {
    super.onStop();
    realm.close();
  }


  /**
   * A null result leaves the list as it was. A later load that finds 3 locations where 2 were
   * shown replaces the adapter's contents, and notifyDataSetChanged redraws all 3 rows.
   */
  private void loadLocations() {
    List<LocationModel> locations = interactor.getAll();

    if (locations != null) {
      if (adapter == null) {
        adapter = new LocationsRecyclerViewAdapter(locations);
        mLocationRecycler.setAdapter(adapter);
      } else {
        adapter.setLocations(locations);
        adapter.notifyDataSetChanged();
      }
    }
  }


  /**
   * A null item sends LOCATION_IS_NEW true and no id; otherwise it sends false plus the item's id.
   */
  private void startLocationActivity(LocationModel item){
    Intent intent = new Intent(getActivity(), LocationActivity.class);

    if (item != null) {
      intent.putExtra("com.raltalin.gotracker.LOCATION_IS_NEW", false);
      intent.putExtra("com.raltalin.gotracker.LOCATION_ID", item.getId());
    } else {
      intent.putExtra("com.raltalin.gotracker.LOCATION_IS_NEW", true);
    }

    startActivity(intent);
  }


  protected class LocationsRecyclerViewAdapter extends RecyclerView.Adapter<LocationsRecyclerViewAdapter.ViewHolder>{

    /**
     * The constructor and setLocations copy elements into this list, so removeLocation never
     * changes the list the interactor returned.
     */
    private List<LocationModel> locations = new ArrayList<>();

    public LocationsRecyclerViewAdapter(List<LocationModel> locations) {
      this.locations.addAll(locations);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      holder.bind(locations.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The parent is passed for layout params, but attachToRoot is false because RecyclerView
      // attaches rows itself.
      View view = LayoutInflater
        .from(getActivity())
        .inflate(R.layout.item_all_locations, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
      return locations.size();
    }

    public void setLocations(List<LocationModel> locations){
      this.locations.clear();
      this.locations.addAll(locations);
    }

    /**
     * Removes only the first location with a matching id, and an unknown id changes nothing.
     * Breaking right after remove stops the for-each loop from continuing over a modified list,
     * which would throw ConcurrentModificationException.
     */
    public void removeLocation(int id){

      for(LocationModel location: locations){
        if(location.getId() == id) {
          locations.remove(location);
          break;
        }
      }
    }

    /**
     * A tap on a row opens that location for editing; a long press asks to delete it.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

      @BindView(R.id.all_locations_locations_item_name)
      protected TextView mName;

      @BindView(R.id.all_locations_item_icon)
      protected ImageView mIcon;


      /**
       * Set by bind(); both click handlers act on whichever location was last bound to this
       * holder.
       */
      private LocationModel location;

      public ViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        ButterKnife.bind(this,itemView);
        // The font is loaded from assets again for every holder created.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        mName.setTypeface(font);
      }

      @Override
      public void onClick(View view) {
        startLocationActivity(location);
      }

      public void bind(LocationModel item){
        location = item;
        mName.setText(location.getName());
        loadIcon();
      }

      private void loadIcon() {
        // Builds a small tag bitmap tinted with the location's colour resource, wrapped below with
        // the fragment's resources for screen density.
        Bitmap icon = IconMaker.createMaskedSmallTagIcon(
          getActivity().getApplication().getApplicationContext(),
          location.getColor().getColorRes(),
          "");
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), icon);
        mIcon.setImageDrawable(bitmapDrawable);
      }

      @Override
      public boolean onLongClick(View view) {

        // The delete runs only if the user confirms; cancelling the dialog leaves everything
        // unchanged.
        showConfirmDialog(
          getString(R.string.location_delete_warning),
          getString(R.string.location_DELETE),
          (dialog, which) -> {
            // The row is removed from the list first, then from storage by id, and then geofences
            // are rebuilt so the deleted location stops being tracked.
            adapter.removeLocation(location.getId());
            adapter.notifyDataSetChanged();
            interactor.deleteById(location.getId());
            GoTrackerService.refreshGeofences();
          });
        // Returning true consumes the long press so the row's onClick does not also fire.
        return true;
      }
    }
  }

  /**
   * Does nothing when the fragment is detached, since getActivity() is then null. The dialog has
   * only a confirm button and is cancelable, so back or an outside tap dismisses it without
   * calling confirmListener.
   */
  private void showConfirmDialog(String message,String confirmText,  DialogInterface.OnClickListener confirmListener){
    if(getActivity() != null) {
      getActivity().runOnUiThread(() -> {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(confirmText, confirmListener);
        AlertDialog dialog = builder.create();
        dialog.show();
      });
    }
  }
}
