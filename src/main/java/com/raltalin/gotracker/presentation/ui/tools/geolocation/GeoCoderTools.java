/*
 * Turns coordinates into places and place names into addresses with the platform Geocoder. Each
 * method asks for up to five matches and passes on only the first. reverseGeocodeTag pairs the
 * found locality with a caller-supplied tag in a TagPlace, while reverseGeocode and geocode hand
 * over the Address itself or run a not-found action. All three methods share one Geocoder, built
 * from the context given at construction.
 */
package com.raltalin.gotracker.presentation.ui.tools.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.raltalin.gotracker.R;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Each lookup runs on its own new thread because Geocoder calls block. Results are delivered
 * through an Observable on AndroidSchedulers.mainThread().
 */
public class GeoCoderTools {

    private static final String TAG ="GeoCoderTools";
    private Context context;
    private Geocoder geocoder;

    public GeoCoderTools(Context context) {
        this.context = context;
        geocoder = new Geocoder(this.context);
    }

    /**
     * The lock is held only while the thread is created and started, so lookups from separate
     * calls can run at the same time on the shared Geocoder.
     */
    public synchronized void reverseGeocodeTag(final String tag , final LatLng location, final Action1<TagPlace> placeAction ) {
        new Thread(){
            public void run(){
                try {
                    List<Address> addresses =
                            geocoder.getFromLocation(location.latitude, location.longitude, 5);
                    // An empty or null result still produces a TagPlace, with the localized "not
                    // available" string as its locality.
                    if (addresses != null && addresses.size() > 0){
                        Timber.d("place is found");
                        // getLocality can return null, and that null then becomes the TagPlace's
                        // locality.
                        Observable.just(new TagPlace(tag, addresses.get(0).getLocality()))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(placeAction);
                    }
                    else {
                        Timber.d("place is not found");
                        Observable.just(new TagPlace(tag, context.getString(R.string.location_not_available)))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(placeAction);
                    }
                } catch (IOException e) {
                    Timber.w("place search error");
                    Timber.e(e, null);
                }
            };
        }.start();
    }

    /**
     * On success exactly one of locationAction or notFoundAction runs. Neither runs on
     * IOException.
     */
    public synchronized void reverseGeocode(final LatLng location, final Action1<Address> locationAction, final Action0 notFoundAction) {
        new Thread(){
            public void run(){
                try {
                    List<Address> addresses =
                            geocoder.getFromLocation(location.latitude, location.longitude, 5);
                    if (addresses != null && addresses.size() > 0){
                        Timber.d("place is found");
                        Observable.just(addresses.get(0))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(locationAction);
                    }
                    else {
                        Timber.d("place is not found");
                        // The empty Observable completes at once, and doOnCompleted then runs
                        // notFoundAction on the main thread.
                        Observable.empty()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnCompleted(notFoundAction)
                                .subscribe();
                    }
                } catch (IOException e) {
                    Timber.w("place search error");
                    Timber.e(e, null);
                }
            };
        }.start();
    }

    /**
     * Forward lookup from a place name, with the same found, not-found and error handling as
     * reverseGeocode.
     */
    public synchronized void geocode(final String place, final Action1<Address> addressAction, final Action0 notFoundAction) {
        new Thread(){
             public void run(){
                try {
                    List<Address> addresses =
                            geocoder.getFromLocationName(place, 5);
                     Timber.v(String.valueOf(addresses));
                     if (addresses != null && addresses.size() > 0){
                         Timber.d("place is found");
                         Observable.just(addresses.get(0))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(addressAction);
                    }
                     else {
                         Timber.d("place is not found");
                         Observable.empty()
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .doOnCompleted(notFoundAction)
                                 .subscribe();
                     }
                } catch (IOException e) {
                     Timber.w("place search error");
                     Timber.e(e, null);
                }
            };
        }.start();
    }

    /**
     * Holds the caller's tag as its name, next to the locality found for it.
     */
    public static  class TagPlace {
        private String locality;
        private String name;
        public TagPlace(String name, String locality ){
            this.name = name;
            this.locality = locality;
        }

        public String getLocality() {
            return locality;
        }

        public String getName() { return name; }
    }

}
