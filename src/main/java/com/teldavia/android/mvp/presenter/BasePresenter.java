package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.mvp.model.Model;
import com.teldavia.android.mvp.model.ModelImpl;
import com.teldavia.android.mvp.model.ModelTestImpl;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.ui.activity.IPlayerLineView;

/**
 * Base class which is extended by different presenters. Implements common logic:
 * <ul>
 * <li>Registration presenter on the event bus to receive responses during API request processing</li>
 * <li>Information about last failed request</li>
 * <li>Information about current processed request (based on {@link RequestType} enum constants)</li>
 * <li>Handling common errors({@link ErrorType}) for all requests</li>
 * </ul>
 *
 * @param <View> View which extends {@link com.arellomobile.mvp.MvpView} interface
 */

public class BasePresenter<View extends MvpView> extends MvpPresenter<View> implements IPlayerLineView {

    /**
     * Instance of model class. this instance can be replaced with mock in testing purpose.
     */
    protected Model model = new ModelImpl();

    /**
     * Last failed network event(subclass of {@link BaseServerEvent})
     */
    protected BaseServerEvent mLastFailedEvent;

    /**
     * Current request sent to {@link com.teldavia.android.api.PlayerlineService}.
     */
    protected RequestType mCurrentRequest;

    /**
     * Null until the first error; onConnectionError leaves it unchanged for error types it does
     * not map.
     */
    protected ErrorType mErrorType;

    /**
     * Registration presenter instance to receive responses
     */
    public void onStart() {
        // Subscribers here and in subclasses receive events only between onStart and onStop; each
        // onStop should pair with an earlier onStart.
        BusProvider.getInstance().register(this);
    }

    /**
     * Unregistration presenter instance from receiving responses
     */
    public void onStop() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Returns last failed event
     *
     * @return last failed network event
     */
    public BaseServerEvent getLastFailedEvent() {
        return mLastFailedEvent;
    }

    /**
     * Replace implementation of model with mock object
     */
    public void initWithTestModel() {
        // Only requests made after this call use the no-op model.
        model = new ModelTestImpl();
    }

    /**
     * Returns current API request type
     *
     * @return {@link RequestType} constant
     */
    public RequestType getCurrentRequest() {
        return mCurrentRequest;
    }

    /**
     * Method is used to handle common errors.
     *
     * @param request       currently executed API request
     * @param isServerAlert true - if response is alert message
     * @param errorType     current error type (Enum)
     * @param tag           tag
     * @param event         {@link NetworkErrorEvent} event
     */
    @Override
    public void onConnectionError(Object request, boolean isServerAlert,
                                  NetworkErrorTypes errorType, String tag, NetworkErrorEvent event) {

        // A null errorType throws NullPointerException at this switch. Unlisted types fall to
        // default and leave mErrorType as it was, so callers may report an earlier or null value.
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                mErrorType = ErrorType.NO_INTERNET;
                break;
            case CONNECTION_TIMEOUT:
                mErrorType = ErrorType.CONNECTION_TIMEOUT;
                break;
            case TOKEN_NOTHING:
                mErrorType = ErrorType.INVALID_TOKEN;
                break;
            default:
                break;
        }
    }


}
