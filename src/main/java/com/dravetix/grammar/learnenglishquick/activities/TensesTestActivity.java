/*
 * Runs one timed multiple-choice tense test: it loads the questions for the chosen test, shows
 * them one at a time and reports the result when the last question is passed or the timer runs
 * out. Checking a choice grades it at once through checkAnswer, which marks the right and wrong
 * buttons, plays a sound and bumps the running counter, then locks the choices until Next is
 * pressed. Next records the choice, adds to the score and moves on, so questionIndex and
 * currentQuestion always advance together. The review and exit dialogs save progress and best
 * score to shared preferences, and either close this screen or open the results screen.
 */
package com.dravetix.grammar.learnenglishquick.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravetix.grammar.learnenglishquick.data.AdManager;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

public class TensesTestActivity extends AppCompatActivity {

	/**
	 * Views are bound once in onCreate; most methods below assume they are non-null.
	 */
	private TextView questionView;
	private RadioGroup answerGroup;
	private RadioButton choice0, choice1, choice2, choice3, choice4;
	private TextView pointsView, bestView;

	/**
	 * One entry per Next press, holding the 1-based choice or 0 for a skip; this is the array
	 * passed to the review dialog.
	 */
	private int[] answers;
	private CountDownTimer timer;
	private Menu optionsMenu;
	private MediaPlayer player;
	private TextView timerView;
	/**
	 * Static, so it outlives this activity; only the exit paths reset it to 0, and it counts a
	 * correct answer as soon as a choice is checked, before Next.
	 */
	private static int correctAnswers;
	private AdView adView;

	int[] selectedAnswers;
	int bestScore;
	/**
	 * Best score read from preferences in onCreate, before this run; showReviewDialog compares
	 * score with it to decide whether to save and whether to show the "new" marker.
	 */
	int initialBest;

	/**
	 * questionIndex is 0-based and currentQuestion is 1-based; Next increments both, so
	 * questionIndex stays at currentQuestion - 1.
	 */
	private int questionIndex = 0, score = 0;
	int answerCount = 0;
	private int testIndex = 0, currentQuestion = 1, totalQuestions = Config.questionsPerTest;
	/**
	 * Capacity of answers and of the fallback selectedAnswers.
	 */
	private int maxQuestions = 80;

	private AdManager adManager = null;


	/**
	 * Writes the "current/total" progress into the toolbar item; before onCreateOptionsMenu has
	 * run, optionsMenu is null and nothing happens.
	 */
	private void updateMenuTitle(String title) {
		if(optionsMenu == null)
			return;
		MenuItem menuItem = optionsMenu.findItem(R.id.currSentence);
		menuItem.setTitle(title);
	}

	/**
	 * Shows or hides the third to fifth buttons to match the question's choice count; the first
	 * two are never touched. For example, a count of 3 shows choice2 and hides choice3 and
	 * choice4, while any count other than 2 to 5 leaves every button as it was.
	 */
	private void updateChoiceVisibility(int index) {
		if(DataHelper.tenseQuestions.get(index).getChoiceCount() == 2) {
			choice2.setVisibility(View.GONE);
			choice3.setVisibility(View.GONE);

		} else if(DataHelper.tenseQuestions.get(index).getChoiceCount() == 3) {
			choice2.setVisibility(View.VISIBLE);
			choice3.setVisibility(View.GONE);

		} else if(DataHelper.tenseQuestions.get(index).getChoiceCount() == 4) {
			choice2.setVisibility(View.VISIBLE);
			choice3.setVisibility(View.VISIBLE);

		} else {
			if(DataHelper.tenseQuestions.get(index).getChoiceCount() == 5) {
				choice2.setVisibility(View.VISIBLE);
				choice3.setVisibility(View.VISIBLE);
				choice4.setVisibility(View.VISIBLE);
			}
			return;
		}

		// Reached only for counts 2, 3 and 4, which all hide the fifth choice.
		choice4.setVisibility(View.GONE);
	}

	/**
	 * Shows initialBest when it is positive, not exceeded by score and above bestScore; otherwise
	 * the larger of score and bestScore. In onCreate score and bestScore are 0, so a saved best of
	 * 7 shows "7" and no saved best shows "0".
	 */
	private void updateBestView() {
		if(initialBest > 0 && score <= initialBest && initialBest > bestScore)
			bestView.setText(initialBest+"");
		else
			bestView.setText(score > bestScore ? score + "" : bestScore + "");
	}

	/**
	 * The questionIndex parameter only bounds-checks the list; getCorrectChoice reads the field of
	 * the same name, which Next keeps equal to it.
	 */
	public void checkAnswer(int questionIndex, int selectedChoice) {
		int sndId;
		if(questionIndex < DataHelper.tenseQuestions.size()) {
			int correctChoice = getCorrectChoice();
			highlightCorrect(correctChoice);

            // selectedChoice is the 0-based child index and correctChoice is 1-based, so answer
            // "3" matches index 2 (choice2). A correct choice of 0, from an unrecognised answer
            // string, matches nothing and highlights nothing.
            if(selectedChoice == correctChoice - 1) {
				sndId = R.raw.correct;
				correctAnswers++;
			} else {
				sndId = R.raw.wrong;

				switch(selectedChoice) {
                    case 0:
                        choice0.setButtonDrawable(R.drawable.ic_wrong);
                        choice0.setTextColor(Color.RED);
                        break;
                    case 1:
                        choice1.setButtonDrawable(R.drawable.ic_wrong);
                        choice1.setTextColor(Color.RED);
                        break;
                    case 2:
                        choice2.setButtonDrawable(R.drawable.ic_wrong);
                        choice2.setTextColor(Color.RED);
                        break;
                    case 3:
                        choice3.setButtonDrawable(R.drawable.ic_wrong);
                        choice3.setTextColor(Color.RED);
                        break;
                    case 4:
                        choice4.setButtonDrawable(R.drawable.ic_wrong);
                        choice4.setTextColor(Color.RED);
                        break;
                }
			}
			playSound(this, sndId);
		}

		updateScoreView();
	}

	/**
	 * The countdown ticks every second; when it finishes it shows the review dialog with whatever
	 * answers were recorded so far.
	 */
	public void  startTimer(long duration) {
		timer = new CountDownTimer(duration, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Minutes past the hour and seconds past the minute; 125000 ms gives 2 - 0 and 125
				// - 120, shown as "02:05".
				timerView.setText("" + String.format("%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
								TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
			}

			@Override
			public void onFinish() {
				timerView.setText("00:00");
				if(timer != null) {
					timer.cancel();
				}
                showReviewDialog(answers);
			}
		};
        // The timer built just above has not started yet, so this cancel happens before start and
        // start still runs.
        timer.cancel();
		timer.start();



	}

	/**
	 * Releases the previous player first, so only one sound plays and only one player is held; if
	 * MediaPlayer.create fails and returns null, nothing plays.
	 */
	protected void playSound(Context context, int sndId) {
		releasePlayer();
		player = MediaPlayer.create(context, sndId);
		if(player != null) {
			player.start();
		}
	}



	/**
	 * Choices are disabled as soon as one is checked, which blocks changing an answer after the
	 * feedback appears; Next turns them back on.
	 */
	public void setChoicesEnabled(boolean enabled) {
		choice0.setEnabled(enabled);
		choice1.setEnabled(enabled);
		choice2.setEnabled(enabled);
		choice3.setEnabled(enabled);
		choice4.setEnabled(enabled);
	}


	/**
	 * Reached from the last Next press or from the timer. The dialog is not cancelable, so the
	 * user must pick Review or Exit.
	 */
	public void showReviewDialog(int[] selectedAnswers) {

		String description = "You got " + score + " out of " + totalQuestions;

		// saveScore overwrites unconditionally, so this guard keeps a lower score from replacing
		// the stored best.
		if(score > initialBest) //save score to shared preferences
			saveScore();

		// load new bestScore
		SharedPreferences prefs = getSharedPreferences("PrefsTenseTest", MODE_PRIVATE);
		// Reads back what saveScore just wrote; apply() updates the in-memory preferences at once,
		// so a saved score of 8 is read here as 8.
		if(prefs != null && score > bestScore) {
			int savedScore = prefs.getInt(DataHelper.tensesTestKey(testIndex), 0);
			bestScore = savedScore;
		}


		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.review_answer_dialog);
		dialog.setCancelable(false);

		TextView points = (TextView)dialog.findViewById(R.id.tvDiem);
		TextView bestScoreView = (TextView)dialog.findViewById(R.id.tvBest);
		TextView newView = (TextView)dialog.findViewById(R.id.tvNew);
		TextView descrView = (TextView)dialog.findViewById(R.id.tvDescription);
		descrView.setText(description);

		// The largest of the stored, reloaded and current scores; with initialBest 6 and score 8
		// it shows 8 and the "new" marker.
		int bestScoreFinal = Math.max(initialBest, bestScore);
		bestScoreFinal = Math.max(score, bestScoreFinal);

		if(score > initialBest)
			newView.setVisibility(View.VISIBLE);

		points.setText("- New Score:" + "  " + score);
		bestScoreView.setText("- Best Score: " + " " + bestScoreFinal);


		TextView btnReview = (TextView) dialog.findViewById(R.id.bt_review);
		TextView btnExit = (TextView) dialog.findViewById(R.id.bt_exit);

		// review answers if clicked
		btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Close dialog
				dialog.cancel();
				// Review records full progress and completion regardless of score before opening
				// the results screen.
				DataHelper.saveTensePercent(TensesTestActivity.this, totalQuestions, totalQuestions, testIndex);
				DataHelper.saveCompleted(TensesTestActivity.this, testIndex, true);

				// The results screen receives the array handed to this dialog, the test index and
				// the reviewed flag.
				questionIndex = 0;
				Intent intent2 = new Intent(TensesTestActivity.this, TensesTestResultActivity.class);
				intent2.putExtra("reviewed", true);
				intent2.putExtra("selectedarray", selectedAnswers);
				intent2.putExtra("curr_tense_test", testIndex);
				startActivity(intent2);
				finish();
				if(adManager != null) {
					adManager.showInterstitial();
				}

			}
		});


		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saves how far the user got. If the timer ends on question 4 of 10, this passes 4
				// and 10 and leaves the completed flag alone; reaching the end saves the total and
				// marks the test completed.
				int percent = currentQuestion;
				if(currentQuestion >= totalQuestions) {
					percent = totalQuestions;
					DataHelper.saveCompleted(TensesTestActivity.this, testIndex, true);
				}
				DataHelper.saveTensePercent(TensesTestActivity.this, percent, totalQuestions, testIndex);

				// Clears the static counter so the next test run starts its running count at 0.
				correctAnswers = 0;

				finish();
				if(adManager != null) {
					adManager.showInterstitial();
				}

			}
		});


		dialog.show(); // show dialog
	}
	/**
	 * Fills all five buttons' text whatever the choice count; updateChoiceVisibility decides which
	 * of them are shown.
	 */
	public void showQuestion(int questionIndex) {
		questionView.setText(DataHelper.tenseQuestions.get(questionIndex).getQuestion());
		choice0.setText(DataHelper.tenseQuestions.get(questionIndex).getChoiceA());
		choice1.setText(DataHelper.tenseQuestions.get(questionIndex).getChoiceB());
		choice2.setText(DataHelper.tenseQuestions.get(questionIndex).getChoiceC());
		choice3.setText(DataHelper.tenseQuestions.get(questionIndex).getChoiceD());
		choice4.setText(DataHelper.tenseQuestions.get(questionIndex).getChoiceE());
	}

	/**
	 * choiceNumber is 1-based, like the stored answer strings.
	 */
	public boolean isChoiceCorrect(int choiceNumber) {
		int correct = getCorrectChoice();
		return correct == choiceNumber;
	}
	/**
	 * choiceNumber is 1-based: 1 marks choice0 and 5 marks choice4; any other value changes
	 * nothing.
	 */
	public void highlightCorrect(int choiceNumber) {
		switch(choiceNumber) {
            case 1:
                choice0.setTextColor(Color.BLUE);
                choice0.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 2:
                choice1.setTextColor(Color.BLUE);
                choice1.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 3:
                choice2.setTextColor(Color.BLUE);
                choice2.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 4:
                choice3.setTextColor(Color.BLUE);
                choice3.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 5:
                choice4.setTextColor(Color.BLUE);
                choice4.setButtonDrawable(R.drawable.ic_correct);
                break;
        }
	}


    /**
     * Converts the current question's answer string "1" to "5" into that number and reads the
     * question at the questionIndex field; any other string yields 0, which matches no choice.
     */
    public int getCorrectChoice() {
        int answerIndex = 0;
        if (DataHelper.tenseQuestions.get(questionIndex).getAnswer().equals("1"))
            answerIndex = 1;
        else if (DataHelper.tenseQuestions.get(questionIndex).getAnswer().equals("2"))
            answerIndex = 2;
        else if (DataHelper.tenseQuestions.get(questionIndex).getAnswer().equals("3"))
            answerIndex = 3;
        else if (DataHelper.tenseQuestions.get(questionIndex).getAnswer().equals("4"))
            answerIndex = 4;
        else if (DataHelper.tenseQuestions.get(questionIndex).getAnswer().equals("5"))
            answerIndex = 5;
        return answerIndex;
    }

	/**
	 * The ad frame stays hidden until an ad loads, then slides in from the bottom; the request
	 * registers the test device id from the string resources.
	 */
	public void loadAd() {
		adView = (AdView)findViewById(R.id.adView_mainActivity);

		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				FrameLayout frameAdView = (FrameLayout)findViewById(R.id.frame_adview);
				frameAdView.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.makeInChildBottomAnimation(adView.getContext());
				frameAdView.startAnimation(anim);
			}
		});

		if(adView != null) {
			AdRequest request = new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.id_device_test))
					.build();
			adView.loadAd(request);
		}
	}

	// Show the number of correct answers
	public void updateScoreView() {
		// Shows the static correctAnswers counter, which checkAnswer raises at once, not the score
		// field that Next raises.
		if (pointsView != null)
			pointsView.setText(correctAnswers + "");
	}
	// Reset the colors of the answer buttons
	public void resetColors() {
		// Undoes the blue and red feedback that checkAnswer applied to the previous question.
		choice0.setTextColor(Color.BLACK);
		choice1.setTextColor(Color.BLACK);
		choice2.setTextColor(Color.BLACK);
		choice3.setTextColor(Color.BLACK);
        choice4.setTextColor(Color.BLACK);
		resetButtons();
	}
	// Reset the radio button drawables
	public void resetButtons() {
		choice0.setButtonDrawable(R.drawable.null_selector);
		choice1.setButtonDrawable(R.drawable.null_selector);
		choice2.setButtonDrawable(R.drawable.null_selector);
		choice3.setButtonDrawable(R.drawable.null_selector);
		choice4.setButtonDrawable(R.drawable.null_selector);
	}
	// Clear the answer selection
	public void clearSelection() {
		// The listener is removed first because clearCheck fires it with no checked button, which
		// would make Next visible again; the Next handler attaches a new listener afterwards.
		answerGroup.setOnCheckedChangeListener(null);
		answerGroup.clearCheck();
	}

    /**
     * Stops the player if it is playing, then releases it and drops the reference; exceptions from
     * a player in a bad state are printed, not thrown.
     */
    public void releasePlayer() {
		try {
			if(player != null) {
				if(player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tenses_test_activity);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		questionView = (TextView)findViewById(R.id.tvQuestion);
		pointsView = (TextView)findViewById(R.id.currentPoint);
		answerGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		bestView = (TextView)findViewById(R.id.txtBest);
		timerView = (TextView)findViewById(R.id.tvTimer);
		choice0 = (RadioButton)findViewById(R.id.radio0);
		choice1 = (RadioButton)findViewById(R.id.radio1);
		choice2 = (RadioButton)findViewById(R.id.radio2);
		choice3 = (RadioButton)findViewById(R.id.radio3);
        choice4 = (RadioButton)findViewById(R.id.radio4);
		final Button nextButton = (Button)findViewById(R.id.btNext);

		// testIndex picks both the question set ("test1" for index 0) and the preference key used
		// for the best score.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
			testIndex = extras.getInt("curr_tense_test", 0);
		DataHelper.loadPracticeTenses(this, "test" + (testIndex+1));
		// The loaded list, not Config.questionsPerTest, decides the length of the test.
		totalQuestions = DataHelper.tenseQuestions.size(); // reload totalQuestions
		questionIndex = 0;

		getSupportActionBar().setTitle(
				getResources().getString(R.string.tenses_test) + " " + (testIndex+1));

		answerCount = 0;
		currentQuestion = 1;

		// load saved best score
		initialBest = score;
		// Stored best for this test, defaulting to 0; score is still 0 when it is read.
		SharedPreferences prefs = getSharedPreferences("PrefsTenseTest", MODE_PRIVATE);
		if(prefs != null)
			initialBest = prefs.getInt(DataHelper.tensesTestKey(testIndex), 0);
		updateBestView();

        updateChoiceVisibility(currentQuestion -1);

		// set selected array initially
		selectedAnswers = new int[maxQuestions];

		// The incoming array may be missing, so the null check below falls back to an empty array
		// of maxQuestions.
		if(extras != null)
			selectedAnswers = extras.getIntArray("selectedarray");// 0 is for null value

		if(selectedAnswers == null)
			selectedAnswers = new int[maxQuestions];

		answers = new int[maxQuestions];
		for(int i = 0; i < answers.length; i++)
			answers[i] = 0;

		// The timer starts before the first question is shown, so reading time counts.
		startTimer(Config.testDuration);
		loadAd();

		// load ads
		if(adManager == null) {
			adManager = new AdManager(this);
		}

		// For the radio buttons to check answers
		answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// indexOfChild gives the button's position in the group, and checkAnswer maps position
			// 0 to 4 onto choice0 to choice4, so the buttons must be the group's children in that
			// order. A cleared check gives -1 and is not graded.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View selectedOption = answerGroup.findViewById(checkedId);
				int selectedIndex = answerGroup.indexOfChild(selectedOption);

				if(nextButton != null)
					nextButton.setVisibility(View.VISIBLE);

				if(selectedIndex >= 0) {
					checkAnswer(currentQuestion - 1, selectedIndex);
					setChoicesEnabled(false);
				}
			}
		});

		if (DataHelper.tenseQuestions.size() > 0 && currentQuestion <= totalQuestions) {
			showQuestion(questionIndex);
			resetButtons();
			// Sets the toolbar progress text if the menu already exists; otherwise the system call
			// after onCreateOptionsMenu shows it.
			onPrepareOptionsMenu(optionsMenu);
		}

		// answers holds one 1-based choice per answered question, or 0 when Next was pressed with
		// nothing checked. answerCount indexes it, so totalQuestions must not exceed maxQuestions (80).
		// The timer's review dialog shows the same array.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(nextButton != null)
					nextButton.setVisibility(View.GONE);
				setChoicesEnabled(true);
				int selectedId = answerGroup.getCheckedRadioButtonId();

				// Each branch stores the 1-based choice, then adds a point if it matches the
				// stored answer; grading here uses questionIndex before it advances.
				if(selectedId == choice0.getId()) {
					answers[answerCount] = 1;
					answerCount++;

					if(currentQuestion <= totalQuestions) {
						if(isChoiceCorrect(1)) {
							score++;
						}
					}

				} else if(selectedId == choice1.getId()) {
					answers[answerCount] = 2;
					answerCount++;

					if(currentQuestion <= totalQuestions) {
						if(isChoiceCorrect(2)) {
							score++;
						}
					}

				} else if(selectedId == choice2.getId()) {
					answers[answerCount] = 3;
					answerCount++;

					if(currentQuestion <= totalQuestions) {
						if(isChoiceCorrect(3)) {
							score++;
						}
					}

				} else if(selectedId == choice3.getId()) {
					answers[answerCount] = 4;
					answerCount++;

					if(currentQuestion <= totalQuestions) {
						if(isChoiceCorrect(4)) {
							score++;
						}
					}

				}  else if(selectedId == choice4.getId()) {
					answers[answerCount] = 5;
					answerCount++;

					if(currentQuestion <= totalQuestions) {
						if(isChoiceCorrect(5)) {
							score++;
						}
					}

				} else {
					// Next with nothing checked records 0 and adds nothing to score.
					answers[answerCount] = 0;
					answerCount++;

				}


				// With 10 questions, the ninth press makes currentQuestion 10 and relabels the
				// button to review; the tenth press makes it 11 and opens the review dialog.
				currentQuestion++;
				questionIndex++;

				if(currentQuestion <= totalQuestions)
					updateChoiceVisibility(currentQuestion -1);

				resetColors();
				clearSelection();

				// For the radio buttons to check answers
				answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						View selectedOption = answerGroup.findViewById(checkedId);
						int selectedIndex = answerGroup.indexOfChild(selectedOption);
						if(nextButton != null)
							nextButton.setVisibility(View.VISIBLE);

						if(selectedIndex >= 0) {
							checkAnswer(currentQuestion - 1, selectedIndex);
							setChoicesEnabled(false);
						}
					}
				});

				if (DataHelper.tenseQuestions.size() > 0 && currentQuestion <= totalQuestions) {
					onPrepareOptionsMenu(optionsMenu);
					showQuestion(questionIndex);
				}

				if(currentQuestion == totalQuestions) {
					nextButton.setText(getResources().getString(R.string.review));
				}

				// review test
				if(currentQuestion >= totalQuestions + 1) {

					// The timer is cancelled so its onFinish cannot open a second review dialog.
					if(timer != null) {
						timer.cancel();
					}
					showReviewDialog(answers);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_practice, menu);
		// Kept so updateMenuTitle can reach the progress item later.
		optionsMenu = menu;
		return true;
	}

	@Override
	protected void onDestroy() {
		if(adView != null)
			adView.destroy();
		// Cancelling here stops onFinish from opening a dialog after the activity is gone.
		if(timer != null)
			timer.cancel();
		super.onDestroy();
		// The sound player is released last, after the ad and timer.
		releasePlayer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if(adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shows 1-based progress, for example "3/10" on the third of ten questions.
		updateMenuTitle(currentQuestion + "/" + totalQuestions);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		if(adView != null)
			adView.resume();
		super.onResume();
	}



	/**
	 * Unlike the review dialog, this one can be cancelled, and No simply closes it so the test and
	 * timer go on.
	 */
	public void showExitDialog() {
		String description = getResources().getString(R.string.exit_test_confirmation);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog);

		TextView descrView = (TextView)dialog.findViewById(R.id.tvDescription);
		descrView.setText(description);

		TextView btnYes = (TextView) dialog.findViewById(R.id.bt_yes);
		TextView btnNo = (TextView) dialog.findViewById(R.id.bt_no);

		// yes if clicked
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 	save percent
				int percent = currentQuestion;
				if(currentQuestion >= totalQuestions) {
					percent = totalQuestions;
					DataHelper.saveCompleted(TensesTestActivity.this, testIndex, true);
				}
				DataHelper.saveTensePercent(TensesTestActivity.this, percent, totalQuestions, testIndex);


				// The timer is cancelled before finishing so the review dialog cannot pop up after
				// leaving.
				if(timer != null) {
					timer.cancel();
				}
				correctAnswers = 0;
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null) {
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});


		dialog.show();
	}


	/**
	 * Stores the current score as this test's best under the same key onCreate reads; callers
	 * decide whether it beats the old value.
	 */
	public void saveScore() {
		SharedPreferences mPreferences = getSharedPreferences("PrefsTenseTest", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putInt(DataHelper.tensesTestKey(testIndex), score);
		mEditor.apply();
	}
}
