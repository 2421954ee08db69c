package com.raltalin.gotracker.presentation.ui.tools.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.raltalin.gotracker.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Each lookup runs on its own new thread because Geocoder calls block. Results are delivered
 * through an Observable on AndroidSchedulers.a().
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
     * synchronized only covers starting the thread, not the lookup itself, so concurrent calls
     * still run in parallel and may finish in any order.
     */
    public synchronized void reverseGeocodeTag(final String tag , final LatLng location, final Action1<TagPlace> placeAction ) {
        new Thread(){
            public void run(){
                try {
                    // Up to 5 addresses are requested, but only the first one is used.
                    List<Address> addresses =
                            geocoder.getFromLocation(location.a, location.b, 5);
                    // An empty result still produces a TagPlace, with the localized "not
                    // available" string as its locality.
                    if (addresses.size() > 0){
                        Timber.b("place is found");
                        Observable.b(new TagPlace(tag, addresses.get(0).getLocality()))
                                .a(AndroidSchedulers.a())
                                .c(placeAction);
                    }
                    else {
                        Timber.b("place is not found");
                        Observable.b(new TagPlace(tag, context.getString(R.string.location_not_available)))
                                .a(AndroidSchedulers.a())
                                .c(placeAction);
                    }
                } catch (IOException e) {
                    Timber.d("place search error");
                    Timber.a(e, null);
                }
            };
        }.start();
    }

    /**
     * On success exactly one of locationAction or locationNotAction runs. Neither runs on
     * IOException.
     */
    public synchronized void reverseGeocode(final LatLng location, final Action1<Address> locationAction, final Action0 locationNotAction) {
        new Thread(){
            public void run(){
                try {
                    List<Address> addresses =
                            geocoder.getFromLocation(location.a, location.b, 5);
                    if (addresses.size() > 0){
                        Timber.b("place is found");
                        Observable.b(addresses.get(0))
                                .a(AndroidSchedulers.a())
                                .c(locationAction);
                    }
                    else {
                        Timber.b("place is not found");
                        Observable.b()
                                .a(AndroidSchedulers.a())
                                .c(locationNotAction)
                                .l();
                    }
                } catch (IOException e) {
                    Timber.d("place search error");
                    Timber.a(e, null);
                }
            };
        }.start();
    }

    /**
     * Same contract as reverseGeocode, but it searches by place name and logs the full result
     * list.
     */
    public synchronized void geocode(final String place, final Action1<Address> addressAction, final Action0 locationNotAction) {
        new Thread(){
             public void run(){
                try {
                    List<Address> addresses =
                            geocoder.getFromLocationName(place, 5);
                     Timber.a(Arrays.toString(addresses.toArray()));
                     if (addresses.size() > 0){
                         Timber.b("place is found");
                         Observable.b(addresses.get(0))
                                    .a(AndroidSchedulers.a())
                                    .c(addressAction);
                    }
                     else {
                         Timber.b("place is not found");
                         Observable.b()
                                 .a(AndroidSchedulers.a())
                                 .c(locationNotAction)
                                 .l();
                     }
                } catch (IOException e) {
                     Timber.d("place search error");
                     Timber.a(e, null);
                }
            };
        }.start();
    }

    /**
     * Pairs the caller's tag name with the resolved locality, so an asynchronous result can be
     * matched to the request that produced it.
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
