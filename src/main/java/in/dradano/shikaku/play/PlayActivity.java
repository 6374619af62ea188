/*
 * Runs one puzzle round. It reads the level, user id and star count from the launching intent,
 * then loads a puzzle through a loader while a progress overlay shows, and times the player with a
 * stopwatch. A check compares the grid's groups with the loaded solution, shows a correct or wrong
 * banner, and sends the result, attempt number and elapsed time back through the loader. The
 * loader hands back a game id via onResult, which later submissions reuse until a new game resets
 * it to -1. A wrong first try offers a hint; a wrong later try offers the answer.
 */
package in.dradano.shikaku.play;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.dradano.shikaku.AchievementsActivity;
import in.dradano.shikaku.HelpActivity;
import in.dradano.shikaku.R;
import in.dradano.shikaku.ScorecardActivity;
import in.dradano.shikaku.UserActivity;
import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.play.ResultCallbacks.ResultListener;
import in.dradano.shikaku.util.AdBundleFactory;
import in.dradano.shikaku.util.Stopwatch;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("unchecked")
public class PlayActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks,
        ResultListener {

    /**
     * Solution groups handed whole to the grid. Each inner map is one group placed by a hint. The
     * map stays null until onPuzzleLoaded sets it, so the hint and show-answer paths need a
     * finished load.
     */
    private SparseArray<SparseIntArray> solutionGrid;

    private int level;
    /**
     * -1 means no id yet. It is sent with every submission, replaced by onResult and reset by new
     * game.
     */
    private long gameId = -1;
    private int userId;
    /**
     * Star total shown in the toolbar. It grows by the level number on a correct first check.
     */
    private int stars;
    /**
     * Counts checks on the current puzzle. A value of 1 gates the star award and the hint path,
     * and new game sets it back to 1.
     */
    private int attemptNumber = 1;
    private PuzzleLoader gameLoader;
    private Stopwatch stopwatch;

    @BindView(R.id.playgrid)
    PlaySquaresLayout playSquaresLayout;
    @BindView(R.id.framelayout_progressbar_container)
    FrameLayout progressBarContainer;
    @BindView(R.id.progressbar_loading)
    ProgressBar progressBar;
    @BindView(R.id.framelayout_result_banner_container)
    FrameLayout resultBannerContainer;
    @BindView(R.id.correct_layout)
    LinearLayout correctLayout;
    @BindView(R.id.wrong_layout)
    LinearLayout wrongLayout;
    @BindView(R.id.hint_btn)
    Button hintButton;
    @BindView(R.id.show_answer_btn)
    Button showAnswerButton;
    @BindView(R.id.wrong_txtview)
    TextView wrongTextView;
    @BindView(R.id.no_stars_txtview)
    TextView noStarsTextView;
    @BindView(R.id.you_have_won_txtview)
    TextView starsWonTextView;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_stars_txt)
    TextView starCountTextView;
    @BindView(R.id.toolbar_badge)
    ImageView badgeImageView;
    @BindView(R.id.time_taken_txtview)
    TextView timeTakenTextView;
    @BindView(R.id.linearlayout_check_container)
    LinearLayout checkContainer;
    @BindView(R.id.imageview_ad_banner_app_icon)
    ImageView adBannerAppIconImageView;
    @BindView(R.id.textview_ad_banner_content)
    TextView adBannerContentTextView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast holds because the only loader started here is id 100, which onCreateLoader
        // fills with the PuzzleLoader.
        onPuzzleLoaded(loader, (PuzzleSolution) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        ButterKnife.bind(this);

        Bundle params = getIntent().getExtras();
        // Without these extras, level, user id and stars stay 0, the title keeps its layout text
        // and no badge is set.
        if (params != null && params.containsKey("level")) {
            level = params.getInt("level");
            // Only levels 1 to 3 have a title string; any other value leaves the title unchanged.
            switch (level) {
                case 1:
                    toolbarTitle.setText(R.string.level_easy);
                    break;
                case 2:
                    toolbarTitle.setText(R.string.level_medium);
                    break;
                case 3:
                    toolbarTitle.setText(R.string.level_difficult);
                    break;
            }
            userId = params.getInt("userId");
            stars = params.getInt("stars");
            starCountTextView.setText(String.valueOf(stars));
            updateBadge(stars);
        }

        playSquaresLayout.setLevel(level);
        stopwatch = new Stopwatch();
        // This must exist before initLoader, because onCreateLoader returns this instance and
        // returns null when it is missing.
        gameLoader = new PuzzleLoader(this);
        gameLoader.setListener(this, new ShikakuDatabase(getApplicationContext()));
        gameLoader.setLevel(level);
        // forceLoad starts the load right away; onPuzzleLoaded receives the result.
        getLoaderManager().initLoader(100, null, this).forceLoad();

        showAd();

        PlayerPreferences preferences = new PlayerPreferences(this);
        String playerName = preferences.getPlayerName();
        TextView playerNameHeader = ButterKnife.findById(this, R.id.player_name_txt);
        // With no saved name the header is blanked rather than keeping its layout text.
        if (playerName != null) {
            playerNameHeader.setText(playerName);
        } else playerNameHeader.setText("");
    }

    public void showProgress(boolean show) {
        if (show) {
            progressBarContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBarContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(long gameId) {
        // Stored even when -1, so the next submission carries whatever the loader last returned.
        this.gameId = gameId;
        // A real id refreshes the badge from the star count already raised in submitAttempt.
        if (gameId != -1) {
            updateBadge(stars);
        }
    }

    /**
     * Each bound is an inclusive upper limit: 0–50 beginner, 51–200 bronze, 201–500 silver,
     * 501–1000 gold, above that platinum. For example, 200 stars gives bronze and 201 gives
     * silver.
     */
    private void updateBadge(int stars) {
        if (stars < 51) {
            badgeImageView.setImageResource(R.drawable.ic_badge_beginner);
        } else if (stars < 201) {
            badgeImageView.setImageResource(R.drawable.ic_badge_bronze);
        } else if (stars < 501) {
            badgeImageView.setImageResource(R.drawable.ic_badge_silver);
        } else if (stars < 1001) {
            badgeImageView.setImageResource(R.drawable.ic_badge_gold);
        } else {
            badgeImageView.setImageResource(R.drawable.ic_badge_platinum);
        }
    }

    private void showAd() {
        // Screen number 1 is the play-screen variant, which picks one of two title and icon pairs
        // at random.
        AdBundleFactory adBundleFactory = AdBundleFactory.ofLevel(1);
        Bundle adBundle = adBundleFactory.buildAdBundle();
        String adContent = getString(adBundle.getInt("ad_title"));
        Drawable adIcon = ContextCompat.getDrawable(this, adBundle.getInt("ad_icon"));

        // The empty and null checks keep the layout's default text and icon when nothing usable
        // comes back.
        if (!TextUtils.isEmpty(adContent)) {
            adBannerContentTextView.setText(adContent);
        }

        if (adIcon != null) {
            adBannerAppIconImageView.setImageDrawable(adIcon);
        }
    }

    @OnClick(R.id.textview_ad_banner_install_now)
    void onAdInstallNowClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
        startActivity(intent);
    }

    @OnClick(R.id.cardview_play_check_game)
    void onCheckClick(View view) {
        // Touch is locked first. The empty-selection path unlocks it through the message dialog;
        // the check path leaves it locked until hint or new game.
        playSquaresLayout.setTouchEnabled(false);

        if (playSquaresLayout.isSelectionEmpty()) {
            showMessage("Please fill atleast one number");
        } else {

            // Pausing stops the clock while the banner is up. The elapsed value sent below is the
            // one from the last once-a-second tick.
            stopwatch.pause();

            animateGrid(1);

            // A conflict means the grid disagrees with the solution, so 0 is the wrong result and
            // 1 the correct one, for both the banner and the submission.
            if (playSquaresLayout.hasConflict(solutionGrid)) {
                showResult(0);
                submitAttempt(0);
            } else {
                showResult(1);
                submitAttempt(1);
            }

            // Raised only after showResult and submitAttempt, which both need the number of the
            // check just made.
            attemptNumber++;
        }
    }

    /**
     * Mode 1 shrinks the grid to half size with its top edge fixed, mode 0 restores full size, and
     * any other value does nothing.
     */
    private void animateGrid(int mode) {
        if (mode == 1) {
            playSquaresLayout.setPivotY(0);
            playSquaresLayout.animate().scaleX(0.5f).scaleY(0.5f);
        } else if (mode == 0) {
            playSquaresLayout.animate().scaleX(1f).scaleY(1f);
        }
    }

    private void submitAttempt(int result) {
        // Example: a correct first check at level 3 raises 40 stars to 43 before the loader gets
        // the result; a correct second attempt adds nothing.
        long elapsedTime = stopwatch.getElapsedTime();

        // Stars are only awarded for a correct answer on the first attempt
        if ((attemptNumber == 1) && (result == 1)) {
            stars += level;
            starCountTextView.setText(String.valueOf(stars));
        }

        // On a new puzzle's first submission gameId is still -1, until onResult supplies one.
        gameLoader.submitResult(result, level, gameId, userId, attemptNumber, elapsedTime);
    }

    @OnClick({R.id.hint_btn, R.id.show_answer_btn})
    void onButtonClickOnWrongBanner(View v) {
        switch (v.getId()) {
            // Hint resumes the clock, returns to the check row at full size, clears the player's
            // selections, re-enables touch and places one random solution group.
            case R.id.hint_btn:
                stopwatch.start();
                hideResultBanners(0);
                resultBannerContainer.setVisibility(View.GONE);
                checkContainer.setVisibility(View.VISIBLE);
                animateGrid(0);
                playSquaresLayout.clearSelections();
                playSquaresLayout.setTouchEnabled(true);
                showHint();
                break;
            // Show answer clears and places every group, but leaves the banner container up, touch
            // locked and the clock stopped.
            case R.id.show_answer_btn:
                hideResultBanners(0);
                animateGrid(0);
                playSquaresLayout.clearSelections();
                playSquaresLayout.placeGroups(solutionGrid);
                break;
        }
    }

    @OnClick({R.id.change_level_btn, R.id.new_game_btn})
    void onGameSelectionButtonClick(View v) {
        switch (v.getId()) {
            case R.id.change_level_btn:
                finish();
                break;
            case R.id.new_game_btn:
                // Resets the id and attempt count before reloading, so the next puzzle starts as a
                // first attempt.
                gameId = -1;
                attemptNumber = 1;
                hideResultBanners(2);
                resultBannerContainer.setVisibility(View.GONE);
                checkContainer.setVisibility(View.VISIBLE);
                animateGrid(0);
                playSquaresLayout.clearSelections();
                playSquaresLayout.clearCellTexts();
                // Destroying loader 100 first makes initLoader call onCreateLoader again, which
                // hands back the same PuzzleLoader and shows the progress overlay.
                getLoaderManager().destroyLoader(100);
                getLoaderManager().initLoader(100, null, this).forceLoad();
                playSquaresLayout.setTouchEnabled(true);
                break;
        }
    }

    private void showHint() {
        Random random = new Random();
        // A uniform pick among the groups. An empty solution would make nextInt throw, since its
        // bound must be positive.
        int group = random.nextInt(solutionGrid.size());
        playSquaresLayout.placeGroup(solutionGrid.valueAt(group));
    }

    /**
     * 1 hides the correct banner, 0 hides the wrong one, and any other value (new game passes 2)
     * hides both.
     */
    private void hideResultBanners(int which) {
        if (which == 1) {
            correctLayout.setVisibility(View.GONE);
        } else if (which == 0) {
            wrongLayout.setVisibility(View.GONE);
        } else {
            correctLayout.setVisibility(View.GONE);
            wrongLayout.setVisibility(View.GONE);
        }
    }

    private void showResult(int checkResult) {
        checkContainer.setVisibility(View.GONE);
        resultBannerContainer.setVisibility(View.VISIBLE);

        // Correct shows the stars. A wrong first try leaves the clock only paused and offers a
        // hint; a wrong later try stops the clock and offers the answer.
        if (checkResult == 1) {
            showStars();
        } else {
            if (attemptNumber == 1) {
                wrongTextView.setText("OOPS, WRONG");
                showAnswerButton.setVisibility(View.GONE);
                hintButton.setVisibility(View.VISIBLE);
            } else {
                // stop only halts ticking, so the elapsed value stays available for the submission
                // that follows.
                stopwatch.stop();
                wrongTextView.setText("WRONG AGAIN!");
                hintButton.setVisibility(View.GONE);
                showAnswerButton.setVisibility(View.VISIBLE);
            }
            wrongLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showStars() {
        View star1 = ButterKnife.findById(correctLayout, R.id.star_1);
        View star2 = ButterKnife.findById(correctLayout, R.id.star_2);
        View star3 = ButterKnife.findById(correctLayout, R.id.star_3);
        // All three stars are hidden first because the same layout is shown again for later
        // puzzles.
        star1.setVisibility(View.GONE);
        star2.setVisibility(View.GONE);
        star3.setVisibility(View.GONE);

        if (attemptNumber == 1) {
            stopwatch.stop();

            noStarsTextView.setVisibility(View.GONE);
            starsWonTextView.setVisibility(View.VISIBLE);

            // The cases fall through, so level 3 shows three stars, level 2 shows two and level 1
            // shows one.
            switch (level) {
                case 3:
                    star3.setVisibility(View.VISIBLE);
                case 2:
                    star2.setVisibility(View.VISIBLE);
                case 1:
                    star1.setVisibility(View.VISIBLE);
            }
        } else {
            starsWonTextView.setVisibility(View.GONE);
            noStarsTextView.setVisibility(View.VISIBLE);
        }

        // Under a minute only seconds show: 75000 ms reads "1m 15s" and 42000 ms reads "42s".
        String time = stopwatch.formatElapsed();
        timeTakenTextView.setText("TIME TAKEN: " + time);
        correctLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.cardview_play_reset_game)
    void onResetClick() {
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle("Reset")
                        .setMessage("Do you want to reset the game?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Yes clears only the selections; the puzzle, attempt count and
                                // running clock are kept.
                                playSquaresLayout.clearSelections();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
        dialog.show();
    }

    private void showMessage(String message) {
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Re-enables the touch that onCheckClick locked; AlertDialog
                                // buttons dismiss the dialog themselves.
                                playSquaresLayout.setTouchEnabled(true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Back or a tap outside turns touch back on as OK does.
                                playSquaresLayout.setTouchEnabled(true);
                            }
                        })
                        .create();
        dialog.show();
    }

    @OnClick({R.id.drawer_indicator, R.id.home_layout, R.id.scorecard_layout, R.id.achievements_layout,
            R.id.help_layout})
    public void navItemClick(View view) {
        switch (view.getId()) {
            case R.id.drawer_indicator:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.home_layout:
                drawerLayout.closeDrawers();
                // Finishing first, then starting the user screen with NEW_TASK and CLEAR_TASK,
                // leaves that screen alone in a fresh task.
                finish();
                Intent gotoUserScreen = new Intent(this, UserActivity.class);
                gotoUserScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(gotoUserScreen);
                break;
            case R.id.scorecard_layout:
                drawerLayout.closeDrawers();
                Intent gotoScorecardScreen = new Intent(this, ScorecardActivity.class);
                startActivity(gotoScorecardScreen);
                break;
            case R.id.achievements_layout:
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, AchievementsActivity.class));
                break;
            case R.id.help_layout:
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, HelpActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes timing after onPause, unless a result banner keeps the clock paused or stopped.
        // onPuzzleLoaded later resets and restarts the clock for a new puzzle.
        if (stopwatch != null && resultBannerContainer.getVisibility() != View.VISIBLE) {
            stopwatch.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing folds the running span into the total, so the start in onResume continues from
        // it.
        stopwatch.pause();
    }

    @Override
    public Loader<PuzzleSolution> onCreateLoader(int id, Bundle args) {
        // The same PuzzleLoader is returned whatever the id; retrieveGame shows the progress
        // overlay, which onPuzzleLoaded hides.
        return (gameLoader == null) ? null : retrieveGame(gameLoader);
    }

    private Loader<PuzzleSolution> retrieveGame(PuzzleLoader loader) {

        showProgress(true);

        return loader;
    }

    public void onPuzzleLoaded(Loader<PuzzleSolution> loader, PuzzleSolution puzzleSolution) {

        showProgress(false);

        // A null solution hides the overlay but keeps the previous solution, grid and clock.
        if (puzzleSolution != null) {
            solutionGrid = puzzleSolution.getGroups();
            SparseIntArray counts = puzzleSolution.getCounts();
            playSquaresLayout.setCellCounts(counts, solutionGrid);
            // Reset before start so the clock counts the new puzzle from zero.
            stopwatch.reset();
            stopwatch.start();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Calligraphy's wrapper lets the custom fonts apply to views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(baseContext));
    }

    @OnClick(R.id.back_indicator)
    public void onNavBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the listener registered in onCreate before the activity goes away.
        if (gameLoader != null)
            gameLoader.clearListener();
        super.onDestroy();
    }
}
