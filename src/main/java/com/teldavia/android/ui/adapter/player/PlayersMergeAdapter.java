/*
 * Merges several list adapters and gives the combined list the same "#" plus A–Z fast-scroll index
 * used for player lists. Only Player entries are searched; other merged items, such as headers,
 * are passed over. Positions returned are positions in the merged list.
 */
package com.teldavia.android.ui.adapter.player;

import com.commonsware.cwac.merge.MergeAdapter;
import com.teldavia.android.model.player.Player;

public class PlayersMergeAdapter extends MergeAdapter {

    /**
     * Index 0 "#" covers digit-led last words; indices 1 to 26 are the capital letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Override
    public int getPositionForSection(int section) {
        // Searches down from the requested section to 0 for the first Player whose last word
        // starts with that character, returning 0 if none matches.
        try {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    // Items from merged adapters that are not Player are skipped.
                    if (getItem(j) instanceof Player) {
                        String[] temp = ((Player) getItem(j)).getName().trim().split(" ");
                        String last = temp[temp.length - 1];
                        if (last.length() == 0) continue;
                        String compare = String.valueOf(last.charAt(0));
                        if (i == 0) {
                            for (int k = 0; k <= 9; k++) {
                                if (compare.equals(String.valueOf(k))) {
                                    return j;
                                }
                            }
                        } else if (compare.equals(String.valueOf
                                (mSections.charAt(i))))
                            return j;
                    }
                }
            }
        } catch (NullPointerException null_ex) {
            null_ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

}
