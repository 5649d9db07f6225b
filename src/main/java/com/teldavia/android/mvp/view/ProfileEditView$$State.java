/*
 * Sits between the profile-edit presenter and its attached views. Each ProfileEditView method
 * builds a command, hands it to mViewCommands.beforeApply to be queued under its strategy, calls
 * the same method on every view in mViews, then calls mViewCommands.afterApply. Each inner command
 * class stores the call's arguments in final fields and repeats the call through apply when a view
 * is restored. When no view is attached the method returns right after queuing and skips
 * afterApply, so one-shot commands wait in the queue for the next view instead of being lost.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.yalantis.ucrop.UCrop;

/**
 * Records every call as a command before forwarding it, so a view that attaches later (for example
 * after a configuration change) is brought to the same state by replay. Most commands here use
 * AddToEndSingleStrategy, which removes an earlier command of the same class and appends the new
 * one; one-shot commands use OneExecutionStateStrategy, which drops a command once a view got it.
 */
public class ProfileEditView$$State extends MvpViewState<ProfileEditView> implements ProfileEditView {
    @Override
    public void startUpdateProfile() {
        // StartUpdateProfileCommand, FailedUpdateProfileCommand and SuccessUpdateProfileCommand
        // are separate classes, so each keeps its own entry. Calling start, failed, start leaves
        // failed then start queued. A restored view therefore sees the failure first and then the
        // started state again.
        StartUpdateProfileCommand command = new StartUpdateProfileCommand();
        // Queuing happens before any view is called, so the command is recorded even when the loop
        // below never runs.
        mViewCommands.beforeApply(command);

        // With no view attached the method stops here. The command stays queued for the next
        // attach, and afterApply is not reached.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        // Views attached now get the call directly; the queued copy is only for views that attach
        // later.
        for (ProfileEditView view : mViews) {
            view.startUpdateProfile();
        }

        // afterApply runs only after all attached views got the call. Add-to-end commands are left
        // as queued, while one-shot commands are taken off the queue at this point.
        mViewCommands.afterApply(command);
    }

    @Override
    public void failedUpdateProfile(ErrorType errorType, BaseServerEvent event) {
        // The command keeps references to errorType and event, and they stay reachable for as long
        // as this command is queued.
        FailedUpdateProfileCommand command = new FailedUpdateProfileCommand(errorType, event);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.failedUpdateProfile(errorType, event);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void successUpdateProfile() {
        SuccessUpdateProfileCommand command = new SuccessUpdateProfileCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.successUpdateProfile();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void askEnableLocation() {
        // Unlike askPermissions, this request is add-to-end. While it stays queued, each view that
        // attaches later is asked to enable location again on replay.
        AskEnableLocationCommand command = new AskEnableLocationCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.askEnableLocation();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void askPermissions(ProfileEditView.PermissionType permissionType) {
        // Queued only until a view receives it; askPermissions(LOCATION) then
        // askPermissions(CAMERA) with no view attached queues both.
        AskPermissionsCommand command = new AskPermissionsCommand(permissionType);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.askPermissions(permissionType);
        }

        // Removal happens after the loop, so every view attached at call time gets the permission
        // request before it is dropped from the queue.
        mViewCommands.afterApply(command);
    }

    @Override
    public void onPermissionDenied(ProfileEditView.PermissionType permissionType) {
        // The denial stays queued after delivery, so a view attaching later is told about it again
        // on replay.
        OnPermissionDeniedCommand command = new OnPermissionDeniedCommand(permissionType);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.onPermissionDenied(permissionType);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onLocationReceived(String location) {
        // Only the latest location is kept: onLocationReceived(a) then onLocationReceived(b)
        // leaves one command holding b. The string is passed on as given, null included.
        OnLocationReceivedCommand command = new OnLocationReceivedCommand(location);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.onLocationReceived(location);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onGoogleApiClientConnectionFailed(String errorMessage) {
        // The error message is kept for replay, so a view recreated after the failure still
        // receives it until a later failure message replaces it.
        OnGoogleApiClientConnectionFailedCommand command = new OnGoogleApiClientConnectionFailedCommand(errorMessage);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.onGoogleApiClientConnectionFailed(errorMessage);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void dispatchTakePhotoIntent() {
        // The command is dropped from the queue once it runs, so a view attaching later does
        // not receive dispatchTakePhotoIntent again on replay.
        DispatchTakePhotoIntentCommand command = new DispatchTakePhotoIntentCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.dispatchTakePhotoIntent();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void dispatchSelectFromGalleryIntent() {
        // Same as the camera call: it is dropped from the queue once a view receives it.
        DispatchSelectFromGalleryIntentCommand command = new DispatchSelectFromGalleryIntentCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.dispatchSelectFromGalleryIntent();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void updateMenu(boolean isUserProfileChanged) {
        // Only the last flag survives: updateMenu(true) then updateMenu(false) leaves one command
        // holding false, so a restored view gets the menu state of the latest call.
        UpdateMenuCommand command = new UpdateMenuCommand(isUserProfileChanged);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.updateMenu(isUserProfileChanged);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void displayPhoto() {
        // No data travels with this command; replay only repeats the bare call.
        DisplayPhotoCommand command = new DisplayPhotoCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.displayPhoto();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void launchCropActivity(UCrop uCrop) {
        // The UCrop instance stays referenced by the queued command only until a view
        // receives it; views attaching later do not get it again.
        LaunchCropActivityCommand command = new LaunchCropActivityCommand(uCrop);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.launchCropActivity(uCrop);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showEmailError() {
        // After delivery this stays queued, and it is a different class from hideProgress and the
        // update commands, so those calls do not remove it. The email error is shown again on each
        // restore while the entry remains.
        ShowEmailErrorCommand command = new ShowEmailErrorCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.showEmailError();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // HideProgressCommand is its own class, so it does not remove StartUpdateProfileCommand
        // from the queue. Both replay, in the order of their latest calls.
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class StartUpdateProfileCommand extends ViewCommand<ProfileEditView> {
        StartUpdateProfileCommand() {
            super("startUpdateProfile", AddToEndSingleStrategy.class);
        }

        /**
         * Replay calls apply on a newly attached view; here it repeats the original call with no
         * arguments.
         */
        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.startUpdateProfile();
        }
    }

    /**
     * The public final fields hold the two arguments captured at call time, and apply passes those
     * same values back on replay.
     */
    public class FailedUpdateProfileCommand extends ViewCommand<ProfileEditView> {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedUpdateProfileCommand(ErrorType errorType, BaseServerEvent event) {
            super("failedUpdateProfile", AddToEndSingleStrategy.class);
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.failedUpdateProfile(errorType, event);
        }
    }

    public class SuccessUpdateProfileCommand extends ViewCommand<ProfileEditView> {
        SuccessUpdateProfileCommand() {
            super("successUpdateProfile", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.successUpdateProfile();
        }
    }

    public class AskEnableLocationCommand extends ViewCommand<ProfileEditView> {
        AskEnableLocationCommand() {
            super("askEnableLocation", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.askEnableLocation();
        }
    }

    /**
     * Each request is appended without removing earlier ones. Two pending requests with different
     * types are therefore both replayed, in call order, to the next view.
     */
    public class AskPermissionsCommand extends ViewCommand<ProfileEditView> {
        public final ProfileEditView.PermissionType type;

        AskPermissionsCommand(ProfileEditView.PermissionType type) {
            super("askPermissions", OneExecutionStateStrategy.class);
            this.type = type;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.askPermissions(type);
        }
    }

    public class OnPermissionDeniedCommand extends ViewCommand<ProfileEditView> {
        public final ProfileEditView.PermissionType type;

        OnPermissionDeniedCommand(ProfileEditView.PermissionType type) {
            super("onPermissionDenied", AddToEndSingleStrategy.class);
            this.type = type;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.onPermissionDenied(type);
        }
    }

    /**
     * locationInString is the exact value given to onLocationReceived, and apply hands it back
     * unchanged.
     */
    public class OnLocationReceivedCommand extends ViewCommand<ProfileEditView> {
        public final String locationInString;

        OnLocationReceivedCommand(String locationInString) {
            super("onLocationReceived", AddToEndSingleStrategy.class);
            this.locationInString = locationInString;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.onLocationReceived(locationInString);
        }
    }

    public class OnGoogleApiClientConnectionFailedCommand extends ViewCommand<ProfileEditView> {
        public final String errorMessage;

        OnGoogleApiClientConnectionFailedCommand(String errorMessage) {
            super("onGoogleApiClientConnectionFailed", AddToEndSingleStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.onGoogleApiClientConnectionFailed(errorMessage);
        }
    }

    /**
     * Calls are appended without removing duplicates. If dispatchTakePhotoIntent is called twice
     * with no view attached, both entries wait, and the next view gets the call twice.
     */
    public class DispatchTakePhotoIntentCommand extends ViewCommand<ProfileEditView> {
        DispatchTakePhotoIntentCommand() {
            super("dispatchTakePhotoIntent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.dispatchTakePhotoIntent();
        }
    }

    public class DispatchSelectFromGalleryIntentCommand extends ViewCommand<ProfileEditView> {
        DispatchSelectFromGalleryIntentCommand() {
            super("dispatchSelectFromGalleryIntent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.dispatchSelectFromGalleryIntent();
        }
    }

    public class UpdateMenuCommand extends ViewCommand<ProfileEditView> {
        public final boolean isUserProfileChanged;

        UpdateMenuCommand(boolean isUserProfileChanged) {
            super("updateMenu", AddToEndSingleStrategy.class);
            this.isUserProfileChanged = isUserProfileChanged;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.updateMenu(isUserProfileChanged);
        }
    }

    public class DisplayPhotoCommand extends ViewCommand<ProfileEditView> {
        DisplayPhotoCommand() {
            super("displayPhoto", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.displayPhoto();
        }
    }

    /**
     * apply hands the same UCrop object to the view; nothing here copies it.
     */
    public class LaunchCropActivityCommand extends ViewCommand<ProfileEditView> {
        public final UCrop uCrop;

        LaunchCropActivityCommand(UCrop uCrop) {
            super("launchCropActivity", OneExecutionStateStrategy.class);
            this.uCrop = uCrop;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.launchCropActivity(uCrop);
        }
    }

    public class ShowEmailErrorCommand extends ViewCommand<ProfileEditView> {
        ShowEmailErrorCommand() {
            super("showEmailError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.showEmailError();
        }
    }

    public class HideProgressCommand extends ViewCommand<ProfileEditView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.hideProgress();
        }
    }
}
