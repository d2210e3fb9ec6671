/*
 * Resolves Android data-binding requests for this module's layouts. Given a layout resource id and
 * an inflated root view, it picks and builds the matching binding class; it also turns view tags
 * back into layout ids and binding property ids into property names. getDataBinder maps the
 * resource id to a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, then switches on that
 * constant and checks the root view's tag to choose the class. InnerLayoutIdLookup serves the
 * reverse direction for getLayoutId, InnerBrLookup backs convertBrIdToString, and
 * collectDependencies names the mappers of two other modules.
 */
package com.talnemex.smartphone;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.talnemex.smartphone.databinding.ActivityChangePasswordBindingImpl;
import com.talnemex.smartphone.databinding.ActivityConfirmUserV3BindingImpl;
import com.talnemex.smartphone.databinding.ActivityPageSignInBindingImpl;
import com.talnemex.smartphone.databinding.ActivityPageSignInBindingLandImpl;
import com.talnemex.smartphone.databinding.ActivityPageSignInSimpleBindingImpl;
import com.talnemex.smartphone.databinding.ActivityPaymentMethodsBindingImpl;
import com.talnemex.smartphone.databinding.ActivityProfileUsersBindingImpl;
import com.talnemex.smartphone.databinding.ActivitySignUpV3BindingImpl;
import com.talnemex.smartphone.databinding.ActivitySignUpWebBindingImpl;
import com.talnemex.smartphone.databinding.ActivitySubscriptionsScreenBindingImpl;
import com.talnemex.smartphone.databinding.FullscreenPlaybackControlBindingImpl;
import com.talnemex.smartphone.databinding.ItemEpisodeNextBindingImpl;
import com.talnemex.smartphone.databinding.ItemHeaderV4BindingImpl;
import com.talnemex.smartphone.databinding.ItemPaymentMethodBindingImpl;
import com.talnemex.smartphone.databinding.ItemProductBindingImpl;
import com.talnemex.smartphone.databinding.ItemSubscriptionBindingImpl;
import com.talnemex.smartphone.databinding.ItemTextV4BindingImpl;
import com.talnemex.smartphone.databinding.ItemUserNewProfileBindingImpl;
import com.talnemex.smartphone.databinding.ItemUserProfileBindingImpl;
import com.talnemex.smartphone.databinding.PlayerAudioModeBindingImpl;
import com.talnemex.smartphone.databinding.PlayerBandwidthListBindingImpl;
import com.talnemex.smartphone.databinding.PlayerBindingImpl;
import com.talnemex.smartphone.databinding.PlayerLanguagesListBindingImpl;
import com.talnemex.smartphone.databinding.PlayerSleepTimerBindingImpl;
import com.talnemex.smartphone.databinding.SmallPlaybackControlBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data-binding mapper for the smartphone layouts. All its tables are static and are filled once in
 * static initializers, so every instance answers every lookup the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids run from 1 to 24 with no gaps or repeats. 0 is reserved because SparseIntArray.get
   * returns 0 for an absent key. A new layout therefore needs a fresh positive value, an entry in
   * the lookup table and its own switch case.
   */
  private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 1;

  private static final int LAYOUT_ACTIVITYCONFIRMUSERV3 = 2;

  private static final int LAYOUT_ACTIVITYPAGESIGNIN = 3;

  private static final int LAYOUT_ACTIVITYPAGESIGNINSIMPLE = 4;

  private static final int LAYOUT_ACTIVITYPAYMENTMETHODS = 5;

  private static final int LAYOUT_ACTIVITYPROFILEUSERS = 6;

  private static final int LAYOUT_ACTIVITYSIGNUPV3 = 7;

  private static final int LAYOUT_ACTIVITYSIGNUPWEB = 8;

  private static final int LAYOUT_ACTIVITYSUBSCRIPTIONSSCREEN = 9;

  private static final int LAYOUT_FULLSCREENPLAYBACKCONTROL = 10;

  private static final int LAYOUT_ITEMEPISODENEXT = 11;

  private static final int LAYOUT_ITEMHEADERV4 = 12;

  private static final int LAYOUT_ITEMPAYMENTMETHOD = 13;

  private static final int LAYOUT_ITEMPRODUCT = 14;

  private static final int LAYOUT_ITEMSUBSCRIPTION = 15;

  private static final int LAYOUT_ITEMTEXTV4 = 16;

  private static final int LAYOUT_ITEMUSERNEWPROFILE = 17;

  private static final int LAYOUT_ITEMUSERPROFILE = 18;

  private static final int LAYOUT_PLAYER = 19;

  private static final int LAYOUT_PLAYERAUDIOMODE = 20;

  private static final int LAYOUT_PLAYERBANDWIDTHLIST = 21;

  private static final int LAYOUT_PLAYERLANGUAGESLIST = 22;

  private static final int LAYOUT_PLAYERSLEEPTIMER = 23;

  private static final int LAYOUT_SMALLPLAYBACKCONTROL = 24;

  /**
   * Maps a layout resource id to one of the local constants above. It is sized for the 24 entries
   * put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_user_v3, LAYOUT_ACTIVITYCONFIRMUSERV3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_page_sign_in, LAYOUT_ACTIVITYPAGESIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_page_sign_in_simple, LAYOUT_ACTIVITYPAGESIGNINSIMPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_payment_methods, LAYOUT_ACTIVITYPAYMENTMETHODS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile_users, LAYOUT_ACTIVITYPROFILEUSERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sign_up_v3, LAYOUT_ACTIVITYSIGNUPV3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sign_up_web, LAYOUT_ACTIVITYSIGNUPWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_subscriptions_screen, LAYOUT_ACTIVITYSUBSCRIPTIONSSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fullscreen_playback_control, LAYOUT_FULLSCREENPLAYBACKCONTROL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_episode_next, LAYOUT_ITEMEPISODENEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_header_v4, LAYOUT_ITEMHEADERV4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_payment_method, LAYOUT_ITEMPAYMENTMETHOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_product, LAYOUT_ITEMPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_subscription, LAYOUT_ITEMSUBSCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_text_v4, LAYOUT_ITEMTEXTV4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_user_new_profile, LAYOUT_ITEMUSERNEWPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_user_profile, LAYOUT_ITEMUSERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player, LAYOUT_PLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_audio_mode, LAYOUT_PLAYERAUDIOMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_bandwidth_list, LAYOUT_PLAYERBANDWIDTHLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_languages_list, LAYOUT_PLAYERLANGUAGESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_sleep_timer, LAYOUT_PLAYERSLEEPTIMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.small_playback_control, LAYOUT_SMALLPLAYBACKCONTROL);
  }

  /**
   * Lists the mappers of the data-binding base adapters library and of the com.talnemex.adapters
   * module, so that bindings defined there can also be resolved. The list is sized for exactly
   * those two entries.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.talnemex.adapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Turns a binding property id into its name, using the id table in InnerBrLookup.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so an id outside 0 to 37 yields null
    // rather than an exception.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Builds the binding for a single-root layout. It returns null when layoutId is not one of this
   * module's layouts, throws RuntimeException when the root view has no tag, and throws
   * IllegalArgumentException when the tag names no variant of the requested layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId reads as 0 from the SparseIntArray. That fails the check below and falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names the resource folder and layout the view was inflated from, with
      // a _0 suffix. It decides the binding class when a layout has more than one variant.
      final Object tag = view.getTag();
      // A view without a tag cannot be matched to any variant, so it fails here before the switch.
      // Layouts that do not belong to this module never reach this check.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag or tags of its own layout and builds the binding from the
      // component and view it was given.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          // Matching uses exact string equality. A tag from another layout, even when this
          // layout's resource id was passed, is therefore rejected below instead of being bound to
          // the wrong class.
          if ("layout/activity_change_password_0".equals(tag)) {
            return new ActivityChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONFIRMUSERV3: {
          if ("layout/activity_confirm_user_v3_0".equals(tag)) {
            return new ActivityConfirmUserV3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_user_v3 is invalid. Received: " + tag);
        }
        // This layout has two variants. For example, R.layout.activity_page_sign_in maps to local
        // id 3. A root tagged layout/activity_page_sign_in_0 gets ActivityPageSignInBindingImpl,
        // and a root tagged layout-land/activity_page_sign_in_0 gets
        // ActivityPageSignInBindingLandImpl.
        case  LAYOUT_ACTIVITYPAGESIGNIN: {
          if ("layout/activity_page_sign_in_0".equals(tag)) {
            return new ActivityPageSignInBindingImpl(component, view);
          }
          if ("layout-land/activity_page_sign_in_0".equals(tag)) {
            return new ActivityPageSignInBindingLandImpl(component, view);
          }
          // Reached only when the tag matches neither the default nor the landscape variant.
          throw new IllegalArgumentException("The tag for activity_page_sign_in is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAGESIGNINSIMPLE: {
          if ("layout/activity_page_sign_in_simple_0".equals(tag)) {
            return new ActivityPageSignInSimpleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_page_sign_in_simple is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYMENTMETHODS: {
          if ("layout/activity_payment_methods_0".equals(tag)) {
            return new ActivityPaymentMethodsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_payment_methods is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILEUSERS: {
          if ("layout/activity_profile_users_0".equals(tag)) {
            return new ActivityProfileUsersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_users is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUPV3: {
          if ("layout/activity_sign_up_v3_0".equals(tag)) {
            return new ActivitySignUpV3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_up_v3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUPWEB: {
          if ("layout/activity_sign_up_web_0".equals(tag)) {
            return new ActivitySignUpWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_up_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUBSCRIPTIONSSCREEN: {
          if ("layout/activity_subscriptions_screen_0".equals(tag)) {
            return new ActivitySubscriptionsScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscriptions_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_FULLSCREENPLAYBACKCONTROL: {
          if ("layout/fullscreen_playback_control_0".equals(tag)) {
            return new FullscreenPlaybackControlBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fullscreen_playback_control is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEPISODENEXT: {
          if ("layout/item_episode_next_0".equals(tag)) {
            return new ItemEpisodeNextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_episode_next is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADERV4: {
          if ("layout/item_header_v4_0".equals(tag)) {
            return new ItemHeaderV4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header_v4 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPAYMENTMETHOD: {
          if ("layout/item_payment_method_0".equals(tag)) {
            return new ItemPaymentMethodBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_payment_method is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPRODUCT: {
          if ("layout/item_product_0".equals(tag)) {
            return new ItemProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_product is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSUBSCRIPTION: {
          if ("layout/item_subscription_0".equals(tag)) {
            return new ItemSubscriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_subscription is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTEXTV4: {
          if ("layout/item_text_v4_0".equals(tag)) {
            return new ItemTextV4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_text_v4 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUSERNEWPROFILE: {
          if ("layout/item_user_new_profile_0".equals(tag)) {
            return new ItemUserNewProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user_new_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUSERPROFILE: {
          if ("layout/item_user_profile_0".equals(tag)) {
            return new ItemUserProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYER: {
          if ("layout/player_0".equals(tag)) {
            return new PlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERAUDIOMODE: {
          if ("layout/player_audio_mode_0".equals(tag)) {
            return new PlayerAudioModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_audio_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERBANDWIDTHLIST: {
          if ("layout/player_bandwidth_list_0".equals(tag)) {
            return new PlayerBandwidthListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_bandwidth_list is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLANGUAGESLIST: {
          if ("layout/player_languages_list_0".equals(tag)) {
            return new PlayerLanguagesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_languages_list is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERSLEEPTIMER: {
          if ("layout/player_sleep_timer_0".equals(tag)) {
            return new PlayerSleepTimerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_sleep_timer is invalid. Received: " + tag);
        }
        // This is the last of the 24 cases. The switch needs no default, because every local id
        // above 0 comes from the lookup table, and each entry in that table has a case here.
        case  LAYOUT_SMALLPLAYBACKCONTROL: {
          if ("layout/small_playback_control_0".equals(tag)) {
            return new SmallPlaybackControlBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for small_playback_control is invalid. Received: " + tag);
        }
      }
    }
    // Also reached for any layout id absent from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Reverse lookup from a view tag to its layout resource id. Both sign-in tags return the same
   * resource id, because the default and landscape variants share one layout name.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the HashMap is consulted.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw, so an unknown tag is mapped to 0 explicitly. For
    // example, "layout/unknown_0" returns 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Variant for layouts inflated as several root views, where the first view holds the tag. As
   * written, it returns null for every input once the tag check passes.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] read below, which would otherwise throw on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view method: an unknown layout id reads as 0 and skips the
    // tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view is checked for a tag. A missing tag on a layout of this module
      // raises RuntimeException.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps binding property ids to property names for convertBrIdToString. The keys are 0 through
   * 37, one name each.
   */
  private static class InnerBrLookup {
    /**
     * Sized 39 to hold the 38 entries put in the block below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(39);

    static {
      // Id 0 maps to "_all". The remaining ids follow in sequence, so a lookup for 5 returns
      // "prepared".
      sKeys.put(0, "_all");
      sKeys.put(1, "handler");
      sKeys.put(2, "model");
      sKeys.put(3, "currentEvent");
      sKeys.put(4, "paused");
      sKeys.put(5, "prepared");
      sKeys.put(6, "buffering");
      sKeys.put(7, "isAudioProcessing");
      sKeys.put(8, "timeshiftEnabled");
      sKeys.put(9, "duration");
      sKeys.put(10, "canChangeScaleType");
      sKeys.put(11, "timeshift");
      sKeys.put(12, "advertisement");
      sKeys.put(13, "logo");
      sKeys.put(14, "onKeyListener");
      sKeys.put(15, "activePlayer");
      sKeys.put(16, "relatedContentVisible");
      sKeys.put(17, "playbackControlsVisible");
      sKeys.put(18, "live");
      sKeys.put(19, "sleepTimerControlsVisible");
      sKeys.put(20, "startAt");
      sKeys.put(21, "toolbarControlsVisible");
      sKeys.put(22, "idle");
      sKeys.put(23, "playerName");
      sKeys.put(24, "currentPosition");
      sKeys.put(25, "maximized");
      sKeys.put(26, "isVisible");
      sKeys.put(27, "endAt");
      sKeys.put(28, "volume");
      sKeys.put(29, "preparing");
      sKeys.put(30, "brightness");
      sKeys.put(31, "fullscreen");
      sKeys.put(32, "secondaryProgress");
      sKeys.put(33, "scaleType");
      sKeys.put(34, "nextEpisodePromptVisible");
      sKeys.put(35, "timeline");
      sKeys.put(36, "playing");
      sKeys.put(37, "timeshiftActive");
    }
  }

  /**
   * Tag-to-resource-id table behind getLayoutId. It has 25 entries, one more than
   * INTERNAL_LAYOUT_ID_LOOKUP, because activity_page_sign_in appears under two tags.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 25 matches the number of tags put in the block below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(25);

    static {
      sKeys.put("layout/activity_change_password_0", com.talnemex.smartphone.R.layout.activity_change_password);
      sKeys.put("layout/activity_confirm_user_v3_0", com.talnemex.smartphone.R.layout.activity_confirm_user_v3);
      sKeys.put("layout/activity_page_sign_in_0", com.talnemex.smartphone.R.layout.activity_page_sign_in);
      // Landscape tag of the sign-in page. It points at the same resource id as the default tag
      // above, and getDataBinder tells the two apart only by this tag text.
      sKeys.put("layout-land/activity_page_sign_in_0", com.talnemex.smartphone.R.layout.activity_page_sign_in);
      sKeys.put("layout/activity_page_sign_in_simple_0", com.talnemex.smartphone.R.layout.activity_page_sign_in_simple);
      sKeys.put("layout/activity_payment_methods_0", com.talnemex.smartphone.R.layout.activity_payment_methods);
      sKeys.put("layout/activity_profile_users_0", com.talnemex.smartphone.R.layout.activity_profile_users);
      sKeys.put("layout/activity_sign_up_v3_0", com.talnemex.smartphone.R.layout.activity_sign_up_v3);
      sKeys.put("layout/activity_sign_up_web_0", com.talnemex.smartphone.R.layout.activity_sign_up_web);
      sKeys.put("layout/activity_subscriptions_screen_0", com.talnemex.smartphone.R.layout.activity_subscriptions_screen);
      sKeys.put("layout/fullscreen_playback_control_0", com.talnemex.smartphone.R.layout.fullscreen_playback_control);
      sKeys.put("layout/item_episode_next_0", com.talnemex.smartphone.R.layout.item_episode_next);
      sKeys.put("layout/item_header_v4_0", com.talnemex.smartphone.R.layout.item_header_v4);
      sKeys.put("layout/item_payment_method_0", com.talnemex.smartphone.R.layout.item_payment_method);
      sKeys.put("layout/item_product_0", com.talnemex.smartphone.R.layout.item_product);
      sKeys.put("layout/item_subscription_0", com.talnemex.smartphone.R.layout.item_subscription);
      sKeys.put("layout/item_text_v4_0", com.talnemex.smartphone.R.layout.item_text_v4);
      sKeys.put("layout/item_user_new_profile_0", com.talnemex.smartphone.R.layout.item_user_new_profile);
      sKeys.put("layout/item_user_profile_0", com.talnemex.smartphone.R.layout.item_user_profile);
      sKeys.put("layout/player_0", com.talnemex.smartphone.R.layout.player);
      sKeys.put("layout/player_audio_mode_0", com.talnemex.smartphone.R.layout.player_audio_mode);
      sKeys.put("layout/player_bandwidth_list_0", com.talnemex.smartphone.R.layout.player_bandwidth_list);
      sKeys.put("layout/player_languages_list_0", com.talnemex.smartphone.R.layout.player_languages_list);
      sKeys.put("layout/player_sleep_timer_0", com.talnemex.smartphone.R.layout.player_sleep_timer);
      // Every tag here equals, character for character, one that getDataBinder accepts. A tag
      // changed in one place but not the other would resolve in getLayoutId yet be rejected when
      // binding.
      sKeys.put("layout/small_playback_control_0", com.talnemex.smartphone.R.layout.small_playback_control);
    }
  }
}
