/*
 * Fixed set of user input field identifiers, one constant per field.
 */
package com.teldavia.android.utils;

public enum UserInputFields {
    EMAIL, PASSWORD, USERNAME, FIRST_NAME, LAST_NAME, CITY, STATE, COUNTRY, USERNAME_OR_EMAIL
}
