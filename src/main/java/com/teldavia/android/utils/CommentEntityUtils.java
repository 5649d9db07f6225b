/*
 * Turns a comment's @mentions into tappable, colored runs, each with a small avatar in front.
 * getCommentWithHighlightedUsers doubles each mentioned "@" and colors the second "@" plus the
 * name; loadImageForUser then puts an avatar image on the first "@" of each pair. Both walk the
 * same entity list in the same order and derive offsets from each entity's posStart, so the second
 * must get the builder returned by the first together with the same list.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.model.comments.CommentEntity;
import com.teldavia.android.utils.spanable.TouchableSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentEntityUtils {

    /**
     * Returns null, not the plain text, when the list is null or empty.
     */
    public static SpannableStringBuilder getCommentWithHighlightedUsers(final Context context, String spannableString, ArrayList<CommentEntity> commentEntityList){
        if (commentEntityList == null || commentEntityList.isEmpty()) {
            return null;
        }

        for (final CommentEntity commentEntity : commentEntityList) {
            if (commentEntity == null || commentEntity.getUsername() == null) {
                continue;
            }

            // Each "@name" not already preceded by "@" becomes "@@name"; the lookbehind stops a
            // repeated username from being doubled again. Pattern.quote and quoteReplacement keep
            // regex characters and "$" or "\" in a name literal.
            spannableString = spannableString.replaceAll("(?<!@)@" + Pattern.quote(commentEntity.getUsername()),
                    Matcher.quoteReplacement("@@" + commentEntity.getUsername()));
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
        for (int i = 0; i < commentEntityList.size(); i++) {
            final CommentEntity commentEntity = commentEntityList.get(i);
            if (commentEntity == null || commentEntity.getUsername() == null) {
                continue;
            }

            int posStart;
            // posStart arrives as a string: "false" or 0 start the span at 1, and any other
            // non-number throws NumberFormatException. Adding i counts the one "@" inserted for
            // each earlier entity, which assumes entities come in text order. Example: "hi @bob
            // and @amy" with positions 3 and 12 becomes "hi @@bob and @@amy"; bob starts at
            // 3+0+1=4 and amy at 12+1+1=14, each the second "@".
            if ("false".equals(commentEntity.getPosStart()) || Integer.parseInt(commentEntity.getPosStart()) == 0) {
                posStart = 1;
            } else {
                posStart = Integer.parseInt(commentEntity.getPosStart()) + i + 1;
            }

            int posEnd = posStart + commentEntity.getUsername().length();

            final ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(android.R.color.holo_orange_dark));
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.comment_box_bg_color));
            TouchableSpan touchableSpan = new TouchableSpan(context.getResources().getColor(android.R.color.holo_orange_dark), context.getResources().getColor(android.R.color.white), context.getResources().getColor(R.color.transparent_white)) {

                @Override
                public void onClick(View widget) {
                    Utils.openUserProfile(context, commentEntity.getUserId());
                }
            };
            // The end is exclusive, so posStart to posEnd+1 covers "@" plus the name, e.g. 4 to 8
            // for "@bob". All three spans share that range, and a tap calls Utils.openUserProfile
            // with the entity's user id.
            spannableStringBuilder.setSpan(touchableSpan, posStart, posEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(span, posStart, posEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(backgroundColorSpan, posStart, posEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return spannableStringBuilder;
    }

    /**
     * Offsets only line up when spannableComment is the builder made by
     * getCommentWithHighlightedUsers from this same list. A null or empty list returns without any
     * change.
     */
    public static void loadImageForUser(final Context context, final SpannableStringBuilder spannableComment, final ArrayList<CommentEntity> commentEntityList, final TextView tvComment) {
        if (commentEntityList == null || commentEntityList.isEmpty()) {
            return;
        }
        for (int i = 0; i < commentEntityList.size(); i++) {
            final CommentEntity commentEntity = commentEntityList.get(i);
            if (commentEntity == null || commentEntity.getUsername() == null) {
                continue;
            }

            int posStart;
            if ("false".equals(commentEntity.getPosStart()) || Integer.parseInt(commentEntity.getPosStart()) == 0) {
                // Same offset rule as the highlighting pass minus one, so it lands on the first
                // "@" of each pair: 3 for bob and 13 for amy in that example; "false" or 0 uses
                // index 0.
                posStart = 0;
            } else {
                posStart = Integer.parseInt(commentEntity.getPosStart()) + i;
            }

            // A default avatar is decoded and scaled to a Utils.dpToPx(15) square for every
            // entity; it is the image when no avatar URL is set and the placeholder while one
            // loads.
            Bitmap defaultAvatarBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_user_no_image);
            defaultAvatarBitmap = Bitmap.createScaledBitmap(defaultAvatarBitmap, Utils.dpToPx(15), Utils.dpToPx(15), false);

            TouchableSpan touchableSpan = new TouchableSpan(context.getResources().getColor(android.R.color.holo_orange_dark), context.getResources().getColor(android.R.color.white), context.getResources().getColor(R.color.transparent_white)) {

                @Override
                public void onClick(View widget) {
                    Utils.openUserProfile(context, commentEntity.getUserId());
                }
            };
            // A one-character tappable span under the avatar opens the same profile.
            spannableComment.setSpan(touchableSpan, posStart, posStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            if (commentEntity.getUserAvatar() == null) {
                spannableComment.setSpan(new CenteredImageSpan(context, defaultAvatarBitmap), posStart, posStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // setText runs again after each span change so the view shows the current spans.
                tvComment.setText(spannableComment);
            } else {
                ImageSize targetSize = new ImageSize(70, 70);
                NonViewAware nonViewAware = new NonViewAware(targetSize, ViewScaleType.CROP);

                // These copies are needed because the anonymous listener can only capture
                // effectively final locals, and posStart is assigned in two branches.
                final int finalPosStart = posStart;
                final Bitmap finalDefaultAvatarBitmap = defaultAvatarBitmap;
                // NonViewAware lets the image loader fetch a 70 by 70 cropped bitmap without
                // binding it to a view; the listener places the result into the text itself.
                ImageLoader.getInstance().displayImage(commentEntity.getUserAvatar(), nonViewAware, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        CenteredImageSpan userProfileImage = new CenteredImageSpan(context, finalDefaultAvatarBitmap);
                        // The default avatar is shown at once while the real one loads; on failure
                        // or cancellation nothing further changes, so it stays.
                        spannableComment.setSpan(userProfileImage, finalPosStart, finalPosStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvComment.setText(spannableComment);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap is shrunk to the default avatar's size and made round
                        // before a new image span is set over the same character.
                        loadedImage = Bitmap.createScaledBitmap(loadedImage, Utils.dpToPx(15), Utils.dpToPx(15), false);
                        loadedImage = Utils.getCircleBitmap(loadedImage);
                        CenteredImageSpan userProfileImage = new CenteredImageSpan(context, loadedImage);
                        spannableComment.setSpan(userProfileImage, finalPosStart, finalPosStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvComment.setText(spannableComment);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

}
