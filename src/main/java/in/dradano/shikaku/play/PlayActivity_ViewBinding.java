/*
 * Connects a PlayActivity to its inflated views. The constructor looks up each required view by
 * id, stores it in the activity's fields and installs click listeners that forward to the
 * activity's handler methods. Views that carry a listener are also kept here so that unbind can
 * detach them. unbind reverses all of this once, nulling the fields and listeners, and throws if
 * it is called a second time.
 */
package in.dradano.shikaku.play;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.dradano.shikaku.R;

/**
 * The bindings count as live while target is non-null.
 */
public class PlayActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private PlayActivity target;

  /**
   * Each view with a listener is kept so unbind can remove the listener without another lookup.
   */
  private View hintButtonView;

  private View showAnswerButtonView;

  private View installNowView;

  private View checkGameView;

  private View changeLevelView;

  private View newGameView;

  private View drawerIndicatorView;

  private View homeLayoutView;

  private View scorecardLayoutView;

  private View achievementsLayoutView;

  private View helpLayoutView;

  private View resetGameView;

  private View backIndicatorView;

  /**
   * source is the root that is searched. A missing id makes Butter Knife throw, naming the quoted
   * field or method in its message.
   */
  public PlayActivity_ViewBinding(final PlayActivity target, View source) {
    this.target = target;

    View view;
    // Plain fields are found and cast to their declared type in one call.
    target.playSquaresLayout = Utils.findRequiredViewAsType(source, R.id.playgrid, "field 'playSquaresLayout'", PlaySquaresLayout.class);
    target.resultBannerContainer = Utils.findRequiredViewAsType(source, R.id.framelayout_result_banner_container, "field 'resultBannerContainer'", FrameLayout.class);
    target.correctLayout = Utils.findRequiredViewAsType(source, R.id.correct_layout, "field 'correctLayout'", LinearLayout.class);
    target.wrongLayout = Utils.findRequiredViewAsType(source, R.id.wrong_layout, "field 'wrongLayout'", LinearLayout.class);
    target.checkContainer = Utils.findRequiredViewAsType(source, R.id.linearlayout_check_container, "field 'checkContainer'", LinearLayout.class);
    // hintButton is both a field and a click target, so the view is found once, cast for the
    // field, stored for unbind, then given a listener.
    view = Utils.findRequiredView(source, R.id.hint_btn, "field 'hintButton' and method 'onButtonClickOnWrongBanner'");
    target.hintButton = Utils.castView(view, R.id.hint_btn, "field 'hintButton'", Button.class);
    hintButtonView = view;
    // The debouncing listener ignores a click that follows another before the main thread
    // re-enables clicks, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClickOnWrongBanner(v);
      }
    });
    // Shares the hint handler, which tells the two buttons apart by view id.
    view = Utils.findRequiredView(source, R.id.show_answer_btn, "field 'showAnswerButton' and method 'onButtonClickOnWrongBanner'");
    target.showAnswerButton = Utils.castView(view, R.id.show_answer_btn, "field 'showAnswerButton'", Button.class);
    showAnswerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClickOnWrongBanner(v);
      }
    });
    target.wrongTextView = Utils.findRequiredViewAsType(source, R.id.wrong_txtview, "field 'wrongTextView'", TextView.class);
    target.noStarsTextView = Utils.findRequiredViewAsType(source, R.id.no_stars_txtview, "field 'noStarsTextView'", TextView.class);
    target.starsWonTextView = Utils.findRequiredViewAsType(source, R.id.you_have_won_txtview, "field 'starsWonTextView'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.starCountTextView = Utils.findRequiredViewAsType(source, R.id.toolbar_stars_txt, "field 'starCountTextView'", TextView.class);
    target.badgeImageView = Utils.findRequiredViewAsType(source, R.id.toolbar_badge, "field 'badgeImageView'", ImageView.class);
    target.timeTakenTextView = Utils.findRequiredViewAsType(source, R.id.time_taken_txtview, "field 'timeTakenTextView'", TextView.class);
    target.adBannerAppIconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_ad_banner_app_icon, "field 'adBannerAppIconImageView'", ImageView.class);
    target.adBannerContentTextView = Utils.findRequiredViewAsType(source, R.id.textview_ad_banner_content, "field 'adBannerContentTextView'", TextView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.progressBarContainer = Utils.findRequiredViewAsType(source, R.id.framelayout_progressbar_container, "field 'progressBarContainer'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_loading, "field 'progressBar'", ProgressBar.class);
    // Views that only take clicks get no field in the activity; the reference is kept only for
    // unbind.
    view = Utils.findRequiredView(source, R.id.textview_ad_banner_install_now, "method 'onAdInstallNowClicked'");
    installNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdInstallNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cardview_play_check_game, "method 'onCheckClick'");
    checkGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckClick(v);
      }
    });
    // Change level and new game both go to one handler that switches on the clicked view's id.
    view = Utils.findRequiredView(source, R.id.change_level_btn, "method 'onGameSelectionButtonClick'");
    changeLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGameSelectionButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.new_game_btn, "method 'onGameSelectionButtonClick'");
    newGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGameSelectionButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardview_play_reset_game, "method 'onResetClick'");
    resetGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetClick();
      }
    });
    // All five drawer and navigation targets share navItemClick, which switches on the view id.
    view = Utils.findRequiredView(source, R.id.drawer_indicator, "method 'navItemClick'");
    drawerIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_layout, "method 'navItemClick'");
    homeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.scorecard_layout, "method 'navItemClick'");
    scorecardLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.achievements_layout, "method 'navItemClick'");
    achievementsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_layout, "method 'navItemClick'");
    helpLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_indicator, "method 'onNavBackClick'");
    backIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlayActivity target = this.target;
    // target is nulled before any other work, so a second call fails here instead of touching
    // freed views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds the views.
    target.playSquaresLayout = null;
    target.resultBannerContainer = null;
    target.correctLayout = null;
    target.wrongLayout = null;
    target.checkContainer = null;
    target.hintButton = null;
    target.showAnswerButton = null;
    target.wrongTextView = null;
    target.noStarsTextView = null;
    target.starsWonTextView = null;
    target.toolbarTitle = null;
    target.starCountTextView = null;
    target.badgeImageView = null;
    target.timeTakenTextView = null;
    target.adBannerAppIconImageView = null;
    target.adBannerContentTextView = null;
    target.drawerLayout = null;
    target.progressBarContainer = null;
    target.progressBar = null;

    // Removing each listener drops the anonymous listener's reference to the activity.
    hintButtonView.setOnClickListener(null);
    hintButtonView = null;
    showAnswerButtonView.setOnClickListener(null);
    showAnswerButtonView = null;
    installNowView.setOnClickListener(null);
    installNowView = null;
    checkGameView.setOnClickListener(null);
    checkGameView = null;
    changeLevelView.setOnClickListener(null);
    changeLevelView = null;
    newGameView.setOnClickListener(null);
    newGameView = null;
    resetGameView.setOnClickListener(null);
    resetGameView = null;
    drawerIndicatorView.setOnClickListener(null);
    drawerIndicatorView = null;
    homeLayoutView.setOnClickListener(null);
    homeLayoutView = null;
    scorecardLayoutView.setOnClickListener(null);
    scorecardLayoutView = null;
    achievementsLayoutView.setOnClickListener(null);
    achievementsLayoutView = null;
    helpLayoutView.setOnClickListener(null);
    helpLayoutView = null;
    backIndicatorView.setOnClickListener(null);
    backIndicatorView = null;
  }
}
