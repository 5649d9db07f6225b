/*
 * Parses one JSON object holding five distinct values through PlayerProfileItem.fromJson and
 * checks that each field got the value of its own key. Because every value differs, reading a key
 * into the wrong field shows up as a mismatch.
 */
package com.teldavia.android.bo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A player profile read from the server's JSON. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileItemTest {

    @Test
    public void eachFieldTakesTheValueOfItsOwnKey() throws Exception {
        PlayerProfileItem item = PlayerProfileItem.fromJson(new JSONObject("{\"birth_date\":\"02/14/1994\","
                + "\"experience\":\"6\",\"sport\":\"NFL\",\"college\":\"Boise State\",\"jersey_num\":\"12\"}"));
        assertEquals("02/14/1994", item.BirthDate);
        assertEquals("6", item.Experience);
        assertEquals("NFL", item.Sport);
        assertEquals("Boise State", item.College);
        assertEquals("12", item.JerseyNo);
    }
}
