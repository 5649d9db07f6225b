package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.yalantis.ucrop.UCrop;

/**
 * Unless a method says otherwise, each kind of call keeps only its newest instance in the saved
 * state, and that state is replayed to views that attach later.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface ProfileEditView extends BaseMvpView {

    void startUpdateProfile();

    void failedUpdateProfile(ErrorType errorType, BaseServerEvent event);

    void successUpdateProfile();

    void askEnableLocation();

    void askPermissions(PermissionType permissionType);

    void onPermissionDenied(PermissionType permissionType);

    void onLocationReceived(String location);

    void onGoogleApiClientConnectionFailed(String errorMessage);

    void dispatchTakePhotoIntent();

    void dispatchSelectFromGalleryIntent();

    void updateMenu(boolean isVisible);

    void displayPhoto();

    void launchCropActivity(UCrop uCrop);

    void showEmailError();

    /**
     * onPermissionDenied keeps one entry whatever the type, so a later CAMERA denial replaces a
     * pending LOCATION one. askPermissions is queued only until a view receives it.
     */
    enum PermissionType {
        LOCATION(), CAMERA(), GALLERY();
    }
}
