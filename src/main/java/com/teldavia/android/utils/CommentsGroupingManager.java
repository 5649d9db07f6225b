/*
 * Turns a flat comment list into the ordered groups a comment screen shows. Comments with a
 * positive news item id yield one CommentGroup per distinct news item, which is sorted and later
 * filled with every comment for that id; comments whose id is 0 are copied as general comments
 * and, only when idForMyComments is given, merged by date into GeneralCommentGroups between the
 * news groups. Comments for the news item matching idForMyComments go to ownComments instead of a
 * group. All lists are fields filled during getGroupedComments, so the getters return data only
 * after that call.
 */
package com.teldavia.android.utils;

import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.grouping.BaseCommentGroup;
import com.teldavia.android.model.comments.grouping.CommentGroup;
import com.teldavia.android.model.comments.grouping.GeneralCommentGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CommentsGroupingManager {

    private final String TAG = CommentsGroupingManager.class.getSimpleName();

    private ArrayList<BaseCommentGroup> allCommentGroupsList = new ArrayList<>();

    private ArrayList<BaseCommentGroup> groupsList = new ArrayList<>();

    private ArrayList<CommentItem> generalCommentsList = new ArrayList<>();
    private ArrayList<CommentItem> ownComments = new ArrayList<>();
    private ArrayList<CommentItem> comments;

    public CommentsGroupingManager(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    /**
     * With a null comment list the empty groupsList comes back and no field is filled.
     */
    public ArrayList<BaseCommentGroup> getGroupedComments(String idForMyComments) {
        if (comments == null) {
            return groupsList;
        }

        addCommentsToCommentGroups(idForMyComments);
        if (idForMyComments != null) {
            insertGeneralComments();
        }
        populateCommentGroups();

        return groupsList;
    }

    public ArrayList<CommentItem> getOwnComments() {
        return ownComments;
    }

    public ArrayList<CommentItem> getGeneralCommentsList() {
        return generalCommentsList;
    }

    public ArrayList<BaseCommentGroup> getGroupsList() {
        return groupsList;
    }

    private void addCommentsToCommentGroups(String idForMyComments) {

        for (CommentItem comment : comments) {
            // newsItemId must parse as an integer, or NumberFormatException ends the whole call.
            CommentGroup commentGroup = new CommentGroup(Integer.parseInt(comment.newsItemId), comment.newsItemCreatedDate, comment.newsItemTitle);

            if (commentGroup.getId() > 0) { //Only comments attached to a news item get a news item group.

                if (idForMyComments != null && comment.newsItemId.equals(idForMyComments)) {
                    ownComments.add(comment);
                } else {
                    // contains compares with equals, so a second comment for the same news item
                    // adds no group only as far as CommentGroup.equals matches the two.
                    if (!allCommentGroupsList.contains(commentGroup)) {
                        groupsList.add(commentGroup);
                        allCommentGroupsList.add(commentGroup);
                    }
                }
            } else {
                // Only an id of exactly 0 makes a general comment; any other comment failing the
                // check above ends up in no list.
                if (Integer.parseInt(comment.newsItemId) == 0) {
                    CommentItem generalComment = buildGeneralComment(comment);
                    generalCommentsList.add(generalComment);
                }
            }
        }
        // Sorting uses BaseCommentGroup's natural order; the general-comment placement below
        // assumes that order is newest first.
        Collections.sort(groupsList);
    }

    private void insertGeneralComments() {
        for (CommentItem comment : generalCommentsList) {
            int groupPos = -1;
            int insertPos = 0;
            Date commDate = Utils.stringToDate(comment.postDate);
            // Finds the first group dated before the comment; Date.compareTo returns exactly -1
            // for an earlier date. With no such group the comment goes after the last one, and at
            // index 0 it goes first.
            for (int i = 0; i < groupsList.size(); i++) {
                BaseCommentGroup group = groupsList.get(i);
                Date groupDate = Utils.stringToDate(group.getDateOfCreation());
                if (groupDate.compareTo(commDate) == -1) {
                    groupPos = i;
                    break;
                }
            }

            int previousPos;
            if (groupPos < 0) {
                previousPos = groupsList.size() - 1; //Last group
                insertPos = groupsList.size(); //Add comment after last newsItem
            } else if (groupPos == 0) {
                previousPos = -1; //Add to first position
            } else {
                previousPos = groupPos - 1; //Group before the first older one
                insertPos = groupPos;
            }

            BaseCommentGroup previousGroup = null;
            if (previousPos != -1 && !groupsList.isEmpty()) {
                previousGroup = groupsList.get(previousPos);
            }
            // When the group before the slot is not general but the one at the slot is, the
            // comment joins that one, so adjacent general comments share a group.
            if (!(previousGroup instanceof GeneralCommentGroup) && insertPos < groupsList.size()
                    && groupsList.get(insertPos) instanceof GeneralCommentGroup) {
                previousGroup = groupsList.get(insertPos);
            }

            // Example: groups dated the 5th, 3rd and 1st and a general comment from the 4th create
            // a general group at index 1; a second general comment from later on the 3rd finds the
            // 3rd's group now at index 2, sees the general group before it, and is added there.
            if (previousGroup != null && previousGroup instanceof GeneralCommentGroup) {
                previousGroup.addComment(comment);
            } else {
                GeneralCommentGroup generalGroup = new GeneralCommentGroup(Integer.parseInt(comment.newsItemId), comment.postDate, comment.newsItemTitle);
                generalGroup.addComment(comment);
                groupsList.add(insertPos, generalGroup);
            }
        }
    }

    private void populateCommentGroups() {
        for (BaseCommentGroup group : groupsList) {
            // Only news groups are filled here, since general groups already hold their comments;
            // containsComment keeps a comment from being added twice.
            if (group instanceof CommentGroup) {
                for (CommentItem comment : comments) {
                    if (Integer.parseInt(comment.newsItemId) == group.getId() && !group.containsComment(comment)) {
                        group.addComment(comment);
                    }
                }
            }
        }
    }

    private CommentItem buildGeneralComment(CommentItem comment) {
        // The copy is marked general and given isPro explicitly, while the comment passed in is
        // not modified here.
        CommentItem generalComment = new CommentItem(comment);
        generalComment.isPro = comment.isPro;
        generalComment.setGeneralComment(true);

        return generalComment;
    }
}
