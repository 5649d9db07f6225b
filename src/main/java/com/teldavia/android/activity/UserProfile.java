package com.teldavia.android.activity;

/**
 * This class represents user profile.
 */
public class UserProfile extends BaseActionBarActivity {
}
