/*
 * Builds three static lookup maps when the class is first used, and the MVP runtime then queries
 * them by class: presenter class to view-state provider, view class to a one-element list of
 * presenter binders, and strategy class to a shared strategy instance. Provider and binder classes
 * are found by adding "$$ViewStateProvider" or "$$PresentersBinder" to each listed name under APP
 * and loading the result reflectively, so a name whose class is absent is skipped instead of
 * failing. The maps are written only in the static block and only read afterwards.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lookup table that Moxy's runtime reads (MvpProcessor, MvpPresenter, ViewCommands), over the
 * app's checked-in *$$ViewStateProvider and *$$PresentersBinder classes. They are loaded by name,
 * so a class that is not in the build is simply not registered.
 */
public final class MoxyReflector {

    /**
     * Package prefix joined to every entry of PRESENTERS and VIEWS; for example
     * "mvp.presenter.HomePresenter" becomes APP plus that plus "$$ViewStateProvider".
     */
    private static final String APP = "com.teldavia.android.";

    /** Presenters whose PRESENTER$$ViewStateProvider supplies their view state. */
    private static final String[] PRESENTERS = {
            "mvp.presenter.AdsPresenter",
            "mvp.presenter.CommentEditPresenter",
            "mvp.presenter.CommentsPresenter",
            "mvp.presenter.ExpertsPresenter",
            "mvp.presenter.FilterPresenter",
            "mvp.presenter.FollowedPlayersPresenter",
            "mvp.presenter.HomePresenter",
            "mvp.presenter.LinesPresenter",
            "mvp.presenter.LoginPresenter",
            "mvp.presenter.NewsFeedPresenter",
            "mvp.presenter.PlayerProfilePresenter",
            "mvp.presenter.PlayersScreenPresenter",
            "mvp.presenter.PredictionBarPresenter",
            "mvp.presenter.ProfileEditPresenter",
            "mvp.presenter.ProfilePresenter",
            "mvp.presenter.SignUpPresenter",
    };

    /** Views whose VIEW$$PresentersBinder injects their presenters. */
    private static final String[] VIEWS = {
            "ui.activity.CommentEditActivity",
            "ui.activity.ExpertsActivity",
            "ui.activity.FavoriteActivity",
            "ui.activity.HomeActivity",
            "ui.activity.LinesActivity",
            "ui.activity.NewsFilterActivity",
            "ui.activity.PlayerlineLoginActivity",
            "ui.activity.PlayerlineSignupActivity",
            "ui.activity.PlayersScreenActivity",
            "ui.activity.ProfileActivity",
            "ui.activity.ProfileEditActivity",
            "ui.fragment.NewsFeedFragment",
            "ui.fragment.NewsItemFragment",
            "ui.fragment.PlayerProfileFragment",
    };

    /**
     * Keyed by the presenter class loaded from the same name; values are ViewStateProvider
     * instances, cast back in getViewState.
     */
    private static final Map<Class<?>, Object> sViewStateProviders = new HashMap<>();
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    static {
        for (String presenter : PRESENTERS) {
            // A provider class that exists but cannot be instantiated throws from newInstance,
            // which fails the whole static initialisation instead of being skipped.
            Object provider = newInstance(APP + presenter + "$$ViewStateProvider");
            if (provider != null) {
                sViewStateProviders.put(load(APP + presenter), provider);
            }
        }
        for (String view : VIEWS) {
            Object binder = newInstance(APP + view + "$$PresentersBinder");
            if (binder != null) {
                // Each view gets exactly one binder, wrapped in a single-element list because that
                // is the shape getPresenterBinders returns.
                sPresenterBinders.put(load(APP + view), Collections.singletonList(binder));
            }
        }
        // One instance per strategy class, shared by every caller of getStrategy.
        sStrategies.put(AddToEndSingleStrategy.class, new AddToEndSingleStrategy());
        sStrategies.put(AddToEndStrategy.class, new AddToEndStrategy());
        sStrategies.put(OneExecutionStateStrategy.class, new OneExecutionStateStrategy());
        sStrategies.put(SingleStateStrategy.class, new SingleStateStrategy());
        sStrategies.put(SkipStrategy.class, new SkipStrategy());
    }

    public MoxyReflector() {
    }

    public static Object getViewState(Class<?> presenterClass) {
        ViewStateProvider provider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
        // Null for a presenter with no registered provider; otherwise whatever the provider
        // builds, which for HomePresenter$$ViewStateProvider is a new state object per call.
        return provider == null ? null : provider.getViewState();
    }

    public static List<Object> getPresenterBinders(Class<?> delegated) {
        // Null when the class was not listed in VIEWS or its binder class was not found.
        return sPresenterBinders.get(delegated);
    }

    public static Object getStrategy(Class<?> strategyClass) {
        return sStrategies.get(strategyClass);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class maps to null so callers can test for absence; other loading errors
            // propagate.
            return null;
        }
    }

    private static Object newInstance(String name) {
        Class<?> cls = load(name);
        try {
            // Needs a no-argument constructor; checked reflective failures are rethrown unchecked.
            return cls == null ? null : cls.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
