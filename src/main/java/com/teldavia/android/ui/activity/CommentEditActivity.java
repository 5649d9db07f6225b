/*
 * Lets the user change the text of an existing comment and sends the change through
 * CommentEditPresenter. onCreate builds the toolbar, finds the views, wires the submit button and
 * fills the screen from the CommentItem passed in the intent. Tapping submit passes the comment
 * id, its news item title and the edited text to the presenter. The presenter answers through the
 * CommentEditView callbacks, which show and hide a progress dialog and, on success, return the new
 * text and id to the caller and close the screen.
 */
package com.teldavia.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.mvp.presenter.CommentEditPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.CommentEditView;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.ui.view.CustomAutoCompleteTextView;
import com.teldavia.android.utils.Utils;

public class CommentEditActivity extends BaseActionBarActivity implements View.OnClickListener, CommentEditView{
    private final String TAG = "CommentEditActivity";

    /**
     * Filled by the MVP library, which gets the instance from provideCommentEditPresenter below.
     */
    @InjectPresenter
    CommentEditPresenter      presenter;

    @ProvidePresenter
    CommentEditPresenter provideCommentEditPresenter() {

        // The binder's providePresenter calls this to create the instance, handing it this
        // activity as its view.
        return new CommentEditPresenter(this);
    }
    private ImageView mIvUserAvatar;
    private TextView  mTvUsername;
    private TextView  mTvDate;
    private TextView  mTvComment;
    private TextView  mTvUpdateComment;
    private CustomAutoCompleteTextView mEtComment;
    /**
     * The comment being edited. It stays null when the intent lacks the extra, and then the views
     * stay unfilled.
     */
    private CommentItem mCommentItemToEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_edit_activity);
        initToolbar();
        findViews();
        setListeners();
        // Runs last because it writes into the views that findViews has just looked up.
        initWithDataFromIntent();

    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit_comment:
                updateComment();
            break;
        }
    }

    private void findViews() {
        mIvUserAvatar = (ImageView) findViewById(R.id.user_photo);
        mTvUsername = (TextView) findViewById(R.id.comment_user);
        mTvDate = (TextView) findViewById(R.id.comment_time);
        mTvComment = (TextView) findViewById(R.id.comment_text);
        mEtComment = (CustomAutoCompleteTextView) findViewById(R.id.et_prediction_bar);
        mTvUpdateComment = (TextView) findViewById(R.id.tv_submit_comment);

    }

    private void setListeners() {
        mTvUpdateComment.setOnClickListener(this);
    }

    private void initWithDataFromIntent() {
        if ((null != getIntent()) && (getIntent().getExtras() != null)) {
            // The extra is a serialized CommentItem under "arg_comment_item"; a missing value
            // returns early.
            mCommentItemToEdit = (CommentItem) getIntent().getSerializableExtra("arg_comment_item");
            if (null == mCommentItemToEdit) return;
            ImageLoader.getInstance().displayImage(mCommentItemToEdit.userAvatar, mIvUserAvatar, getDisplayImageOptionsForComments());
            // The username gets a leading @, so name becomes @name. The edit field starts with the
            // current text, so the user edits it rather than retyping it.
            mTvUsername.setText("@" + mCommentItemToEdit.username);
            mTvDate.setText(Utils.getFormattedElapsedTimePeriod(mCommentItemToEdit.postDate));
            mTvComment.setText(mCommentItemToEdit.comment);
            mEtComment.setText(mCommentItemToEdit.comment);
            mTvUpdateComment.setText(getString(R.string.update_comment));
            mTvUpdateComment.setVisibility(View.VISIBLE);
            // Hides the options control and its separator on this comment row.
            findViewById(R.id.iv_comment_options).setVisibility(View.GONE);
            findViewById(R.id.tv_comment_time_options_separator).setVisibility(View.GONE);

        }
    }

    private void initToolbar() {
        setToolbarTitle(getString(R.string.comment_edit_activity_title));
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void updateComment() {

        // Sends the text in the edit field at click time, not the original comment; the id and
        // title come from the item read in initWithDataFromIntent.
        presenter.editComment(mCommentItemToEdit.id, mCommentItemToEdit.newsItemTitle, mEtComment.getText().toString());
    }

    protected DisplayImageOptions getDisplayImageOptionsForComments() {
        // Loading, an empty URI and a failure all show the same no-image drawable. Images are
        // cached in memory and on disk, downsampled by powers of two and decoded as RGB_565, which
        // takes 2 bytes per pixel instead of the 4 of ARGB_8888.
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
    public void onCommentEditingStart() {
        // Shown when the presenter begins the request; hideProgress closes it.
        showProgressDialog(getString(R.string.updating_comment), getString(R.string.please_wait));

    }

    @Override
    public void onCommentEditedSuccessfully(String commentId) {
        Toast.makeText(this, "Comment has been updated successfully", Toast.LENGTH_LONG).show();
        Intent resultData = new Intent();
        // The result carries the field's text under "arg_comment_text" and the id reported by the
        // presenter under "arg_comment_id".
        resultData.putExtra("arg_comment_text", mEtComment.getText().toString());
        resultData.putExtra("arg_comment_id", commentId);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onCommentEditingFailed(ErrorType errorType, BaseServerEvent e) {

    }

    @Override
    public void hideProgress() {
        // Closes the base class dialog opened in onCommentEditingStart.
        hideProgressDialog();
    }
}
