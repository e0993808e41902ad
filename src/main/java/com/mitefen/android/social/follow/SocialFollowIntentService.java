/*
 * Runs follow, unfollow and fetch-followed-users work on a queued background service and reports
 * each outcome through LocalBroadcastManager. The static followUser, unfollowUser and
 * retrieveFollowedUsers methods put an action name and an optional "User" extra into an intent and
 * start the service in the foreground. onHandleIntent switches on that action name. Follow and
 * unfollow block on a Volley RequestFuture for up to 30 seconds, set the user's followed flag to
 * match the result, and pass a success or failure intent built by the two builder methods to
 * LocalBroadcastManager. Receivers tell the two outcomes apart by the boolean "ActionStatus"
 * extra.
 */
package com.mitefen.android.social.follow;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.analytics.AnalyticsTracker;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.authentication.controller.AccountCreationActivity;
import com.mitefen.android.authentication.controller.ProUpsellActivity;
import com.mitefen.android.network.error.ErrorCodes;
import com.mitefen.android.network.request.ApiRequest;
import com.mitefen.android.network.request.MiteFenRequest;
import com.mitefen.android.search.model.api.RecipeSearchService;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.social.personalization.PersonalizationManager;
import com.mitefen.android.util.DeviceUtils;
import com.mitefen.android.util.logging.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

//----------------------------------------------------------------------------------------------------------------------
public class SocialFollowIntentService extends IntentService
{
   //-------------------------------------------------------------------------------------------------------------------
   private Intent buildFailureIntent( String action, int errorCode )
   {
      // Failure intents carry the action name so a receiver can tell which request failed,
      // "ActionStatus" false, and an error code under "SocialFollowError". Callers such as
      // broadcastError add the target user afterwards.
      Intent intent = new Intent( action );
      intent.putExtra( "ActionStatus", false );
      intent.putExtra( "SocialFollowError", errorCode );
      return intent;
   }

   //-------------------------------------------------------------------------------------------------------------------
   private Intent buildSuccessIntent( String action, ArrayList<UserSnapshot> followedUsers )
   {
      // Success intents have the same shape as failure intents, with "ActionStatus" true. The
      // follow and unfollow paths pass a null list here, so only the fetch path fills
      // "FollowedUsers".
      Intent intent = new Intent( action );
      intent.putExtra( "ActionStatus", true );
      intent.putExtra( "FollowedUsers", followedUsers );
      return intent;
   }

   //-------------------------------------------------------------------------------------------------------------------
   public static void retrieveFollowedUsers()
   {
      // The application context is used so any component can call this without passing a context.
      // IntentService then queues the intent and handles queued intents one at a time on its
      // worker thread.
      Intent followedUsersIntent = new Intent( MiteFenApplication.getInstance(), SocialFollowIntentService.class );
      followedUsersIntent.setAction( "RetrieveListOfFollowedUsers" );

      // On Android O and later, a service started this way must call startForeground soon after it
      // starts, and onCreate does that.
      ContextCompat.startForegroundService( MiteFenApplication.getInstance(), followedUsersIntent );
   }

   //-------------------------------------------------------------------------------------------------------------------
   public static void unfollowUser( UserSnapshot user )
   {
      // Unlike followUser, unfollow requests go straight to the network in onHandleIntent with no
      // requirement check.
      Intent unfollowIntent = new Intent( MiteFenApplication.getInstance(), SocialFollowIntentService.class );
      unfollowIntent.setAction( "UnfollowUser" );
      unfollowIntent.putExtra( "User", user );

      ContextCompat.startForegroundService( MiteFenApplication.getInstance(), unfollowIntent );
   }

   //----------------------------------------------------------------------------------------------------------------------
   public SocialFollowIntentService()
   {
      // The name is passed to IntentService, which uses it for its worker thread.
      super( "SocialFollowIntentService" );
   }

   //----------------------------------------------------------------------------------------------------------------------
   private void broadcastError( String action, int errorCode, UserSnapshot targetUser )
   {
      // Adds the target user, whose followed flag the caller has already reset, so a receiver can
      // see which user the failure concerns and that user's current state.
      Intent intent = buildFailureIntent( action, errorCode );
      intent.putExtra( "User", targetUser );

      LocalBroadcastManager.getInstance( this )
         .a( intent );
   }

   //----------------------------------------------------------------------------------------------------------------------
   private void broadcastSuccess( String action, ArrayList<UserSnapshot> followedUsers,
                                                                             UserSnapshot targetUser )
   {
      // Works like broadcastError but with "ActionStatus" true. targetUser already has its
      // followed flag set to the confirmed state.
      Intent intent = buildSuccessIntent( action, followedUsers );
      intent.putExtra( "User", targetUser );

      LocalBroadcastManager.getInstance( this )
         .a( intent );
   }

   //----------------------------------------------------------------------------------------------------------------------
   public static void markFollowedUsers( ArrayList<UserSnapshot> followed, ArrayList<UserSnapshot> results )
   {
      // Null or empty results leave nothing to mark. A null or empty followed list is allowed and
      // marks every result as not followed.
      if ( results == null || results.isEmpty() )
         return;

      // Each result is checked by a linear scan of followed, so the cost is the size of results
      // times the size of followed. For example, followed ids 3 and 7 with result ids 7 and 9 set
      // user 7 to followed and user 9 to not followed.
      for ( UserSnapshot result : results )
         result.setFollowed( containsUser( followed, result.getId() ) );
   }

   //----------------------------------------------------------------------------------------------------------------------
   private static boolean containsUser( ArrayList<UserSnapshot> users, int userId )
   {
      // Matching is by numeric id only, not by object identity.
      return findUserById( users, userId ) != null;
   }

   //----------------------------------------------------------------------------------------------------------------------
   private static UserSnapshot findUserById( ArrayList<UserSnapshot> users, int userId )
   {
      // A null or empty list yields no match instead of throwing.
      if ( users != null && !users.isEmpty() )
      {
         for ( UserSnapshot user : users )
         {
            // If the list holds duplicates, the first snapshot with a matching id is returned.
            if ( user.getId() == userId )
               return user;
         }
      }

      return null;
   }

   //----------------------------------------------------------------------------------------------------------------------
   public static void followUser( UserSnapshot user )
   {
      // In onHandleIntent, follow requests are checked against the "follow_user_requirement" rule
      // before any network call.
      Intent followIntent = new Intent( MiteFenApplication.getInstance(), SocialFollowIntentService.class );
      followIntent.setAction( "FollowUser" );
      followIntent.putExtra( "User", user );

      ContextCompat.startForegroundService( MiteFenApplication.getInstance(), followIntent );
   }

   //----------------------------------------------------------------------------------------------------------------------
   private void sendFollowRequest( UserSnapshot targetUser )
   {
      // The server receives the id as a JSON string, for example {"userId":"42"} for user 42.
      JSONObject postParams = new JSONObject();

      try
      {
         postParams.put( "userId", Integer.toString( targetUser.getId() ) );
      }
      catch ( JSONException e )
      {
         Logger.logError( "Activity", "JSONException thrown when trying to follow a user. Message = " + e.getMessage() );
         // On this path no "User" extra is added, and the error code is the fixed value 2 rather
         // than one derived from an exception.
         LocalBroadcastManager.getInstance( this )
                 .a( buildFailureIntent( "FollowUser", 2 ) );
         return;
      }

      RequestFuture futureResponse = RequestFuture.newFuture();
      ApiRequest apiRequest = new ApiRequest.Builder<Object>( 1,
                                                                                 "/user/follows",
                                                                  Object.class,
                                                                                           futureResponse,
                                                                                           futureResponse )
         .setJsonBody( postParams )
         .build();
      MiteFenRequest miteFenRequest = new MiteFenRequest( apiRequest );
      // The tag includes the user id, for example "FollowUserRequest42", so each user's request
      // has its own tag in the queue.
      MiteFenApplication.addToRequestQueue( miteFenRequest, "FollowUserRequest" + targetUser.getId() );

      try
      {
         // Blocks the worker thread until Volley delivers a response or an error, or until 30
         // seconds pass. A timeout, an error response or an interrupt all go to the catch block
         // below.
         futureResponse.get( 30, TimeUnit.SECONDS );
         // The flag is set only after the server answers, so it reflects a confirmed follow.
         targetUser.setFollowed( true );
         broadcastSuccess( "FollowUser", null, targetUser );
      }
      catch ( Exception e )
      {
         // Any failure leaves the user marked as not followed, whatever the flag was before the
         // call.
         targetUser.setFollowed( false );
         Logger.logError( miteFenRequest, e );

         // ErrorCodes turns the exception into the code that receivers read from
         // "SocialFollowError".
         int errorCode = ErrorCodes.fromException( e );
         broadcastError( "FollowUser", errorCode, targetUser );
      }
   }

   //----------------------------------------------------------------------------------------------------------------------
   private void sendUnfollowRequest( UserSnapshot targetUser )
   {
      RequestFuture futureResponse = RequestFuture.newFuture();
      // Locale.US keeps the id in ASCII digits, so user 42 always gives "/user/follows/42", even
      // on devices whose locale uses other numerals. No body is set, because the path alone names
      // the user.
      ApiRequest apiRequest = new ApiRequest.Builder<Object>( 3,
                                                                                 String.format( Locale.US,
                                                                                                           "/user/follows/%d",
                                                                                                           targetUser.getId() ),
                                                                  Object.class,
                                                                                           futureResponse,
                                                                                           futureResponse )
                                                                  .build();
      MiteFenRequest miteFenRequest = new MiteFenRequest( apiRequest );
      // The "UnfollowUserRequest" prefix keeps these tags separate from follow tags for the same
      // user.
      MiteFenApplication.addToRequestQueue( miteFenRequest, "UnfollowUserRequest" + targetUser.getId() );

      try
      {
         futureResponse.get( 30, TimeUnit.SECONDS );
         // This is the mirror of the follow path: success clears the flag, and failure in the
         // catch block sets it back to followed.
         targetUser.setFollowed( false );
         broadcastSuccess( "UnfollowUser", null, targetUser );
      }
      catch ( Exception e )
      {
         targetUser.setFollowed( true );
         Logger.logError( miteFenRequest, e );

         int errorCode = ErrorCodes.fromException( e );
         broadcastError( "UnfollowUser", errorCode, targetUser );
      }
   }

   //----------------------------------------------------------------------------------------------------------------------
   // Runs this service in the foreground with an ongoing notification on Android O and later.
   //----------------------------------------------------------------------------------------------------------------------
   @Override
   public void onCreate()
   {
      super.onCreate();
      
      // Before O, no channel or foreground notification is needed, and the service runs as a plain
      // background service.
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
      {
         // The channel id must match the one given to the notification builder below. Low
         // importance keeps the notification silent.
         NotificationChannel channel = new NotificationChannel( "SocialFollowIntentService_channel", "User Social Status Updating", NotificationManager.IMPORTANCE_LOW );
         NotificationManager manager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

         if ( manager != null )
            manager.createNotificationChannel( channel );

         Notification notification = new NotificationCompat.Builder( this, "SocialFollowIntentService_channel" )
            .setCategory( NotificationCompat.CATEGORY_SERVICE )
            .setSmallIcon( android.R.drawable.stat_notify_sync )
            .setContentTitle( "Updating User Social Status" )
            .setContentText( "Updating User Social Status data" )
            .setOngoing( true )
            .build();

         // The notification id passed to startForeground must not be 0. This call satisfies the
         // foreground requirement that the static starters create.
         startForeground( 1, notification );
      }
   }

   //-------------------------------------------------------------------------------------------------------------------
   @Override
   protected void onHandleIntent( Intent intent )
   {
      // A null intent, an intent with no action, or an action the switch does not match is dropped
      // without any broadcast.
      if ( intent == null )
         return;

      final String action = intent.getAction();
      if ( TextUtils.isEmpty( action ) )
         return;

      switch ( action )
      {
         case "FollowUser":
         {
            // The event is tracked before the requirement check, so it is recorded even when the
            // follow is then blocked.
            AnalyticsTracker.trackEvent( "Followed User" );

            final UserSnapshot targetUser = intent.getParcelableExtra( "User" );
            // Only onAllowed sends the request. The other two callbacks open a screen and report a
            // failure instead.
            PersonalizationManager
                    .getInstance()
                    .checkRequirement( "follow_user_requirement",
                                                        new DeviceUtils.RequirementCallback()
            {
               @Override
               public void onAllowed( String key )
               {
                  sendFollowRequest( targetUser );
               }

               @Override
               public void onAccountRequired( String key )
               {
                  // The incoming service intent is reused as the activity intent, so its
                  // "FollowUser" action and "User" extra travel with it, along with the flags
                  // added below.
                  intent.setClass( SocialFollowIntentService.this, AccountCreationActivity.class );
                  intent.putExtra( "StartSocialFollowService", true );
                  intent.putExtra( "IncludeUpsellKey", true );
                  // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                  // service context, not from an activity.
                  intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                  startActivity( intent );

                  targetUser.setFollowed( false );
                  // The error code 401 is sent as a fixed value here rather than one from
                  // ErrorCodes.
                  broadcastError( "FollowUser", 401, targetUser );
               }

               @Override
               public void onProRequired( String key )
               {
                  intent.setClass( SocialFollowIntentService.this, ProUpsellActivity.class );
                  intent.putExtra( "StartSocialFollowService", true );
                  intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                  startActivity( intent );

                  targetUser.setFollowed( false );
                  // Same steps as the account case, but with code 402 and without the upsell key.
                  broadcastError( "FollowUser", 402, targetUser );
               }
            } );

            break;
         }
         case "RetrieveListOfFollowedUsers":
         {
            // The request carries no query text and is marked as needing authentication.
            PagingRequest request = new PagingRequest( null, "/user/follows" );
            request.setAuthRequired( true );

            RecipeSearchService.getInstance()
                               .fetchUsers( request, new RecipeSearchService.Callback()
            {
               @Override
               public void onSuccess( String autocompleteInput, ArrayList<UserSnapshot> users )
               {
                  // Mark these users as followed.
                  for ( UserSnapshot snapshot : users )
                     snapshot.setFollowed( true );

                  // The success intent carries the whole list under "FollowedUsers" and, unlike
                  // follow and unfollow, has no "User" extra.
                  LocalBroadcastManager.getInstance( SocialFollowIntentService.this )
                                   .a( SocialFollowIntentService.this.buildSuccessIntent( action, users ) );
               }

               @Override
               public void onError( String autocompleteInput, int errorType )
               {
                  // The errorType from the search service is passed through unchanged as the
                  // "SocialFollowError" code.
                  LocalBroadcastManager.getInstance( SocialFollowIntentService.this )
                                   .a( SocialFollowIntentService.this.buildFailureIntent( action, errorType ) );
               }
            } );
            
            break;
         }
         case "UnfollowUser":
         {
            // No requirement check or analytics event runs for unfollow.
            UserSnapshot targetUser = intent.getParcelableExtra( "User" );
            sendUnfollowRequest( targetUser );
            break;
         }
      }
   }

   //----------------------------------------------------------------------------------------------------------------------
}
