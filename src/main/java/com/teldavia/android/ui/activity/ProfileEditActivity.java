/*
 * Screen for editing the signed-in user's profile, working with ProfileEditPresenter, which holds
 * shared state such as the changed flag, the picked photo URI and the detected location. The
 * profile arrives as a serialized User extra and fills the fields. Every text edit compares the
 * trimmed field values with that profile and the stored email to decide whether the Save action is
 * shown. Avatar capture, gallery picking, permission requests and activity results are passed to
 * the presenter, which calls back through the view methods at the end of the class. Below Android
 * M the screen shows separate city, state and country fields, while M and above show one read-only
 * location field filled from the device location.
 */
package com.teldavia.android.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.mvp.presenter.ProfileEditPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ProfileEditView;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.SelectImageDialog;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.utils.AnimatedEditTextUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.UserInputFields;
import com.teldavia.android.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;

public class ProfileEditActivity extends BaseActionBarActivity
        implements View.OnFocusChangeListener, IPlayerLineView, TextWatcher,
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        SelectImageDialog.OnDialogItemSelectListener, ProfileEditView {

    private final static String TAG = "ProfileEditActivity";

    @InjectPresenter
    ProfileEditPresenter presenter;

    private EditText mEtUsername;
    private EditText mEtEmail;
    private EditText mEtFirstName;
    private EditText mEtLastName;
    private EditText mEtLocation;

    private EditText mEtLocationCity;
    private EditText mEtLocationState;
    private EditText mEtLocationCountry;

    private Button mBtnChangeUserAvatar;
    private Button mBtnSetCurrentLocation;
    private TextView mTvUsername;
    private TextView mTvEmail;
    private TextView mTvFirstName;
    private TextView mTvLastName;
    private TextView mTvLocationTitle;
    private TextView mTvLocationCity;
    private TextView mTvLocationState;
    private TextView mTvLocationCountry;

    private AnimatedEditTextUtils mAnimatedEditTextUtils;
    private User mUserData;
    private Menu mMenu;
    private ImageView mIvUserAvatar;
    private LinearLayout mLlLocation;
    private LinearLayout mLlLocationFields;

    @ProvidePresenter
    ProfileEditPresenter provideProfileEditPresenter() {
        return new ProfileEditPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_edit_activity_layout);

        mAnimatedEditTextUtils = new AnimatedEditTextUtils(this);

        initViews();
        setupActionBar();
        setListeners();
        // Must be assigned before populateFieldsWithData, because its setText calls fire
        // afterTextChanged, which reads mUserData.
        mUserData = (User) getIntent().getSerializableExtra("arg_user_profile_data");

        // Runs after setListeners, so filling the fields already goes through the text watcher;
        // mMenu is still null at this point unless the menu was created earlier, which is why the
        // watcher checks it.
        populateFieldsWithData(mUserData);
        presenter.buildGoogleApiClient();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //Set title TextView color to green for focused EditText
        switch (v.getId()) {
            // Each case turns the focused field's title green and the rest grey. City, state and
            // country titles exist only below M, so they are touched only under that check.
            case R.id.et_username:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_green));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                }
                break;
            case R.id.et_email:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_green));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                }
                break;
            case R.id.et_first_name:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_green));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                }
                break;
            case R.id.et_last_name:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_green));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                }
                break;
            // The et_location, et_city, et_state and et_country cases can only run below M,
            // because setListeners registers focus listeners on those fields only then.
            case R.id.et_location:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_green));
                break;
            case R.id.et_city:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_green));
                mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_state:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationState.setTextColor(getResources().getColor(R.color.pl_green));
                mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_country:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_green));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save action uses a custom action view, so its TextView gets this activity as click
        // listener; onClick then routes tv_save to saveUserData.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        View actionSaveView = MenuItemCompat.getActionView(saveItem);
        TextView tvSaveText = (TextView) actionSaveView.findViewById(R.id.tv_save);
        tvSaveText.setOnClickListener(this);
        // Hidden until an edit makes the data differ from the loaded profile.
        tvSaveText.setVisibility(View.GONE);
        // Kept so that afterTextChanged and updateMenu can toggle the Save view later.
        mMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs both before and after each change, so the focused field's title animation is
        // updated around the edit.
        showHideFocusedEditText();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showHideFocusedEditText();
        boolean locationChanged;
        // Below M the three location fields are compared one by one; from M on only the single
        // location field is compared. A null profile value never equals the trimmed text, so it
        // counts as changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            locationChanged = !mEtLocationCity.getText().toString().trim().equals(mUserData.city)
                    || !mEtLocationState.getText().toString().trim().equals(mUserData.state)
                    || !mEtLocationCountry.getText().toString().trim().equals(mUserData.country);
        else
            locationChanged = !mEtLocation.getText().toString().trim().equals(mUserData.location);

        // Any differing field sets the flag. For example name "Ann" with field " Ann " trims to an
        // equal value and counts as unchanged. Email is compared with the locally stored email,
        // not a User field.
        presenter.setUserInfoChanged(locationChanged || !(mEtUsername.getText().toString().trim().equals(mUserData.name)
                && mEtEmail.getText().toString().trim().equals(SharedPreference.getData(this, SharedPreference.EMAIL))
                && mEtFirstName.getText().toString().trim().equals(mUserData.firstName)
                && mEtLastName.getText().toString().trim().equals(mUserData.lastName))
        );
        if (mMenu != null) {
            MenuItem saveItem = mMenu.findItem(R.id.action_save);
            View actionSaveView = MenuItemCompat.getActionView(saveItem);
            TextView tvSaveText = (TextView) actionSaveView.findViewById(R.id.tv_save);
            // Reads the flag back from the presenter so the Save view follows the same state the
            // presenter holds.
            tvSaveText.setVisibility(presenter.isUserInfoChanged() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveUserData();
                break;
            case R.id.btn_take_or_select_photo:
                openSelectImageDialog();
                break;
            case R.id.btn_set_current_location:
                presenter.onBtnSetCurrentLocationClicked();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every permission result goes to the presenter. The request codes used in this class are
        // 1 for camera, 2 for gallery and 3 for location.
        presenter.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives the camera, gallery and crop results here.
        presenter.onActivityResult(resultCode, requestCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");

    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onSendFeedbackClicked(String emailText) {
        setZendeskFeedbackAdditionalInfo(emailText);
        onSendFeedback();
    }

    @Override
    public void onSelectImageGalleryClicked() {
        // Writing external storage is needed before picking. Request code 2 matches the GALLERY
        // case of askPermissions, so the presenter can tell the results apart.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2
            );
        } else
            dispatchSelectFromGalleryIntent();
    }

    @Override
    public void onSelectImageCameraClicked() {
        // Same check as the gallery path, with request code 1, the code askPermissions uses for
        // CAMERA.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
        } else
            dispatchTakePhotoIntent();
    }

    private void initViews() {
        mLlLocation = (LinearLayout) findViewById(R.id.ll_location);
        mLlLocationFields = (LinearLayout) findViewById(R.id.ll_location_fields);

        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvEmail = (TextView) findViewById(R.id.tv_email);
        mTvFirstName = (TextView) findViewById(R.id.tv_first_name);
        mTvLastName = (TextView) findViewById(R.id.tv_last_name);
        mTvLocationTitle = (TextView) findViewById(R.id.tv_location_title);
        // These title views stay null from M on, so every later use of them sits behind the same
        // SDK check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mTvLocationCity = (TextView) findViewById(R.id.tv_city_title);
            mTvLocationState = (TextView) findViewById(R.id.tv_state_title);
            mTvLocationCountry = (TextView) findViewById(R.id.tv_country_title);
        }

        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtFirstName = (EditText) findViewById(R.id.et_first_name);
        mEtLastName = (EditText) findViewById(R.id.et_last_name);
        mEtLocation = (EditText) findViewById(R.id.et_location);

        // The separate city, state and country inputs are looked up only below M and are null
        // otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mEtLocationCity = (EditText) findViewById(R.id.et_city);
            mEtLocationState = (EditText) findViewById(R.id.et_state);
            mEtLocationCountry = (EditText) findViewById(R.id.et_country);
        }

        mIvUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mBtnChangeUserAvatar = (Button) findViewById(R.id.btn_take_or_select_photo);
        mBtnSetCurrentLocation = (Button) findViewById(R.id.btn_set_current_location);

        // Below M, location is typed into three fields and the current-location button is hidden.
        // From M on, the single field is disabled and filled only through onLocationReceived.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mBtnSetCurrentLocation.setVisibility(View.GONE);
            mTvLocationTitle.setText(getString(R.string.location_format));
            mEtLocation.setEnabled(true);
            mLlLocation.setVisibility(View.GONE);
            mLlLocationFields.setVisibility(View.VISIBLE);
        } else {
            mEtLocation.setEnabled(false);
            mBtnSetCurrentLocation.setVisibility(View.VISIBLE);
        }
    }


    private void setListeners() {
        mEtUsername.setOnFocusChangeListener(this);
        mEtEmail.setOnFocusChangeListener(this);
        mEtFirstName.setOnFocusChangeListener(this);
        mEtLastName.setOnFocusChangeListener(this);
        // Location focus and text listeners are registered only below M, matching the views looked
        // up in initViews.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mEtLocation.setOnFocusChangeListener(this);
            mEtLocationCity.setOnFocusChangeListener(this);
            mEtLocationState.setOnFocusChangeListener(this);
            mEtLocationCountry.setOnFocusChangeListener(this);
            mEtLocationCity.addTextChangedListener(this);
            mEtLocationState.addTextChangedListener(this);
            mEtLocationCountry.addTextChangedListener(this);
        }
        mEtUsername.addTextChangedListener(this);
        mEtEmail.addTextChangedListener(this);
        mEtFirstName.addTextChangedListener(this);
        mEtLastName.addTextChangedListener(this);
        // Registered on every SDK, so from M on a location set by onLocationReceived also updates
        // the Save state.
        mEtLocation.addTextChangedListener(this);
        mBtnChangeUserAvatar.setOnClickListener(this);
        mBtnSetCurrentLocation.setOnClickListener(this);

    }

    private void setupActionBar() {
        setToolbarTitle(getString(R.string.edit_user_profile));
        final ActionBar ab = getSupportActionBar();

        // Assumes the base class has installed a support action bar; a null one would fail here.
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void populateFieldsWithData(User userData) {
        // Null or empty values leave the field untouched instead of writing an empty string.
        if (userData.name != null && !userData.name.isEmpty())
            mEtUsername.setText(userData.name);
        // Email comes from local storage rather than the profile, the same source afterTextChanged
        // compares against.
        mEtEmail.setText(SharedPreference.getData(this, SharedPreference.EMAIL));
        if (userData.firstName != null && !userData.firstName.isEmpty())
            mEtFirstName.setText(userData.firstName);
        if (userData.lastName != null && !userData.lastName.isEmpty())
            mEtLastName.setText(userData.lastName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // One layout params object is shared by the three empty-field calls below.
            LinearLayout.LayoutParams llProfileImageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null value is written even when empty; an empty value also gets the
            // empty-field treatment for that input and its title.
            if (userData.city != null) {
                mEtLocationCity.setText(userData.city);
                if (userData.city.isEmpty())
                    mAnimatedEditTextUtils.handleEmptyField(llProfileImageViewParams, mEtLocationCity, mTvLocationCity);

            }
            if (userData.state != null) {
                mEtLocationState.setText(userData.state);
                if (userData.state.isEmpty())
                    mAnimatedEditTextUtils.handleEmptyField(llProfileImageViewParams, mEtLocationState, mTvLocationState);

            }
            if (userData.country != null) {
                mEtLocationCountry.setText(userData.country);
                if (userData.country.isEmpty())
                    mAnimatedEditTextUtils.handleEmptyField(llProfileImageViewParams, mEtLocationCountry, mTvLocationCountry);

            }
        } else if (userData.location != null && !userData.location.isEmpty())
            mEtLocation.setText(userData.location);
        // Loads the current avatar with the shared display options.
        ImageLoader.getInstance().displayImage(userData.imageUrl, mIvUserAvatar, getUserAvatarDisplayImageOptions());
    }

    private void saveUserData() {
        String username = mEtUsername.getText().toString().trim();
        String email = mEtEmail.getText().toString().trim();
        String firstName = mEtFirstName.getText().toString().trim();
        String lastName = mEtLastName.getText().toString().trim();
        String city, state, country;
        // Below M the typed fields are sent. From M on the presenter's detected location is used,
        // with each null part sent as an empty string. Without any detected location all three are
        // empty strings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            city = mEtLocationCity.getText().toString().trim();
            state = mEtLocationState.getText().toString().trim();
            country = mEtLocationCountry.getText().toString().trim();
        } else if (presenter.getUserLocation() != null) {
            city = presenter.getUserLocation().getCity() != null ? presenter.getUserLocation().getCity() : "";
            state = presenter.getUserLocation().getState() != null ? presenter.getUserLocation().getState() : "";
            country = presenter.getUserLocation().getCountry() != null ? presenter.getUserLocation().getCountry() : "";
        } else {
            city = "";
            state = "";
            country = "";
        }
        // The photo path is null when no new photo was taken or picked.
        presenter.updateProfile(username, email, firstName, lastName, city, state, country,
                presenter.getSelectedFileUri() != null ? presenter.getSelectedFileUri().getPath() : null);
    }


    private void openSelectImageDialog() {
        SelectImageDialog.newInstance(this).show(getSupportFragmentManager(), null);
    }

    private void showHideFocusedEditText() {
        // Only the first focused field among the four main inputs is animated.
        if (mEtUsername.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtUsername, mTvUsername, UserInputFields.USERNAME);
        } else if (mEtEmail.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtEmail, mTvEmail, UserInputFields.EMAIL);
        } else if (mEtFirstName.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtFirstName, mTvFirstName, UserInputFields.FIRST_NAME);
        } else if (mEtLastName.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtLastName, mTvLastName, UserInputFields.LAST_NAME);
        }

        // Location inputs are checked separately and only below M, since they are null otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mEtLocationCity.isFocused()) {
                mAnimatedEditTextUtils.applyShowHideLogic(mEtLocationCity, mTvLocationCity, UserInputFields.CITY);
            } else if (mEtLocationState.isFocused()) {
                mAnimatedEditTextUtils.applyShowHideLogic(mEtLocationState, mTvLocationState, UserInputFields.STATE);
            } else if (mEtLocationCountry.isFocused()) {
                mAnimatedEditTextUtils.applyShowHideLogic(mEtLocationCountry, mTvLocationCountry, UserInputFields.COUNTRY);
            }
        }

    }


    private DisplayImageOptions getUserAvatarDisplayImageOptions() {
        // One placeholder covers loading, empty URI and failure. RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888. IN_SAMPLE_POWER_OF_2 downsamples by powers of two while
        // decoding. The new Handler binds to the calling thread's looper.
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer())
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void startUpdateProfile() {
        showProgressDialog("", getString(R.string.saving_profile_data));
    }

    @Override
    public void failedUpdateProfile(ErrorType errorType, BaseServerEvent error) {
        // The casts rely on the presenter sending the matching event type for each error kind;
        // other ErrorType values are ignored.
        switch (errorType) {
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent)error);
                break;
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent) error);
                break;
            case SERVER_ALERT:
                handleServerAlert((ServerAlertEvent) error);
                break;
        }
    }

    @Override
    public void successUpdateProfile() {
        // Storing the new email keeps the local value in step with what the server accepted, since
        // the change check and the form both read it.
        SharedPreference.putData(this, SharedPreference.EMAIL, mEtEmail.getText().toString().trim());
        Toast.makeText(getBaseContext(), getString(R.string.user_data_has_been_saved), Toast.LENGTH_LONG).show();
        // RESULT_OK tells the calling screen that the profile was saved.
        setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public void askEnableLocation() {
        new AlertDialog.Builder(this)
                .setTitle("Please, enable your location")
                .setMessage("Enable location now?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; nothing here waits for the user to
                        // return.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void askPermissions(PermissionType type) {
        // Codes match the ones used in the image selection handlers and
        // onRequestPermissionsResult: 3 for coarse location, 1 for camera storage, 2 for gallery
        // storage.
        switch (type) {
            case LOCATION:
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
                break;
            case CAMERA:
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1
                );
                break;
            case GALLERY:
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2
                );
                break;
        }
    }

    @Override
    public void onPermissionDenied(PermissionType type) {
        switch (type) {
            case LOCATION:
                Toast.makeText(this, getString(R.string.no_access_fine_location_permission), Toast.LENGTH_LONG).show();
                break;
            case CAMERA:
                Toast.makeText(this, getString(R.string.no_storage_permission_camera), Toast.LENGTH_LONG).show();
                break;
            case GALLERY:
                Toast.makeText(this, getString(R.string.no_storage_permission_gallery), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onLocationReceived(String placemark) {
        // setText triggers the text watcher, so a new place name can make the Save action appear.
        mEtLocation.setText(placemark);
    }

    @Override
    public void onGoogleApiClientConnectionFailed(String errorString) {
        Toast.makeText(this, "Connection error with message: " + errorString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void dispatchTakePhotoIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go

        try {
            // The temp file and its content URI are kept in the presenter, so the result handling
            // and saveUserData can read them after the camera returns.
            presenter.setPhotoFile(Utils.createTempPhotoFile());
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, or getUriForFile throws.
            presenter.setSelectedFileUri(FileProvider.getUriForFile(ProfileEditActivity.this, getApplicationContext().getPackageName() + ".provider", presenter.getPhotoFile()));
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, presenter.getSelectedFileUri());
            // Lets the camera app access the content URI it writes the photo to.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(takePictureIntent, 1);

        } catch (IOException e) {
            // If the temp file cannot be created, the error is only logged and the camera is not
            // opened.
            e.printStackTrace();
        }

    }

    @Override
    public void dispatchSelectFromGalleryIntent() {
        Intent selectFromGalleryIntent = new Intent(Intent.ACTION_PICK);
        selectFromGalleryIntent.setType("image/*");
        // Request code 2 marks the gallery result for the presenter.
        startActivityForResult(selectFromGalleryIntent, 2);
    }

    @Override
    public void updateMenu(boolean show) {
        // Skipped when the menu has not been created yet.
        if (mMenu != null) {
            MenuItem saveItem = mMenu.findItem(R.id.action_save);
            View actionSaveView = MenuItemCompat.getActionView(saveItem);
            TextView tvSaveText = (TextView) actionSaveView.findViewById(R.id.tv_save);
            tvSaveText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void displayPhoto() {
        // Requires the presenter's selected URI to be set, since toString is called on it
        // directly.
        ImageLoader.getInstance().displayImage(presenter.getSelectedFileUri().toString(), mIvUserAvatar, getUserAvatarDisplayImageOptions());
    }

    @Override
    public void launchCropActivity(UCrop uCrop) {
        // Starts the crop screen with this activity as the result receiver, so its result arrives
        // in onActivityResult.
        uCrop.start(this);
    }

    @Override
    public void showEmailError() {
        mEtEmail.setError(getString(R.string.invalid_email_text));
    }

    @Override
    public void onRetryClicked() {
        //have no methods for this views
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }
}
