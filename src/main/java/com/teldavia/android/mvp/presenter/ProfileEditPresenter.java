/*
 * Drives the profile edit screen: it checks and submits profile changes, gets a square avatar
 * picture, and fills in city, state and country from the device location. The photo path runs from
 * onActivityResult through startCropActivity and configureUCrop to the crop screen. It then comes
 * back through handleCropResult, which replaces selectedFileUri with the cropped file and marks
 * the info as changed. The location path runs from onBtnSetCurrentLocationClicked, or a granted
 * permission in onRequestPermissionsResult, to connectToGoogleApiClient; buildGoogleApiClient must
 * run first, and onConnected geocodes the last known fix into userLocation and then disconnects.
 * Update outcomes are reported by onConnectionError and the subscribed event handlers, each of
 * which hides progress before telling the view.
 */
package com.teldavia.android.mvp.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserProfileUpdatedEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ProfileEditView;
import com.teldavia.android.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ProfileEditPresenter extends BasePresenter<ProfileEditView> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = ProfileEditPresenter.class.getSimpleName();

    /**
     * Null until onConnected geocodes a fix; after that it holds only empty strings, never nulls,
     * for parts the geocoder did not supply.
     */
    private UserLocation userLocation;
    /**
     * Set true by handleCropResult after a finished crop and sent to updateMenu after every OK
     * activity result.
     */
    private boolean isUserInfoChanged;
    /**
     * Holds the gallery pick or the camera target set from outside, then is overwritten with the
     * cropped output once cropping returns.
     */
    private Uri selectedFileUri;

    private File photoFile;

    /**
     * Upper bound in pixels for both sides of the cropped image; with the 1:1 ratio the result is
     * at most 512 by 512.
     */
    private static final int MAX_PHOTO_SIZE = 512;

    /**
     * Used for the toast, permission check, cache directory, colors, geocoder and the model update
     * call.
     */
    private Context context;

    /**
     * Null until buildGoogleApiClient runs; connectToGoogleApiClient then shows only a toast
     * instead of connecting.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location currentLocation;

    public ProfileEditPresenter(Context context) {
        this.context = context;
    }

    public UserLocation getUserLocation() {
        return userLocation;
    }

    public void setSelectedFileUri(Uri selectedFileUri) {
        this.selectedFileUri = selectedFileUri;
    }

    public Uri getSelectedFileUri() {
        return selectedFileUri;
    }

    public boolean isUserInfoChanged() {
        return isUserInfoChanged;
    }

    public void setUserInfoChanged(boolean userInfoChanged) {
        isUserInfoChanged = userInfoChanged;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    /**
     * Progress starts before validation, so an invalid email has to hide it again before
     * returning.
     */
    public void updateProfile(String username, String email, String firstName, String lastName, String city, String state, String country, String avatarPath) {

        getViewState().startUpdateProfile();

        if (!Utils.isEmailValid(email)) {
            getViewState().hideProgress();
            getViewState().showEmailError();
            return;
        }

        // Nothing more is reported here; the subscribed handlers and onConnectionError below hide
        // the progress and tell the view the outcome.
        model.updateUserProfile(context, username, email, firstName, lastName, city, state, country, avatarPath, this);
    }

    /**
     * Connecting is asynchronous: the result arrives later in onConnected or onConnectionFailed,
     * which this presenter registered in buildGoogleApiClient.
     */
    public void connectToGoogleApiClient() {
        if(mGoogleApiClient!=null)
            mGoogleApiClient.connect();
        else
            Toast.makeText(context, "Google Api Client is not connected", Toast.LENGTH_LONG).show();
    }

    public synchronized void buildGoogleApiClient(){
        // Registers this presenter for both the connected and failed callbacks and adds only the
        // location services API.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Checks run in order: if location services are off, the view asks to enable them; if coarse
     * location is not granted, the view asks for it and the answer returns as request code 3;
     * otherwise the client connects.
     */
    public void onBtnSetCurrentLocationClicked() {
        if (Utils.isLocationEnabled(context)) {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                getViewState().askPermissions(ProfileEditView.PermissionType.LOCATION);
            }else {
                connectToGoogleApiClient();
            }
        }else {
            getViewState().askEnableLocation();
        }
    }

    /**
     * Takes the result code first and the request code second; any result other than RESULT_OK is
     * ignored, menu update included.
     */
    public void onActivityResult(int resultCode, int requestCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Photo from gallery
                    Uri uri = data.getData();
                    if (uri != null) {
                        setSelectedFileUri(uri);
                        startCropActivity(uri);
                    }
                    break;
                case 1:
                    // Photo from device camera
                    if(getSelectedFileUri()!=null) {
                        startCropActivity(getSelectedFileUri());
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // data must be non-null, because handleCropResult reads the output URI from
                    // it.
                    handleCropResult(data);
                    //cropping done
                    break;
            }
            // Runs for every OK result, including request codes not matched above.
            getViewState().updateMenu(isUserInfoChanged());
        }
    }

    private void startCropActivity(@NonNull Uri sourceUri) {
        // Name from whole seconds since the epoch: 1234567 ms gives 1234 and
        // "cropped_photo_1234.jpg", so two crops started in the same second share a name.
        final String croppedFileName = "cropped_photo_" + String.valueOf(System.currentTimeMillis() / 1000) + ".jpg";
        // The crop output goes to the app cache directory, and that file becomes selectedFileUri
        // after handleCropResult.
        final Uri destinationFile = Uri.fromFile(new File(context.getCacheDir(), croppedFileName));
        final UCrop uCrop = UCrop.of(sourceUri, destinationFile);

        getViewState().launchCropActivity(configureUCrop(uCrop));
    }

    private void handleCropResult(@NonNull Intent result) {
        // Replaces the source URI with the cropped file, so later reads of getSelectedFileUri see
        // the cropped image.
        selectedFileUri = UCrop.getOutput(result);
        isUserInfoChanged = true;
        getViewState().displayPhoto();
    }

    /**
     * Applies the screen colors to the crop toolbar, status bar and widgets, then fixes a square
     * ratio and the MAX_PHOTO_SIZE bound.
     */
    private UCrop configureUCrop(UCrop base) {

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(context, R.color.main_screen_bg_color));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.main_screen_bg_color));
        options.setActiveWidgetColor(ContextCompat.getColor(context, R.color.pl_green));
        options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.pl_green));
        options.setCropFrameColor(ContextCompat.getColor(context, R.color.pl_green));
        options.setCropGridColor(ContextCompat.getColor(context, R.color.pl_green));

        return base.withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(MAX_PHOTO_SIZE, MAX_PHOTO_SIZE);
    }

    /**
     * Codes 1, 2 and 3 mean camera, gallery and location; only the first grant result is checked,
     * an empty array counts as denied, and other codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 1:
                // Camera permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getViewState().dispatchTakePhotoIntent();
                } else {
                    getViewState().onPermissionDenied(ProfileEditView.PermissionType.CAMERA);
                }
                break;
            case 2:
                // Gallery permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getViewState().dispatchSelectFromGalleryIntent();
                } else {
                    getViewState().onPermissionDenied(ProfileEditView.PermissionType.GALLERY);
                }
                break;
            case 3:
                // Location permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    connectToGoogleApiClient();
                } else {
                    getViewState().onPermissionDenied(ProfileEditView.PermissionType.LOCATION);
                }
                break;
        }
    }

    @Override
    public void onConnectionError(Object param, boolean connected, NetworkErrorTypes errorType, String message, NetworkErrorEvent event) {
        // super runs first, so mErrorType holds whatever the base handling left there when it is
        // passed to the view.
        super.onConnectionError(param, connected, errorType, message, event);

        getViewState().hideProgress();
        getViewState().failedUpdateProfile(mErrorType, event);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        // The failing event is kept in the shared base field before the view is told.
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedUpdateProfile(ErrorType.SERVER_ERROR, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent alert) {
        mLastFailedEvent = alert;
        getViewState().hideProgress();
        getViewState().failedUpdateProfile(ErrorType.SERVER_ALERT, alert);
    }

    @Subscribe
    public void onUserProfileUpdated(UserProfileUpdatedEvent loaded) {
        getViewState().hideProgress();
        getViewState().successUpdateProfile();
    }

    /**
     * Uses only the last cached fix. With no fix nothing is shown and the client disconnects. A
     * geocoder IOException leaves userLocation unchanged but still disconnects.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // May return null when there is no cached fix, which the else branch below handles.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (currentLocation != null) {
            try {
                List<Address> addressObjectList = getAddressFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude());

                // Defaults to empty strings, so a missing address or a missing part never reaches
                // UserLocation as null.
                String city = "", state = "", country = "";

                // Only the first address is used, which matches the one-result limit in
                // getAddressFromLocation.
                if(addressObjectList!=null && !addressObjectList.isEmpty() && addressObjectList.get(0)!=null) {
                    country = addressObjectList.get(0).getCountryName()!=null ? addressObjectList.get(0).getCountryName() : "";
                    city = addressObjectList.get(0).getLocality()!=null ? addressObjectList.get(0).getLocality() : "";
                    state = addressObjectList.get(0).getAdminArea()!=null ? addressObjectList.get(0).getAdminArea() : "";
                }

                userLocation = new UserLocation(city, state, country);

                getViewState().onLocationReceived(buildAddressToDisplay(city, state, country));

            }
            catch (IOException e) {
                Log.d(TAG, "Service not available");
                e.printStackTrace();
            }

            // The client is used for one lookup per connect, so a later button press must connect
            // again.
            mGoogleApiClient.disconnect();

        } else {
            Log.d(TAG, "Location not available");
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only the error message reaches the view; the resolution data in connectionResult is not
        // used.
        getViewState().onGoogleApiClientConnectionFailed(connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int i) {}

    /**
     * Asks for at most one address in the device default locale, so place names come in that
     * language; an IOException from the geocoder goes up to onConnected.
     */
    private List<Address> getAddressFromLocation(double latitude, double longitude) throws IOException {
        Geocoder geocoder;

        geocoder = new Geocoder(context, Locale.getDefault());

        return geocoder.getFromLocation(latitude, longitude, 1);
    }

    /**
     * Joins the non-empty parts with ", ": "Austin", "Texas", "USA" gives "Austin, Texas, USA",
     * and "Austin", "", "USA" gives "Austin, USA".
     */
    private String buildAddressToDisplay(String city, String state, String country) {

        StringBuilder cityBuilder = new StringBuilder();

        if(city!=null && !city.isEmpty()) {
            cityBuilder.append(city);
        }

        if(state != null && !state.isEmpty()) {
            cityBuilder.append(",");
            cityBuilder.append(" ");
            cityBuilder.append(state);
        }

        if(country != null && !country.isEmpty()) {
            cityBuilder.append(",");
            cityBuilder.append(" ");
            cityBuilder.append(country);
        }

        return cityBuilder.toString();
    }

    /**
     * Inner holder for the three geocoded parts; fields are set only by the constructor and only
     * read afterwards.
     */
    public class UserLocation {
        private String city;
        private String state;
        private String country;

        public UserLocation(String city, String state, String country) {
            this.city = city;
            this.state = state;
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }
    }
}
