/*
 * Receives the stages of a comment edit: its start, a failure carrying an error category and
 * server event, or success carrying a string result.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface CommentEditView extends BaseMvpView {
    void onCommentEditingStart();
    void onCommentEditingFailed(ErrorType et, BaseServerEvent event);
    void onCommentEditedSuccessfully(String string);
}
