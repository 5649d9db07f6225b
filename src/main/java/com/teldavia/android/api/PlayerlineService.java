/*
 * Runs the app's REST calls off the main thread and turns their results into event-bus posts.
 * Callers on the main thread use the static builders: each takes an Intent from a shared pool,
 * sets an operation code and its parameters, and passes it to startCommand. startCommand drops a
 * request identical to one still in flight; otherwise it records the request in a static pending
 * map and starts the service. onStartCommand queues accepted operations on a
 * PlayerlineServiceThread, which calls processIntent to make the matching PlayerlineApiMethods
 * call. The result or BaseRequestException is posted back to the main looper, where
 * onIntentProcessed retries, reports the error or posts an event, then removes the request from
 * the pending map. The service stops itself five seconds after that map empties, unless a new
 * request arrives in the meantime.
 */
package com.teldavia.android.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.teldavia.android.api.rest.RequestExceptionHandler;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.NoInternetConnectionException;
import com.teldavia.android.api.utils.RetryApiRequestHelper;
import com.teldavia.android.db.DataBaseHelper;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.ExpertsLoadedEvent;
import com.teldavia.android.eventbus.GcmRegistered;
import com.teldavia.android.eventbus.GcmRegistrationIdSentEvent;
import com.teldavia.android.eventbus.LinesLoadedEvent;
import com.teldavia.android.eventbus.MembershipCancelledEvent;
import com.teldavia.android.eventbus.MembershipExpiredEvent;
import com.teldavia.android.eventbus.MyFollowedPlayersLoaded;
import com.teldavia.android.eventbus.NewsFeedLoadedEvent;
import com.teldavia.android.eventbus.NewsItemWithCommentsLoaded;
import com.teldavia.android.eventbus.PlayerCommentsLoaded;
import com.teldavia.android.eventbus.PlayerProfileLoaded;
import com.teldavia.android.eventbus.PlayerProfileNewsLoaded;
import com.teldavia.android.eventbus.PlayersLoaded;
import com.teldavia.android.eventbus.ProExtendEvent;
import com.teldavia.android.eventbus.ResetedPasswordEvent;
import com.teldavia.android.eventbus.ResourcesLoadedEvent;
import com.teldavia.android.eventbus.SocialLoginSucceed;
import com.teldavia.android.eventbus.UserAccountDeleteEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserProfileLoaded;
import com.teldavia.android.eventbus.UserProfileUpdatedEvent;
import com.teldavia.android.eventbus.UserRegisteredEvent;
import com.teldavia.android.eventbus.VoteNewsSuccessEvent;
import com.teldavia.android.eventbus.comments.CommentDeletedEvent;
import com.teldavia.android.eventbus.comments.CommentEditedEvent;
import com.teldavia.android.eventbus.comments.CommentFlagged;
import com.teldavia.android.eventbus.comments.CommentPostedEvent;
import com.teldavia.android.eventbus.comments.CommentUnflagged;
import com.teldavia.android.eventbus.follow.AddedFollowedPlayerEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
import com.teldavia.android.eventbus.notifications.NotificationsStateChangedEvent;
import com.teldavia.android.eventbus.prediction.PredictedLineSuccessfully;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.model.FlagUnflagResponse;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.model.NewsFeedData;
import com.teldavia.android.model.VoteNewsResponse;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.PostCommentResponse;
import com.teldavia.android.model.followed.AddRemoveFollowPlayerResponse;
import com.teldavia.android.model.followed.MyFollowedPlayers;
import com.teldavia.android.model.newsitem.NewsItemResponse;
import com.teldavia.android.model.notifications.EnableDisableNotificationsResponse;
import com.teldavia.android.model.player.PlayerProfileNewsData;
import com.teldavia.android.model.player.PlayersResponse;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.model.pro.ProModel;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.resources.PlResources;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.model.user.ResetPasswordResponse;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.ui.activity.IPlayerLineView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The class is both the started Service that owns the worker thread and the IntentProcessor that
 * the thread calls back. A new operation needs five places that agree: a code in Operations, a
 * case in onStartCommand so it gets queued, a case in processIntent that calls the API, a case in
 * onIntentProcessed that posts the result, and a static builder that writes the same Parameters
 * keys that processIntent reads.
 */
public class PlayerlineService extends Service implements PlayerlineServiceThread.IntentProcessor
{
	// Api operations
	private interface Operations
	{
		// News
		int GET_NEWS_LIST            = 1;
		/**
		 * Codes are plain ints stored under Parameters.API_OPERATION. Each must be unique, because
		 * every switch in this class dispatches on the code alone. Duplicate detection also
		 * compares the code like any other extra, so two requests with equal parameters but
		 * different codes never collapse into one.
		 */
		int GET_SUBNEWS_LIST         = 2;
		/**
		 * Served either by the plain news call or by the sub news call, depending on the POSITION
		 * extra; see the matching case in processIntent.
		 */
		int GET_FOLLOWED_NEWS_LIST   = 3;

		// Lines
		int GET_LINES                = 4;
		int GET_EXPERTS              = 5;
		int GET_USER_PROFILE         = 6;
		int GET_PLAYERS              = 7;
		int GET_PLAYER_PROFILE_NEWS  = 8;
		int GET_PLAYER_PROFILE       = 9;
		int ADD_FOLLOWED_PLAYER      = 10;
		int DELETE_FOLLOWED_PLAYER   = 11;
		int FLAG_COMMENT             = 12;
		int UNFLAG_COMMENT           = 13;
		int UPDATE_USER_PROFILE      = 14;
		int LOGIN                    = 15;
		int REGISTER                 = 16;
		int PRO_EXTEND               = 17;
		int PRO_CANCEL               = 18;
		int PRO_EXPIRE               = 19;
		int CONFIG                   = 20;
		int REGISTER_GCM             = 21;
		int SEND_GCM_REGISTER_ID_TO_SERVER = 22;
		int ENABLE_NOTIFICATIONS_FOR_PLAYER = 23;
		int DISABLE_NOTIFICATIONS_FOR_PLAYER = 24;
		int GET_MY_FOLLOWED_PLAYERS  = 25;
		int GET_RESOURCES            = 26;
		int PRO_RECEIPT              = 27;
		int PREDICT_LINE             = 28;
		int GET_PLAYER_COMMENTS      = 29;
		int RESET_PASSWORD           = 30;
		int POST_COMMENT             = 31;
		int SOCIAL_LOGIN             = 32;
		int GET_NEWS_ITEM_WITH_COMMENTS = 33;
		int EDIT_COMMENT = 34;
		int DELETE_COMMENT = 35;
		int VOTE_NEWS = 36;
		int DELETE_ACCOUNT = 37;
	}

	/**
	 * This is the default when an intent has no API_OPERATION extra, or when onStartCommand
	 * receives a null intent. The value -1 matches none of the codes 1 to 37, so such an intent
	 * passes through every switch without action.
	 */
	public static final int NULL_OPERATION = -1;

	/**
	 * Extra keys shared by the static builders, which write them, and processIntent, which reads
	 * them back. A builder and its case must use the same constant. A key that is read but never
	 * written gives null, or the stated default, rather than an error. The interface is public so
	 * callers of performApiRequest can build their own intents with these keys.
	 */
	public interface Parameters
	{
		/**
		 * Holds one of the Operations codes. Every dispatch in this class reads it with
		 * NULL_OPERATION as the fallback.
		 */
		String API_OPERATION = "api_operation";

		// Internal parameter used to assign unique identifiers to requests
		String REQUEST_ID = "rid";

		// News parameters
		String SELECTED_SPORT = "selected_sport";
		String WEEK = "week";
		String PAGE_NUMBER = "page_number";
		String GAME_RANGE = "game_range";
		String USER_ID = "user_id";
		String USERNAME = "username";
		String NEW_EMAIL = "new_email";
		String FIRST_NAME = "first_name";
		String LAST_NAME = "last_name";
		String CITY = "city";
		String STATE = "state";
		String COUNTRY = "country";
		String AVATAR = "avatar";
		String AVATAR_FILE_NAME = "avatar_file_name";
		String EMAIl = "email";
		String SCREEN_NAME = "screenname";
		String PASSWORD = "password";

		String EXTEND_BY = "extend_by";
		String PAYMENT_TOKEN = "payment_token";
		String PAYMENT_DT = "payment_dt";
		String PAYMENT_TYPE = "payment_type";
		String ORDER_ID = "order_id";

		String PLAYER_ID = "player_id";
		String PLAYER_IDS = "player_ids";
		/**
		 * Used with two value types. The news operations store and read a String, while
		 * PREDICT_LINE stores an int and reads it with getIntExtra, defaulting to 0. Reading one
		 * type where the other was written gives null or 0, not an exception.
		 */
		String POSITION = "position";
		String COMMENT_ID = "comment_id";
		/**
		 * A boolean flag. For SEND_GCM_REGISTER_ID_TO_SERVER it also decides whether
		 * onIntentProcessed posts GcmRegistrationIdSentEvent. For PRO_EXTEND it is only forwarded
		 * to the API call.
		 */
		String SILENTLY = "silently";
		String GCM_TOKEN = "gcm_token";

		String EXCLUDED_NEWS_SOURCES = "excluded_news_sources";
		/**
		 * Read for GET_PLAYERS with default false and passed straight to getPlayers. Because it is
		 * an extra, a reload and a plain load for the same sport are separate requests.
		 */
		String RELOAD = "reload";

		String COMMENT = "commnet";
		String RESET_USER = "reset_user";

		String LINE_VALUE = "line_value";
		String TYPE = "type";
		String TYPE_ID = "type_id";
		String NEWS_ID = "news_id";
		String RECEIPT = "receipt";
		String RESTORE = "restore";

		String NEWS_ITEM_ID = "news_item_id";
		String TITLE = "title";
		/**
		 * A String that processIntent parses with Integer.valueOf after a non-null response, so it
		 * must hold a decimal integer.
		 */
		String VOTE = "vote";
		String USER_DATA = "user_data";
		String ACCESS_TOKEN = "access_token";
		String LOGIN_TYPE = "login_type";
		String INCLUDE_COMMENT = "include_comment";
		String SERVER_AUTH_CODE = "server_auth_code";
	}

	private static final String LOG_TAG = PlayerlineService.class.getSimpleName();

	/**
	 * Created for each service instance in onCreate. It is used only inside processIntent, which
	 * the worker thread calls.
	 */
	private PlayerlineApiMethods mApiMethods;
	private DataBaseHelper mDbHelper;
	/**
	 * Started in onCreate, and quit and cleared in onDestroy. onStartCommand hands accepted
	 * intents to it with put.
	 */
	private PlayerlineServiceThread mApiThread;
	private static final String API_THREAD_NAME = "PlayerlineApiThread";
	/**
	 * Main-looper handler. The first onCreate creates it, and because it is static it is kept
	 * across service instances. completeRequest posts results through it and finalizeRequest
	 * schedules the delayed stop on it, so both run on the main thread.
	 */
	private static Handler sHandler;
	/**
	 * The last id handed out. It starts at 0, so the first request gets id 1.
	 */
	private static Integer sLastRequestId = 0;

	/**
	 * Only one listener is held. Each builder that takes a listener overwrites it, and
	 * onIntentProcessed gives whatever is current when an error arrives to
	 * RequestExceptionHandler. That listener may belong to a later request than the one that
	 * failed.
	 */
	private static IPlayerLineView sUpdateUIListener;

	/**
	 * finalizeRequest schedules this when the pending map empties. It checks the map again when it
	 * fires, so a request that startCommand registered during the delay keeps the service running
	 * instead of being cut off by stopSelf.
	 */
	private final Runnable mStopRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(sPendingIntents.size() == 0)
			{
				PlayerlineService.this.stopSelf();
			}
		}
	};

	/**
	 * Requests that have started but are not yet finalized, keyed by their REQUEST_ID.
	 * startCommand fills it, getPendingRequestId searches it to collapse duplicates, and
	 * finalizeRequest empties it. In the shown paths all three run on the main thread, so this
	 * plain HashMap is touched from one thread only. Being static, it outlives any single service
	 * instance.
	 */
	private static final Map<Integer, Intent> sPendingIntents = new HashMap<Integer, Intent>();

	/**
	 * Every builder fills an Intent taken from here. Intents come back here once their request is
	 * finalized, or as soon as startCommand finds them to be a duplicate.
	 */
	private static final IntentPool sIntentPool = new IntentPool(30);

	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(final Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		if(sHandler == null)
		{
			sHandler = new Handler(Looper.getMainLooper());
		}
		mDbHelper = DataBaseHelper.getInstance(this);
		mApiMethods = new PlayerlineApiMethods(this);
		// The thread gets the main-thread handler and this service as the IntentProcessor it calls
		// back. A fresh thread is created and started for each service instance.
		mApiThread = new PlayerlineServiceThread(API_THREAD_NAME, sHandler, this);
		mApiThread.start();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// A null intent, such as one the system delivers when restarting a service, gives
		// NULL_OPERATION, which the switch below ignores.
		int operation = intent != null ?
				intent.getIntExtra(Parameters.API_OPERATION, NULL_OPERATION) :
				NULL_OPERATION;

		// All 37 Operations codes are listed here and all take the same path. The switch therefore
		// only filters out NULL_OPERATION and codes outside the set, which are dropped without
		// being queued.
		switch(operation)
		{
			// User profile
			case Operations.GET_USER_PROFILE:
			case Operations.UPDATE_USER_PROFILE:

			case Operations.LOGIN:
			case Operations.REGISTER:

			// Players profile
			case Operations.GET_PLAYER_PROFILE_NEWS:

			// News
			case Operations.GET_NEWS_LIST:
			case Operations.GET_LINES:
			case Operations.GET_EXPERTS:
			case Operations.GET_PLAYERS:
			case Operations.GET_SUBNEWS_LIST:
			case Operations.GET_FOLLOWED_NEWS_LIST:
			case Operations.GET_PLAYER_PROFILE:
			case Operations.FLAG_COMMENT:
			case Operations.UNFLAG_COMMENT:
			case Operations.ADD_FOLLOWED_PLAYER:
			case Operations.DELETE_FOLLOWED_PLAYER:
			case Operations.PRO_EXTEND:
			case Operations.PRO_EXPIRE:
			case Operations.PRO_CANCEL:
			case Operations.CONFIG:
			case Operations.REGISTER_GCM:
			case Operations.SEND_GCM_REGISTER_ID_TO_SERVER:
			case Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER:
			case Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER:
			case Operations.GET_MY_FOLLOWED_PLAYERS:
			case Operations.GET_RESOURCES:
			case Operations.PRO_RECEIPT:
			case Operations.PREDICT_LINE:
			case Operations.GET_PLAYER_COMMENTS:
			case Operations.RESET_PASSWORD:
			case Operations.POST_COMMENT:
			case Operations.SOCIAL_LOGIN:
			case Operations.GET_NEWS_ITEM_WITH_COMMENTS:
			case Operations.EDIT_COMMENT:
			case Operations.DELETE_COMMENT:
			case Operations.VOTE_NEWS:
			case Operations.DELETE_ACCOUNT:
				mApiThread.put(intent);
				break;
			default:
				break;
		}

		// With START_NOT_STICKY, the system does not recreate this service with a null intent
		// after killing the process. Requests lost that way are not replayed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the worker thread created in onCreate. A later onCreate starts a new one.
		if(mApiThread != null)
		{
			mApiThread.quit();
			mApiThread = null;
		}
	}

	/**
	 * Part of the IntentProcessor contract. Nothing is needed here, because stopping the service
	 * is driven by finalizeRequest rather than by the thread ending.
	 */
	@Override
	public void onServiceThreadEnd()
	{

	}

	/**
	 * The worker thread calls this for each queued intent. Each case reads its extras, makes one
	 * PlayerlineApiMethods call and hands the result to completeRequest. A BaseRequestException is
	 * kept in exception and reported after the switch. So every operation that finishes or throws
	 * that type reaches completeRequest once, always with finalize set to true. Other exception
	 * types are not caught here.
	 */
	@Override
	public void processIntent(final Intent intent)
	{
		int operation = intent.getIntExtra(Parameters.API_OPERATION, NULL_OPERATION);
		Log.d(LOG_TAG, "Request started. Operation: " + operation);

		BaseRequestException exception = null;
		switch(operation)
		{
			// News
			case Operations.GET_SUBNEWS_LIST:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);
					String excludedNewsSources =
							intent.getStringExtra(Parameters.EXCLUDED_NEWS_SOURCES);
					String position = intent.getStringExtra(Parameters.POSITION);

					// The final false is what separates this from GET_FOLLOWED_NEWS_LIST, which
					// makes the same call with true.
					NewsFeedData newsData =
							mApiMethods.getSubNewsList(
									selectedSport,
									position,
									excludedNewsSources,
									pageNumber,
									false);

					completeRequest(intent, null, newsData, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.GET_FOLLOWED_NEWS_LIST:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);
					String excludedNewsSources = intent.getStringExtra(Parameters.EXCLUDED_NEWS_SOURCES);
					String position = intent.getStringExtra(Parameters.POSITION);

					NewsFeedData followedNewsData;

					// A null position or the literal "all_positions" means no position filter, so
					// the whole followed feed comes from getNewsList. Any other value narrows it
					// with getSubNewsList. Both branches pass true where the unfiltered operations
					// pass false. Note that the two calls take their arguments in different
					// orders: sources come last in getNewsList, but before the page in
					// getSubNewsList.
					if(position == null || "all_positions".equals(position))
					{
						followedNewsData = mApiMethods.getNewsList(
								selectedSport,
								pageNumber,
								true,
								excludedNewsSources);
					}
					else
					{
						followedNewsData = mApiMethods.getSubNewsList(
								selectedSport,
								position,
								excludedNewsSources,
								pageNumber,
								true);
					}

					completeRequest(
							intent,
							null,
							followedNewsData,
							true, false );
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.GET_NEWS_LIST:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);
					String excludedNewsSources =
							intent.getStringExtra(Parameters.EXCLUDED_NEWS_SOURCES);

					// The same getNewsList call as the followed feed's unfiltered branch, but with
					// false in the flag position.
					NewsFeedData newsData =
							mApiMethods.getNewsList(
									selectedSport,
									pageNumber,
									false,
									excludedNewsSources);
					completeRequest(
							intent,
							null,
							newsData,
							true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			// Lines
			case Operations.GET_LINES:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					String gameRange = intent.getStringExtra(Parameters.GAME_RANGE);

					LinesData linesData = mApiMethods.getLines(selectedSport, gameRange);

					completeRequest(intent, null, linesData, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.GET_EXPERTS:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					String gameRange = intent.getStringExtra(Parameters.GAME_RANGE);

					ExpertsData expertsData = mApiMethods.getExperts(selectedSport, gameRange);
					completeRequest(
							intent, 
							null, 
							expertsData, 
							true, false );
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}

				break;
			}
			case Operations.GET_USER_PROFILE:
			{
				try
				{
					String userId = intent.getStringExtra(Parameters.USER_ID);

					ProfileData profileData = mApiMethods.getUserProfile(userId);
					completeRequest(intent, null, profileData, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}

				break;
			}

			case Operations.GET_PLAYERS:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					boolean reload = intent.getBooleanExtra(Parameters.RELOAD, false);

					PlayersResponse playersData = mApiMethods.getPlayers(selectedSport, reload);
					
					// The requested sport is stored on the response, because onIntentProcessed
					// builds PlayersLoaded from the payload alone. It is set only when player data
					// exists, which matches the check there that decides whether the event is
					// posted.
					if(playersData != null &&
						playersData.getPlayersData() != null)
					{
						playersData.setSelectedSport(selectedSport);
					}

					completeRequest(intent, null, playersData, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}

				break;
			}
			case Operations.GET_PLAYER_PROFILE_NEWS:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
					String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);

					PlayerProfileNewsData playerProfileNews =
							mApiMethods.loadPlayerNews(playerId, pageNumber);
					completeRequest(intent, null, playerProfileNews, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}

				break;
			}

			case Operations.GET_PLAYER_PROFILE:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);

					UserProfile playerProfile = mApiMethods.getPlayerProfile(playerId);
					completeRequest(intent, null, playerProfile, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.ADD_FOLLOWED_PLAYER:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);

					AddRemoveFollowPlayerResponse resultBaseitem =
							mApiMethods.addFollowedPlayer(playerId);
					completeRequest(intent, null, resultBaseitem, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.DELETE_FOLLOWED_PLAYER:
			{
				try
				{
					// Removal reads PLAYER_IDS, the plural key, while adding reads PLAYER_ID.
					// removeFollowedPlayer gets the string exactly as the builder stored it.
					String playerIds = intent.getStringExtra(Parameters.PLAYER_IDS);
					AddRemoveFollowPlayerResponse resultBaseitem =
							mApiMethods.removeFollowedPlayer(playerIds);
					completeRequest(intent, null, resultBaseitem, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.FLAG_COMMENT:
			{
				try
				{
					String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
					FlagUnflagResponse resultBaseitem =
							mApiMethods.flagUnflagComment(commentId, true);
					// The comment id is copied onto the response so onIntentProcessed can put it
					// into CommentFlagged. A null response skips this and later produces no event.
					if(resultBaseitem != null)
					{
						resultBaseitem.setCommentId(commentId);
					}
					completeRequest(intent, null, resultBaseitem, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.UNFLAG_COMMENT:
			{
				try
				{
					String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
					// Same flow as FLAG_COMMENT with false; the result ends as CommentUnflagged.
					FlagUnflagResponse resultBaseitem =
							mApiMethods.flagUnflagComment(commentId, false);
					if(resultBaseitem != null)
					{
						resultBaseitem.setCommentId(commentId);
					}
					completeRequest(intent, null, resultBaseitem, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.UPDATE_USER_PROFILE:
			{
				try
				{
					// Every field is read even when absent, so omitted ones reach
					// updateUserProfile as null. AVATAR is read here, but AVATAR_FILE_NAME is not.
					String username = intent.getStringExtra(Parameters.USERNAME);
					String newEmail = intent.getStringExtra(Parameters.NEW_EMAIL);
					String firstName = intent.getStringExtra(Parameters.FIRST_NAME);
					String lastName = intent.getStringExtra(Parameters.LAST_NAME);
					String city = intent.getStringExtra(Parameters.CITY);
					String state = intent.getStringExtra(Parameters.STATE);
					String country = intent.getStringExtra(Parameters.COUNTRY);
					String avatar = intent.getStringExtra(Parameters.AVATAR);

					ProfileData resultBaseItem =
							mApiMethods.updateUserProfile(username,
									newEmail,
									firstName,
									lastName,
									city,
									state,
									country,
									avatar);
					completeRequest(intent, null, resultBaseItem, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}

				break;
			}

			case Operations.LOGIN:
			{
				try
				{
					String email = intent.getStringExtra(Parameters.EMAIl);
					String password = intent.getStringExtra(Parameters.PASSWORD);

					LoginResult loginResult = mApiMethods.login(email, password);

					completeRequest(intent, null, loginResult, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.REGISTER:
			{
				try
				{
					String screenname = intent.getStringExtra(Parameters.SCREEN_NAME);
					String email = intent.getStringExtra(Parameters.EMAIl);
					String password = intent.getStringExtra(Parameters.PASSWORD);

					LoginResult loginResult = mApiMethods.register(screenname, email, password);

					completeRequest(intent, null, loginResult, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.PRO_CANCEL:
			{
				try
				{
					ProModel proModel = mApiMethods.proCancelMembership();
					completeRequest(intent, null, proModel, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.PRO_EXPIRE:
			{
				try
				{
					ProModel proModel = mApiMethods.proExpireMembership();
					completeRequest(intent, null, proModel, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.CONFIG:
			{
				try
				{
					// The Boolean result becomes the payload, and onIntentProcessed unboxes it.
					// This return value therefore decides whether AppConfigRetrieved is posted.
					Boolean success = mApiMethods.getAppConfigAndSaveToFile();
					completeRequest(intent, null, success, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.REGISTER_GCM:
			{
				try
				{
					// Reads no extras. The token it returns becomes the payload and is posted as
					// GcmRegistered when non-null.
					String gcmToken = mApiMethods.registerGcm();
					completeRequest(intent, null, gcmToken, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.SEND_GCM_REGISTER_ID_TO_SERVER:
			{
				try
				{
					String gcmToken = intent.getStringExtra(Parameters.GCM_TOKEN);
					boolean silently = intent.getBooleanExtra(Parameters.SILENTLY, false);
					BaseResponseItem baseResponse = mApiMethods.sendGcmRegisterId(gcmToken, silently);
					// silently goes both to the API call and to completeRequest, so a silent send
					// also suppresses GcmRegistrationIdSentEvent.
					completeRequest(intent, null, baseResponse, true, silently);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
					EnableDisableNotificationsResponse baseResponse = mApiMethods.enablePlayerNotifications(playerId);
					completeRequest(intent, null, baseResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
					EnableDisableNotificationsResponse baseResponse = mApiMethods.disablePlayerNotifications(playerId);
					completeRequest(intent, null, baseResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}


			case Operations.GET_MY_FOLLOWED_PLAYERS:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					MyFollowedPlayers baseResponse = mApiMethods.getMyFollowedPlayers(selectedSport);
					completeRequest(intent, null, baseResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}


			case Operations.GET_RESOURCES:
			{
				try
				{
					String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					PlResources baseResponse = mApiMethods.getResources(selectedSport);
					completeRequest(intent, null, baseResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.PRO_RECEIPT:
			{
				try
				{
					// RESTORE is read as a String. onIntentProcessed only logs this operation's
					// result.
					BaseResponseItem baseResponse = mApiMethods.proSendReceipt(
						intent.getStringExtra(Parameters.RECEIPT),
						intent.getStringExtra(Parameters.RESTORE));

					completeRequest(intent, null, baseResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.PRO_EXTEND:
			{
				try
				{
					String extendBy = intent.getStringExtra(Parameters.EXTEND_BY);
					String paymentToken = intent.getStringExtra(Parameters.PAYMENT_TOKEN);
					String paymentDt = intent.getStringExtra(Parameters.PAYMENT_DT);
					String paymentType = intent.getStringExtra(Parameters.PAYMENT_TYPE);
					String orderId = intent.getStringExtra(Parameters.ORDER_ID);
					boolean silently = intent.getBooleanExtra(Parameters.SILENTLY, false);

					ProModel proModel =
							mApiMethods.proExtend(extendBy,
									paymentToken,
									paymentDt,
									paymentType,
									orderId,
									silently);

					// silently reaches proExtend only. completeRequest gets false, so
					// ProExtendEvent is posted for any non-null model whatever the flag was.
					completeRequest(intent, null, proModel, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.PREDICT_LINE:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
					String type = intent.getStringExtra(Parameters.TYPE);
					String sport = intent.getStringExtra(Parameters.SELECTED_SPORT);
					String typeId = intent.getStringExtra(Parameters.TYPE_ID);
					String lineValue = intent.getStringExtra(Parameters.LINE_VALUE);
					String comment = intent.getStringExtra(Parameters.COMMENT);
					String newsId = intent.getStringExtra(Parameters.NEWS_ID);
					// POSITION is read as an int, defaulting to 0, and stored on a non-null
					// response as its place in the news list. The PredictedLineSuccessfully event
					// then carries it. The builder writes it as an int, unlike the String used by
					// the news operations.
					int position = intent.getIntExtra(Parameters.POSITION, 0);

					PredictLineForPlayerResponse baseResponse = mApiMethods.predictLine(
						playerId, type, sport, typeId, lineValue, comment, newsId);

					if(baseResponse != null)
					{
						baseResponse.setPositionInNewsList(position);
					}
					completeRequest(intent, null, baseResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.GET_PLAYER_COMMENTS:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
					String itemId = intent.getStringExtra(Parameters.NEWS_ITEM_ID);
					String page = intent.getStringExtra(Parameters.PAGE_NUMBER);
					PlayerComments baseResponse = mApiMethods.getPlayerComments(playerId, itemId, page);
					completeRequest(intent, null, baseResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}
			
			case Operations.RESET_PASSWORD:
			{
				try
				{
					String resetUser = intent.getStringExtra(Parameters.RESET_USER);

					ResetPasswordResponse response = mApiMethods.resetPassword(resetUser);
					completeRequest(intent, null, response, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.POST_COMMENT:
			{
				try
				{
					String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
					String itemId = intent.getStringExtra(Parameters.NEWS_ITEM_ID);
					String comment = intent.getStringExtra(Parameters.COMMENT);

					PostCommentResponse response = mApiMethods.postComment(playerId, itemId,
						comment);
					completeRequest(intent, null, response, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.SOCIAL_LOGIN:
			{
				try
				{
					String accessToken = intent.getStringExtra(Parameters.ACCESS_TOKEN);
					String userData = intent.getStringExtra(Parameters.USER_DATA);
					String loginType = intent.getStringExtra(Parameters.LOGIN_TYPE);

					LoginResult loginResult = mApiMethods.processSocialLogin(accessToken, userData, loginType);
					completeRequest(intent, null, loginResult, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.GET_NEWS_ITEM_WITH_COMMENTS:
			{
				try
				{
					String newsItemId = intent.getStringExtra(Parameters.NEWS_ITEM_ID);
					String includeComment = intent.getStringExtra(Parameters.INCLUDE_COMMENT);

					NewsItemResponse response = mApiMethods.getNewsItemWithComments(newsItemId,
						includeComment);
					completeRequest(intent, null, response, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.DELETE_COMMENT:
			{
				try
				{
					String commentId = intent.getStringExtra(Parameters.COMMENT_ID);

					BaseResponseItem response = mApiMethods.deleteComment(commentId);
					completeRequest(intent, null, response, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.EDIT_COMMENT:
			{
				try
				{
					String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
					String title = intent.getStringExtra(Parameters.TITLE);
					String comment = intent.getStringExtra(Parameters.COMMENT);

					BaseResponseItem response = mApiMethods.editComment(commentId, title, comment);
					completeRequest(intent, null, response, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.VOTE_NEWS:
			{
				try
				{
					String newsId = intent.getStringExtra(Parameters.NEWS_ID);
					String vote = intent.getStringExtra(Parameters.VOTE);

					VoteNewsResponse voteNewsResponse = mApiMethods.voteNews(newsId, vote);
					// After a non-null response, the requested vote is parsed and stored as the
					// vote state that VoteNewsSuccessEvent later carries. vote must be a decimal
					// integer string such as "1". A NumberFormatException from Integer.valueOf is
					// not a BaseRequestException, so this catch does not receive it.
					if(voteNewsResponse != null)
					{
						voteNewsResponse.setVoteState(Integer.valueOf(vote));
					}
					completeRequest(intent, null, voteNewsResponse, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}

			case Operations.DELETE_ACCOUNT:
			{
				try
				{
					// The boolean result is autoboxed as the payload, but onIntentProcessed posts
					// UserAccountDeleteEvent without reading it.
					boolean response = mApiMethods.removeUserAccount();
					completeRequest(intent, null, response, true, false);
				}
				catch(final BaseRequestException e)
				{
					exception = e;
				}
				break;
			}
		}

		// Errors take the same route to the main thread as results, with a null payload, so retry
		// and error reporting also happen in onIntentProcessed.
		if(exception != null)
		{
			exception.printStackTrace();
			completeRequest(intent, exception, null, true, false);
		}
	}

	/**
	 * Returns startCommand's id: a fresh one, or the id of an identical request still pending, in
	 * which case no second call is made. Must be called on the main thread, because startCommand
	 * throws otherwise.
	 */
	public static int getNewsList(final Context context,
	                              final String selectedSport,
	                              final String pageNumber,
	                              final String excludedNewsSources,
	                              final IPlayerLineView updateUIListener)
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;
		
		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_NEWS_LIST);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
		intent.putExtra(Parameters.PAGE_NUMBER, pageNumber);
		intent.putExtra(Parameters.EXCLUDED_NEWS_SOURCES, excludedNewsSources);

		return startCommand(context, intent);
	}

	/**
	 * Parameters come in the order sport, page, position, sources, while getFollowedNewsList takes
	 * sources before position. The extras are keyed, so only the call sites depend on this order.
	 */
	public static int getSubNewsList(final Context context,
	                                 final String selectedSport,
	                                 final String pageNumber,
	                                 final String position,
	                                 final String excludedNewsSources,
	                                 final IPlayerLineView updateUIListener)
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_SUBNEWS_LIST);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
		intent.putExtra(Parameters.POSITION, position);
		intent.putExtra(Parameters.PAGE_NUMBER, pageNumber);
		intent.putExtra(Parameters.EXCLUDED_NEWS_SOURCES, excludedNewsSources);

		return startCommand(context, intent);
	}

	/**
	 * Passing null or "all_positions" as position makes processIntent fetch the unfiltered
	 * followed feed through getNewsList.
	 */
	public static int getFollowedNewsList(final Context  context,
	                                      final String   selectedSport,
	                                      final String   pageNumber,
	                                      final String   excludedNewsSources,
	                                      final String   position,
	                                      final IPlayerLineView updateUIListener)
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_FOLLOWED_NEWS_LIST);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
		intent.putExtra(Parameters.PAGE_NUMBER, pageNumber);
		intent.putExtra(Parameters.EXCLUDED_NEWS_SOURCES, excludedNewsSources);
		intent.putExtra(Parameters.POSITION, position);

		return startCommand(context, intent);
	}

	/**
	 * Writes the same extras as getExperts except for the operation code. A lines request and an
	 * experts request for the same sport and range therefore never count as duplicates of each
	 * other.
	 */
	public static int getLines(final Context     context,
	                           final String      selectedSport,
	                           final String      gameRange,
	                           final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_LINES);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
		intent.putExtra(Parameters.GAME_RANGE, gameRange);

		return startCommand(context, intent);
	}

	public static int getExperts(final Context     context,
	                             final String      selectedSport,
	                             final String      gameRange,
	                             final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_EXPERTS);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
		intent.putExtra(Parameters.GAME_RANGE, gameRange);

		return startCommand(context, intent);
	}

	/**
	 * Writes PLAYER_ID only. A non-null result arrives as PlayerProfileLoaded.
	 */
	public static int getPlayerProfile(final Context     context,
	                                   final String      playerId,
	                                   final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYER_PROFILE);
		intent.putExtra(Parameters.PLAYER_ID, playerId);

		return startCommand(context, intent);
	}

	/**
	 * A non-null result arrives as UserProfileLoaded.
	 */
	public static int getUserProfile(final Context     context,
	                                 final String      userId,
	                                 final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_USER_PROFILE);
		intent.putExtra(Parameters.USER_ID, userId);

		return startCommand(context, intent);
	}

	/**
	 * Null arguments are stored as null extras. Duplicate detection compares values with null-safe
	 * equality, so two pending updates that leave the same fields null still match.
	 */
	public static int updateUserProfile(final Context  context,
	                                    final String   username,
	                                    final String   newEmail,
	                                    final String   firstName,
	                                    final String   lastName,
	                                    final String   city,
	                                    final String   state,
	                                    final String   country,
	                                    final String   avatar,
	                                    final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.UPDATE_USER_PROFILE);
		intent.putExtra(Parameters.USERNAME, username);
		intent.putExtra(Parameters.NEW_EMAIL, newEmail);
		intent.putExtra(Parameters.FIRST_NAME, firstName);
		intent.putExtra(Parameters.LAST_NAME, lastName);
		intent.putExtra(Parameters.CITY, city);
		intent.putExtra(Parameters.STATE, state);
		intent.putExtra(Parameters.COUNTRY, country);
		intent.putExtra(Parameters.AVATAR, avatar);

		return startCommand(context, intent);
	}

	/**
	 * Carries only the operation code. While one deletion is pending, every further call returns
	 * that request's id and starts nothing.
	 */
	public static int deleteUserAccount(final Context  context,
	                                    final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.DELETE_ACCOUNT);

		return startCommand(context, intent);
	}

	public static int getPlayerProfileNews(final Context context,
	                                       final String playerId,
	                                       final String pageNumber,
	                                       final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYER_PROFILE_NEWS);
		intent.putExtra(Parameters.PLAYER_ID, playerId);
		intent.putExtra(Parameters.PAGE_NUMBER, pageNumber);
		
		return startCommand(context, intent);
	}

	/**
	 * Two logins with the same email and password made while the first is pending collapse into
	 * one request with one id.
	 */
	public static int login(final Context context,
	                        final String  email,
	                        final String  password,
	                        final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.LOGIN);
		intent.putExtra(Parameters.EMAIl, email);
		intent.putExtra(Parameters.PASSWORD, password);

		return startCommand(context, intent);
	}

	/**
	 * Sets the same extras as login plus SCREEN_NAME. A non-null result arrives as
	 * UserRegisteredEvent rather than UserLoggedInEvent, although both carry a LoginResult.
	 */
	public static int register(final Context context,
	                           final String  screenname,
	                           final String  email,
	                           final String  password,
	                           final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.REGISTER);
		intent.putExtra(Parameters.SCREEN_NAME, screenname);
		intent.putExtra(Parameters.EMAIl, email);
		intent.putExtra(Parameters.PASSWORD, password);

		return startCommand(context, intent);
	}

	/**
	 * The silently flag is stored as an extra, so otherwise identical calls that differ only in
	 * this flag are separate requests.
	 */
	public static int proExtendMembership(final Context  context,
	                                      final String   extendBy,
	                                      final String   paymentToken,
	                                      final String   paymentDt,
	                                      final String   paymentType,
	                                      final String   orderId,
	                                      final IPlayerLineView updateUIListener,
	                                      final boolean  silently )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.PRO_EXTEND);
		intent.putExtra(Parameters.EXTEND_BY, extendBy);
		intent.putExtra(Parameters.PAYMENT_TOKEN, paymentToken);
		intent.putExtra(Parameters.PAYMENT_DT, paymentDt);
		intent.putExtra(Parameters.PAYMENT_TYPE, paymentType);
		intent.putExtra(Parameters.ORDER_ID, orderId);
		intent.putExtra(Parameters.SILENTLY, silently);

		return startCommand(context, intent);
	}

	/**
	 * Takes no listener and leaves sUpdateUIListener as the previous builder set it. Errors from
	 * this request are reported to that earlier listener.
	 */
	public static int proSendReceipt(final Context context,
		final String               receipt,
		final String               restore )
	{
		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.PRO_RECEIPT);
		intent.putExtra(Parameters.RECEIPT, receipt);
		intent.putExtra(Parameters.RESTORE, restore);

		return startCommand(context, intent);
	}

	/**
	 * Carries only the operation code, so repeated calls while one is pending collapse into a
	 * single request. Success shows a toast and posts MembershipCancelledEvent.
	 */
	public static int proCancelMembership(final Context  context,
	                                      final IPlayerLineView updateUIListener)
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.PRO_CANCEL);

		return startCommand(context, intent);
	}

	/**
	 * Same shape as proCancelMembership. Success shows a toast and posts MembershipExpiredEvent.
	 */
	public static int proExpireMembership(final Context  context,
	                                      final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.PRO_EXPIRE);

		return startCommand(context, intent);
	}

	public static int getAppConfig(final Context  context,
	                               final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.CONFIG);

		return startCommand(context, intent);
	}
	
	/**
	 * Pass silently as true to send the token without GcmRegistrationIdSentEvent being posted on
	 * success.
	 */
	public static int sendGcmRegisterId(final Context context,
		                                        final String  gcmToken,
		                                        final IPlayerLineView updateUIListener,
		                                        final boolean silently)
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.SEND_GCM_REGISTER_ID_TO_SERVER);
		intent.putExtra(Parameters.GCM_TOKEN, gcmToken);
		intent.putExtra(Parameters.SILENTLY, silently);

		return startCommand(context, intent);
	}

	/**
	 * A non-null result arrives as NotificationsStateChangedEvent with true for the enabled state.
	 */
	public static int enablePlayerNotifications(final Context context,
	                                       final String  playerId,
	                                       final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER);
		intent.putExtra(Parameters.PLAYER_ID, playerId);

		return startCommand(context, intent);
	}


	/**
	 * A non-null result arrives as NotificationsStateChangedEvent with false.
	 */
	public static int disablePlayerNotifications(final Context context,
	                                            final String  playerId,
	                                            final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER);
		intent.putExtra(Parameters.PLAYER_ID, playerId);

		return startCommand(context, intent);
	}

	/**
	 * On success a MyFollowedPlayersLoaded event is always posted, carrying null when the response
	 * has no followed-player list.
	 */
	public static int getMyFollowedPlayers(final Context    context,
	                                       final String     selectedSport,
	                                       final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_MY_FOLLOWED_PLAYERS);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);

		return startCommand(context, intent);
	}

	public static int getResources(final Context     context,
	                               final String      selectedSport,
	                               final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_RESOURCES);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);

		return startCommand(context, intent);
	}


	/**
	 * reload is stored as a boolean extra, so a reload and a plain load for the same sport are
	 * distinct requests and both run.
	 */
	public static int getPlayers(final Context context,
	                             final String selectedSport,
	                             final IPlayerLineView updateUIListener,
	                             final boolean reload)
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYERS);
		intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
		intent.putExtra(Parameters.RELOAD, reload);

		return startCommand(context, intent);
	}

	public static int addFollowedPlayer(final Context context,
		                                    final String playerId,
		                                    final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.ADD_FOLLOWED_PLAYER);
		intent.putExtra(Parameters.PLAYER_ID, playerId);

		return startCommand(context, intent);
	}

	/**
	 * playerIds is passed as a single String under PLAYER_IDS. Its format is left to the caller
	 * and the API method.
	 */
	public static int removeFollowedPlayer(final Context context,
	                                       final String playerIds,
	                                       final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.DELETE_FOLLOWED_PLAYER);
		intent.putExtra(Parameters.PLAYER_IDS, playerIds);

		return startCommand(context, intent);
	}

	/**
	 * position is an int stored under the same POSITION key that the news builders use for a
	 * String. processIntent reads it with getIntExtra for this operation only.
	 */
	public static int predictLine(final Context context,
	                              final String playerId,
	                             	final String type,
	                             	final String sport,
	                              final String typeId,
	                             	final String lineValue,
	                             	final String comment,
	 		                            final String newsId,
	 		                            final IPlayerLineView updateUIListener,
	 		                            final int position)
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;


		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.PREDICT_LINE);
		intent.putExtra(Parameters.PLAYER_ID, playerId);
		intent.putExtra(Parameters.TYPE, type);
		intent.putExtra(Parameters.SELECTED_SPORT, sport);
		intent.putExtra(Parameters.TYPE_ID, typeId);
		intent.putExtra(Parameters.LINE_VALUE, lineValue);
		intent.putExtra(Parameters.COMMENT, comment);
		intent.putExtra(Parameters.NEWS_ID, newsId);
		intent.putExtra(Parameters.POSITION, position);

		return startCommand(context, intent);
	}

	public static int flagComment(final Context context,
		final String commentId,
		final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.FLAG_COMMENT);
		intent.putExtra(Parameters.COMMENT_ID, commentId);

		return startCommand(context, intent);
	}

	public static int unflagComment(final Context context,
		                                final String commentId,
		                                final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.UNFLAG_COMMENT);
		intent.putExtra(Parameters.COMMENT_ID, commentId);

		return startCommand(context, intent);
	}

	/**
	 * itemsId is stored under NEWS_ITEM_ID, and processIntent reads it back as itemId.
	 */
	public static int getPlayerComments(final Context context,
		                                    final String playerId,
		                                    final String itemsId,
		                                    final String pageNumber,
		                                    final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYER_COMMENTS);
		intent.putExtra(Parameters.PLAYER_ID, playerId);
		intent.putExtra(Parameters.NEWS_ITEM_ID, itemsId);
		intent.putExtra(Parameters.PAGE_NUMBER, pageNumber);

		return startCommand(context, intent);
	}

	/**
	 * ResetedPasswordEvent is posted only when the response reports success.
	 */
	public static int resetPassword(final Context context, final String resetUser,
	                                final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.RESET_PASSWORD);
		intent.putExtra(Parameters.RESET_USER, resetUser);

		return startCommand(context, intent);
	}

	public static int postComment(final Context context, final String playerId,
	                              final String itemId, final String comment,
	                              final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.POST_COMMENT);
		intent.putExtra(Parameters.PLAYER_ID, playerId);
		intent.putExtra(Parameters.NEWS_ITEM_ID, itemId);
		intent.putExtra(Parameters.COMMENT, comment);

		return startCommand(context, intent);
	}

	public static int processSocialLogin(final Context context, String accessToken,
	                                     String userData,
	                                     String loginType,
	                                     final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.SOCIAL_LOGIN);
		intent.putExtra(Parameters.ACCESS_TOKEN, accessToken);
		intent.putExtra(Parameters.USER_DATA, userData);
		intent.putExtra(Parameters.LOGIN_TYPE, loginType);

		return startCommand(context, intent);
	}


	/**
	 * newsId is stored under NEWS_ITEM_ID here, not under NEWS_ID as in voteNews and predictLine.
	 */
	public static int getNewsItemWithComments(final Context context, String newsId,
	                                          String includeComment,
	                                          final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.GET_NEWS_ITEM_WITH_COMMENTS);
		intent.putExtra(Parameters.NEWS_ITEM_ID, newsId);
		intent.putExtra(Parameters.INCLUDE_COMMENT, includeComment);

		return startCommand(context, intent);
	}


	public static int editComment(final Context context, final String commentId,
	                              final String title, final String comment,
	                              final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.EDIT_COMMENT);
		intent.putExtra(Parameters.COMMENT_ID, commentId);
		intent.putExtra(Parameters.TITLE, title);
		intent.putExtra(Parameters.COMMENT, comment);

		return startCommand(context, intent);
	}

	public static int deleteComment(final Context context, final String commentId,
	                                final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.DELETE_COMMENT);
		intent.putExtra(Parameters.COMMENT_ID, commentId);

		return startCommand(context, intent);
	}

	/**
	 * vote must parse as an integer; see the VOTE_NEWS case in processIntent.
	 */
	public static int voteNews(final Context context,
                             final String newsId,
                             final String vote,
                             final IPlayerLineView updateUIListener )
	{
		// We should set handlers before startCommand call, because startCommand
		// could remove intent from pending queue and don't set handlers. So we
		// need to update handlers before startCommand.
		sUpdateUIListener = updateUIListener;

		final Intent intent = sIntentPool.get(context, PlayerlineService.class);
		intent.putExtra(Parameters.API_OPERATION, Operations.VOTE_NEWS);
		intent.putExtra(Parameters.NEWS_ID, newsId);
		intent.putExtra(Parameters.VOTE, vote);

		return startCommand(context, intent);
	}

	/**
	 * Starts an intent the caller built, without touching sUpdateUIListener. The intent must hold
	 * one of the Operations codes under API_OPERATION, since onStartCommand queues nothing else.
	 * The main-thread rule of startCommand applies here too.
	 */
	public static int performApiRequest(final Context context, Intent intent)
	{
		return startCommand(context, intent);
	}
	
	/**
	 * Moves the outcome from the worker thread to the main looper. onIntentProcessed shows toasts,
	 * posts events and changes sPendingIntents, and it relies on running there.
	 */
	private void completeRequest(final Intent intent,
	                             final Exception exception,
	                             final Object payload,
	                             final boolean finalize,
	                             final boolean silently) 
	{
		sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				PlayerlineService.this.onIntentProcessed(intent, exception, payload, finalize, silently);
			}
		});
	}

	/**
	 * Runs on the main thread through completeRequest. With an exception it chooses between retry
	 * and reporting, then returns early. Otherwise it resets the retry count, posts the
	 * operation's event and finalizes. The parameter first, named finalize in completeRequest, is
	 * true on every call from processIntent. When it is false, the intent is neither removed from
	 * the pending map nor returned to the pool.
	 */
	public void onIntentProcessed(final Intent    intent,
	                              final Exception exception,
	                              final Object payload,
	                              final boolean first,
	                              final boolean silently)
	{
		int operation = intent.getIntExtra(Parameters.API_OPERATION, NULL_OPERATION);

		// Retry failed requests unless the error is a general one or there is no connection
		if(exception != null)
		{
			// The shared retry helper is initialized with this service the first time any request
			// fails.
			if(!RetryApiRequestHelper.getInstance().alreadyInitialized())
			{
				RetryApiRequestHelper.getInstance().init(PlayerlineService.this);
			}
			
			// Retry happens only while the helper allows it and the error is neither
			// GeneralErrorException nor NoInternetConnectionException. Those two types, and any
			// error once canRetry returns false, go straight to the exception handler.
			if(RetryApiRequestHelper.getInstance().canRetry() &&
				!(exception instanceof GeneralErrorException)&&
				!(exception instanceof NoInternetConnectionException))
			{
				// The request leaves the pending map and its intent goes back to the pool before
				// performRetry receives that same intent. A new request with the same extras
				// started meanwhile is therefore not collapsed into the retry.
				if(first)
				{
					finalizeRequest(intent);
					sIntentPool.put(intent);
				}

				RetryApiRequestHelper.getInstance().performRetry(intent);
			}
			else
			{
				// Resetting here means the next failing request starts again from a zero retry
				// count.
				RetryApiRequestHelper.getInstance().resetRetriesCount();

				// The error is shown through whichever listener the most recent builder stored.
				// That listener is null if no builder has set one yet or if the caller passed
				// null.
				new RequestExceptionHandler(sUpdateUIListener).handleException(exception);
				if(first)
				{
					finalizeRequest(intent);
					sIntentPool.put(intent);
				}
			}
			
			return;
		}
		else
		{
			// Any success resets the helper's retry count, whichever request it belongs to.
			RetryApiRequestHelper.getInstance().resetRetriesCount();
		}

		// Cases differ in how they gate their event. Some post on any non-null payload, some also
		// require success, and a few post without reading the payload at all. Check the case
		// before treating an event as proof of success.
		switch(operation)
		{
			// News
			case Operations.GET_SUBNEWS_LIST:
			// All three news operations post the same event type, built from the feed data alone.
			case Operations.GET_NEWS_LIST:
			case Operations.GET_FOLLOWED_NEWS_LIST:
			{
				NewsFeedData newsData = (NewsFeedData) payload;

				if(newsData != null)
				{
					BusProvider.getInstance().post(new NewsFeedLoadedEvent(newsData));
				}
				break;
			}

			// Lines
			case Operations.GET_LINES:
			{
				LinesData linesData = (LinesData) payload;
				if(linesData != null)
				{
					BusProvider.getInstance().post(new LinesLoadedEvent(linesData));
				}
				break;
			}
			case Operations.GET_EXPERTS:
			{
				ExpertsData expertsData = (ExpertsData) payload;
				if(expertsData != null)
				{
					BusProvider.getInstance().post(new ExpertsLoadedEvent(expertsData));
				}
				break;
			}
			case Operations.GET_USER_PROFILE:
			{
				ProfileData profileData = (ProfileData) payload;

				if(profileData != null)
				{
					BusProvider.getInstance().post(new UserProfileLoaded(profileData));
				}
				break;
			}

			case Operations.GET_PLAYERS:
			{
				Log.d(LOG_TAG, "getPlayers request finished");
				
				PlayersResponse playersResponse = (PlayersResponse) payload;
				// Posted only when player data exists. The sport comes from the value
				// processIntent stored on the response.
				if(playersResponse != null &&
					playersResponse.getPlayersData() != null)
				{
					String selectedSport = playersResponse.getSelectedSport();
					
					BusProvider.getInstance().post(
						new PlayersLoaded(selectedSport, playersResponse.getPlayersData().getPlayers()));
				}

				break;
			}
			case Operations.GET_PLAYER_PROFILE_NEWS:
			{
				Log.d(LOG_TAG, "GetPlayerProfileNews");
				
				PlayerProfileNewsData playerNewsProfile = (PlayerProfileNewsData) payload;
				if(playerNewsProfile != null)
				{
					BusProvider.getInstance().post(new PlayerProfileNewsLoaded(playerNewsProfile));
				}
				break;
			}
			
			case Operations.GET_PLAYER_PROFILE:
			{
				UserProfile playerProfile = (UserProfile) payload;
				if(playerProfile != null)
				{
					BusProvider.getInstance().post(new PlayerProfileLoaded(playerProfile));
				}
				break;
			}

			case Operations.ADD_FOLLOWED_PLAYER:
			{
				Log.d(LOG_TAG, "addFollowedPlayer request finished");
				final AddRemoveFollowPlayerResponse baseResponse =
						(AddRemoveFollowPlayerResponse) payload;

				if(baseResponse != null)
				{
					BusProvider.getInstance().post(new AddedFollowedPlayerEvent(baseResponse));
				}
				break;
			}

			case Operations.DELETE_FOLLOWED_PLAYER:
			{
				Log.d(LOG_TAG, "deleteFollowedPlayer request finished");
				final AddRemoveFollowPlayerResponse baseResponse =
						(AddRemoveFollowPlayerResponse) payload;
				// Unlike ADD_FOLLOWED_PLAYER, removal also requires success before
				// RemovedFollowedPlayerEvent is posted.
				if(baseResponse != null && baseResponse.success)
				{
					BusProvider.getInstance().post(new RemovedFollowedPlayerEvent(baseResponse));
				}
				break;
			}

			case Operations.FLAG_COMMENT:
			{
				Log.d(LOG_TAG, "flag comment request complete");
				final FlagUnflagResponse baseResponse = (FlagUnflagResponse) payload;
				// getCommentId returns the id that processIntent copied from the request extras.
				if(baseResponse != null && baseResponse.success)
				{
					BusProvider.getInstance().post(new CommentFlagged(baseResponse.getCommentId()));
				}
				break;
			}

			case Operations.UNFLAG_COMMENT:
			{
				Log.d(LOG_TAG, "unflag comment request complete");
				final FlagUnflagResponse baseResponse = (FlagUnflagResponse) payload;
				if(baseResponse != null && baseResponse.success)
				{
					BusProvider.getInstance().post(new CommentUnflagged(baseResponse.getCommentId()));
				}
				break;
			}

			case Operations.UPDATE_USER_PROFILE:
			{
				Log.d(LOG_TAG, "UPDATE_USER_PROFILE success");
				// Posted on any completion without an exception; the returned ProfileData is not
				// inspected.
				BusProvider.getInstance().post(new UserProfileUpdatedEvent());
				break;
			}

			case Operations.LOGIN:
			{
				Log.d(LOG_TAG, "Login request finished");
				final LoginResult loginResult = (LoginResult) payload;
				// Posted on any non-null result. Success is not checked here, unlike SOCIAL_LOGIN.
				if(loginResult != null)
				{
					BusProvider.getInstance().post(new UserLoggedInEvent(loginResult));
				}

				break;
			}

			case Operations.REGISTER:
			{
				Log.d(LOG_TAG, "Register request finished");
				final LoginResult loginResult = (LoginResult) payload;
				if(loginResult != null)
				{
					BusProvider.getInstance().post(new UserRegisteredEvent(loginResult));
				}
				break;
			}

			case Operations.PRO_EXTEND:
			{
				Log.d(LOG_TAG, "Pro extend request finished");
				ProModel proModel = (ProModel) payload;

				if(proModel != null)
				{
					BusProvider.getInstance().post(new ProExtendEvent(proModel));
				}
				break;
			}

			case Operations.PRO_CANCEL:
			{
				// The toast and the event follow any completion without an exception, whatever the
				// returned ProModel holds. Toast must run on a looper thread, which the post from
				// completeRequest provides.
				Toast.makeText(this, "Membership has been cancelled.", Toast.LENGTH_LONG).show();
				Log.d(LOG_TAG, "Pro cancel membership request finished");
				BusProvider.getInstance().post(new MembershipCancelledEvent());
				break;
			}

			case Operations.PRO_EXPIRE:
			{
				// Same pattern as PRO_CANCEL: a toast and MembershipExpiredEvent on any completion
				// without an exception.
				Toast.makeText(this, "Membership has been expired.", Toast.LENGTH_LONG).show();
				BusProvider.getInstance().post(new MembershipExpiredEvent());
				Log.d(LOG_TAG, "Pro expire membership request finished");
				break;
			}

			case Operations.CONFIG:
			{
				Log.d(LOG_TAG, "App config AppConfig finished");
				Boolean success = (Boolean) payload;
				// Unboxes the Boolean from getAppConfigAndSaveToFile. AppConfigRetrieved follows
				// only a true result.
				if(success)
				{
					BusProvider.getInstance().post(new AppConfigRetrieved());
				}
				break;
			}

			case Operations.REGISTER_GCM:
			{
				if(payload != null)
				{
					String registrationId = (String) payload;
					Log.d(LOG_TAG, "GCM has been successfully registered. Registration id: " + registrationId);
					BusProvider.getInstance().post(new GcmRegistered(registrationId));
				}

				break;
			}

			case Operations.SEND_GCM_REGISTER_ID_TO_SERVER:
			{
				BaseResponseItem response = (BaseResponseItem) payload;
				if(response != null && response.success)
				{
					Log.d(LOG_TAG, "GCM registration id has been successfully sent to server.");
					// silently came from the SILENTLY extra through completeRequest. A silent send
					// logs success but posts nothing.
					if(!silently)
					{
						BusProvider.getInstance().post(new GcmRegistrationIdSentEvent());
					}
				}

				break;
			}

			case Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER:
			{

				Log.d(LOG_TAG, "Enable notifications request finished");
				EnableDisableNotificationsResponse baseResponse =
						(EnableDisableNotificationsResponse) payload;

				if(baseResponse != null)
				{
					// The event carries the player id from the response, the message from its data
					// and true for enabled. data is read without a null check, so a non-null
					// response is expected to include it.
					BusProvider.getInstance().post(
							new NotificationsStateChangedEvent(baseResponse.getPlayerId(),
					baseResponse.data.message, true));
				}
			    
				break;
			}

			case Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER:
			{

				Log.d(LOG_TAG, "Disable notifications request finished");
				EnableDisableNotificationsResponse baseResponse =
						(EnableDisableNotificationsResponse) payload;

				if(baseResponse != null)
				{
					BusProvider.getInstance().post(
							new NotificationsStateChangedEvent(baseResponse.getPlayerId(),
								baseResponse.data.message,
								false));
				}

				break;
			}

			case Operations.GET_MY_FOLLOWED_PLAYERS:
			{
				Log.d(LOG_TAG, "Disable notifications request finished");
				MyFollowedPlayers baseResponse = (MyFollowedPlayers) payload;

				// Every success posts MyFollowedPlayersLoaded. It carries null when any link in
				// the response chain is missing, so listeners hear back even for an empty answer.
				if(baseResponse != null &&
						baseResponse.getMyFollowedPlayersData() != null &&
						baseResponse.getMyFollowedPlayersData().getFollowedPlayers() != null)
				{
					BusProvider.getInstance().post(
						new MyFollowedPlayersLoaded(baseResponse.
							getMyFollowedPlayersData().
							getFollowedPlayers()));
				}
				else
				{
					BusProvider.getInstance().post(new MyFollowedPlayersLoaded(null));
				}

				break;
			}

			case Operations.GET_RESOURCES:
			{
				Log.d(LOG_TAG, "getResources request finished");
				PlResources baseResponse = (PlResources) payload;
				if(baseResponse != null)
				{
					BusProvider.getInstance().post(new ResourcesLoadedEvent(baseResponse));
				}
				break;
			}

			case Operations.PRO_RECEIPT:
			{
				Log.d(LOG_TAG, "Pro send receipt request finished");
				// The receipt result produces no event, only a log line.
				break;
			}

			case Operations.PREDICT_LINE:
			{
				Log.d(LOG_TAG, "predict line request complete");
				PredictLineForPlayerResponse baseResponse =
						(PredictLineForPlayerResponse) payload;
				// Requires success. The response carries the list position that processIntent set
				// from the POSITION extra.
				if(baseResponse != null && baseResponse.success)
				{
					BusProvider.getInstance().post(new PredictedLineSuccessfully(baseResponse));
				}
				break;
			}

			case Operations.GET_PLAYER_COMMENTS:
			{
				Log.d(LOG_TAG, "playercomments request complete");
				PlayerComments baseResponse = (PlayerComments) payload;
				if(baseResponse != null && baseResponse.success)
				{
					BusProvider.getInstance().post(new PlayerCommentsLoaded(baseResponse));
				}
				break;
			}

			case Operations.RESET_PASSWORD:
			{
				Log.d(LOG_TAG, "reset password request complete");
				ResetPasswordResponse baseResponse = (ResetPasswordResponse) payload;

				if(baseResponse != null && baseResponse.success)
				{
					BusProvider.getInstance().post(new ResetedPasswordEvent(baseResponse));
				}
				break;
			}

			case Operations.POST_COMMENT:
			{
				Log.d(LOG_TAG, "post comment request complete");
				PostCommentResponse baseResponse = (PostCommentResponse) payload;

				if(baseResponse != null && baseResponse.success)
				{
					// The event carries only the posted comment item taken from the response data.
					BusProvider.getInstance().post(new CommentPostedEvent(baseResponse.data.getCommentItem()));
				}
				break;
			}

			case Operations.SOCIAL_LOGIN:
			{
				Log.d(LOG_TAG, "Login via social network completed");
				final LoginResult loginResult = (LoginResult) payload;
				// Requires success, unlike LOGIN and REGISTER, which post on any non-null result.
				if(loginResult != null && loginResult.success)
				{
					BusProvider.getInstance().post(new SocialLoginSucceed(loginResult));
				}

				break;
			}

			case Operations.GET_NEWS_ITEM_WITH_COMMENTS:
			{
				Log.d(LOG_TAG, "NewsItemWithComments request completed");
				final NewsItemResponse response = (NewsItemResponse) payload;
				if(response != null && response.success)
				{
					BusProvider.getInstance().post(new NewsItemWithCommentsLoaded(response));
				}
				break;
			}

			case Operations.EDIT_COMMENT:
			{
				Log.d(LOG_TAG, "editComment request completed");
				final BaseResponseItem response = (BaseResponseItem) payload;
				if(response != null && response.success)
				{
					BusProvider.getInstance().post(new CommentEditedEvent());
				}
				break;
			}

			case Operations.DELETE_COMMENT:
			{
				Log.d(LOG_TAG, "deleteComment request completed");
				final BaseResponseItem response = (BaseResponseItem) payload;
				if(response != null && response.success)
				{
					BusProvider.getInstance().post(new CommentDeletedEvent());
				}
				break;
			}

			case Operations.VOTE_NEWS:
			{
				VoteNewsResponse voteNewsResponse = (VoteNewsResponse) payload;

				if(voteNewsResponse != null)
				{
					Log.d(LOG_TAG, "Voted successfully");
					// The vote state was parsed from the request in processIntent and set on the
					// response. It is not a value taken from the server's answer.
					BusProvider.getInstance().post(new VoteNewsSuccessEvent(voteNewsResponse.getVoteState()));
				}

				break;
			}

			case Operations.DELETE_ACCOUNT:
			{
				// Posted whatever boolean removeUserAccount returned, including false.
				BusProvider.getInstance().post(new UserAccountDeleteEvent());
				break;
			}
		}
		
		// With first set to true, as on every call from processIntent, the request leaves the
		// pending map and its intent returns to the pool. The intent must not be used after this
		// point.
		if(first)
		{
			finalizeRequest(intent);
			sIntentPool.put(intent);
		}
	}

	/**
	 * Every builder ends here. Requiring the main thread keeps sPendingIntents, which has no
	 * locking, on the same thread as finalizeRequest. A call from any other thread throws
	 * RuntimeException before anything is changed.
	 */
	private static int startCommand(final Context context, final Intent intent)
	{
		if(Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			throw new RuntimeException("startCommand must be called on the UI thread");
		}

		// A fresh id is stamped before the duplicate check. getPendingRequestId skips REQUEST_ID
		// when comparing, so the new id does not prevent a match.
		int requestId = generateRequestId();
		intent.putExtra(Parameters.REQUEST_ID, requestId);

		Integer pendingRequestId = getPendingRequestId(intent);

		// Example: a getLines call while request 3 has the same sport and range pending. The new
		// intent gets id 4, matches request 3, goes back to the pool, and the call returns 3
		// without starting the service again. Id 4 is never used.
		if(pendingRequestId != null)
		{
			sIntentPool.put(intent);
			requestId = pendingRequestId;
		}
		else
		{
			// The request is recorded before startService, so an identical call made right after
			// this one finds it and is collapsed.
			sPendingIntents.put(requestId, intent);
			context.startService(intent);
		}

		return requestId;
	}

	/**
	 * Increments the shared counter and returns the new value, giving 1, 2, 3 and so on. It is
	 * public, so ids made elsewhere come from the same sequence as request ids. Past
	 * Integer.MAX_VALUE, int addition wraps to negative values.
	 */
	public static int generateRequestId()
	{
		synchronized(sLastRequestId)
		{
			sLastRequestId = sLastRequestId + 1;
			return sLastRequestId;
		}
	}

	/**
	 * Two intents match when they hold the same number of extras and every key of the pending one,
	 * except REQUEST_ID, is present in the new one with an equal value, where null equals only
	 * null. extras1 is never null here, because startCommand has just added REQUEST_ID to it.
	 */
	private static Integer getPendingRequestId(final Intent intent)
	{
		// Algorithm: for each pending request compare the parameters of 'intent'
		// with pending request intent's parameters. Immediately get out of the
		// loop if one of the pending request intent is identical to 'intent' and
		// return the request id. Otherwise return null.
		final Bundle extras1 = intent.getExtras();

		boolean identical = false;
		for(final Iterator<Intent> i = sPendingIntents.values().iterator();
		    !identical && i.hasNext(); )
		{
			final Intent intent2 = i.next();
			final Bundle extras2 = intent2.getExtras();

			// Different sizes mean a key is missing on one side. With equal sizes, finding every
			// key of extras2 in extras1 is enough to prove both key sets are the same.
			if(extras1.size() != extras2.size())
			{
				continue;
			}

			identical = true;
			for(final Iterator<String> j = extras2.keySet().iterator();
			    identical == true && j.hasNext(); )
			{
				final String key = j.next();

				if(Parameters.REQUEST_ID.equals(key))
				{
					continue;
				}

				identical = extras1.containsKey(key);
				if(identical)
				{
					final Object val1 = extras1.get(key);
					final Object val2 = extras2.get(key);
					// Values are compared with equals, so Strings, Integers and Booleans match by
					// value. Types without value equality, such as arrays, match only when they
					// are the same object.
					identical = val1 == null ? val2 == null : val1.equals(val2);
				}
			}

			if(identical)
			{
				// Returns the pending intent's own id. startCommand stamps REQUEST_ID on every
				// intent it records, so the default -1 is not reached through the shown paths.
				return intent2.getIntExtra(Parameters.REQUEST_ID, -1);
			}
		}

		return null;
	}

	/**
	 * Called from onIntentProcessed once a request is done. Removing an id that is not in the map
	 * leaves the map unchanged.
	 */
	private void finalizeRequest(final Intent intent)
	{
		sPendingIntents.remove(intent.getIntExtra(Parameters.REQUEST_ID, -1));

		if(sPendingIntents.size() == 0)
		{
			// Stop service in 5 seconds if no more request from app
			sHandler.removeCallbacks(mStopRunnable);
			// The earlier stop is removed first, so only one countdown exists at a time. If the
			// map empties at t=0, refills, and empties again at t=3 s, the stop check runs at t=8
			// s rather than at t=5 s.
			sHandler.postDelayed(mStopRunnable, 5000);
		}
	}
}
