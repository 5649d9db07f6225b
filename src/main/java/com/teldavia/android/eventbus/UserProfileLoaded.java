/*
 * Carries one ProfileData reference, fixed at construction and exposed through a single getter.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.profile.ProfileData;

public class UserProfileLoaded {

    private ProfileData profileData;

    public UserProfileLoaded(ProfileData profileData) {
        this.profileData = profileData;
    }

    public ProfileData getProfileData() {
        return profileData;
    }
}
