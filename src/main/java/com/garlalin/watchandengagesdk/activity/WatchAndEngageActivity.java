/*
 * Plays a full-screen ad video, then turns the screen into a quiz and finally an end screen,
 * firing ad trackers through AdLoader at each stage. onCreate builds every view in code, nearly
 * all of them hidden, and starts the video. It needs performMath to run first, because text and
 * button sizes come from it. When the video ends, the completion listener calls portraitConfig,
 * which shows one of three screens: an option-button quiz, a typed-answer quiz, or, when there is
 * no question, the end screen straight away. A correct answer leads to correctAnswer, which builds
 * the end screen and may reward the user. The lifecycle methods save and restore the playback
 * position, and onDestroy fires the progress and quartile trackers. Fields such as playError,
 * videoCompletionState and currentVideoPosition carry state between the listeners and the
 * lifecycle methods.
 */
package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.WEService;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.utils.BitapSearchAlgorithm;
import com.garlalin.watchandengagesdk.utils.QuestionBank;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every view is kept in a field so that the listeners, correctAnswer and portraitConfig can reach
 * it long after onCreate has returned. Views are created once in onCreate; after that the code
 * only changes their visibility, text and colors.
 */
public class WatchAndEngageActivity extends Activity {

    /**
     * Video length in milliseconds, read in onPrepared. It stays 0 until the player is prepared,
     * and onDestroy derives its quartile thresholds from it.
     */
    int totalVideoDuration;
    VideoView watchAndEngageVideoView;
    TextView questionTextView, hintTextView, onSuccessMessageShowView, adsByZincMsgTextView, marqueeMsgTileTextView;
    RelativeLayout rLayout;
    EditText answerFieldEditText;
    Button replayButton, closeButton, visitAdvertiserButton, continueToGameButton, submitAnswerButton, firstOptionButton, secondOptionButton, thirdOptionButton, fourthOptionButton, visitAdvertiserButtonOnClose;
    /**
     * baseFont is set by performMath from the screen density, and every text size in onCreate is
     * an offset from it. localMaxAttemptCounter counts wrong typed answers since its last reset
     * and is compared with the maxAttemptCounter preference in the submit handler.
     */
    int baseFont, api_version, Ad_played, localMaxAttemptCounter;
    /**
     * The publisher banner is hidden 30 seconds after onCreate.
     */
    int bdWidth, bdHeight, imgWidth, imgHeight, closeMessageAfterMillis = 30000;
    /**
     * Both start at 0 and get real sizes only from performMath. performMath must therefore run
     * before the replay and close buttons' layout params are built, or those buttons would be laid
     * out with zero width and height.
     */
    int closeButtonWidth = 0, closeButtonHeight = 0;
    /**
     * Playback position in milliseconds. onPause saves it, the completion listener sets it to
     * totalVideoDuration, onResume seeks to it, and onDestroy compares it with the progress
     * thresholds.
     */
    int currentVideoPosition;
    /**
     * videoCompletionState becomes true only in the completion listener; after that, onPause no
     * longer fires PAUSE or saves the position. isCorrectAnswer is written only by the submit
     * handler. answerHintStatus is true when the tag carries a hint. multipleOptionAnswersEnabled
     * chooses the option-button quiz over the typed one.
     */
    boolean videoCompletionState = false, onCompletionCalled = false, isCorrectAnswer = false, answerHintStatus, multipleOptionAnswersEnabled = false;
    String videoPath, questionText, correctAnswerText, wrongAnswerText, advertiserLandingPage, visitAdvertiserButtonOnCloseText, visitAdvertiserText, continueToGameText, marqueeMsgTileText;
    /**
     * The MediaPlayer behind the VideoView, captured in onPrepared. It stays null until
     * preparation finishes, and onPause then treats the position as 0.
     */
    MediaPlayer mediaPlayer = null;
    AdLoader adLoader = null;
    QuestionBank questionBank = null;
    /**
     * Set only by the error listener. Once it is true, onPause and onResume return at once,
     * correctAnswer skips onRewarded, and onDestroy fires no playback trackers.
     */
    boolean playError = false;

    /**
     * Palette for the theme color. One entry is drawn per activity instance and reused for the
     * question, answer, buttons, label and end screen, so they all share one color.
     */
    String[] colorOptions = {
            "#e67e22",
            "#1abc9c",
            "#2980b9",
            "#3498db",
            "#2c3e50",
    };
    /**
     * Picked when the instance is constructed, so a new activity may get a different color, but it
     * stays fixed for this instance's whole life.
     */
    String randomColorString = colorOptions[new Random().nextInt(colorOptions.length)];
    /**
     * Set when pausing threw and the player was rebuilt. It forces onResume to seek and start even
     * with a saved position of 0, and is then cleared.
     */
    boolean playerError = false;

    /**
     * The override does not call super, so the back key does nothing. The user leaves only through
     * the close, continue or visit buttons, or the activity finishes itself in the error listener.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AdLoader comes from getInstance with the tag URL and the application context. Every
        // tracker, format property, media path and click URL used below is read from this one
        // object.
        adLoader = AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext());
        // Playback is locked to landscape; portraitConfig requests portrait once the video ends.
        // requestWindowFeature must come before setContentView, which runs last in this method.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ADJUST_PAN shifts the window when the keyboard opens for the answer field instead of
        // resizing the RelativeLayout, so the field stays visible without re-laying out the video.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Ad_played = DefaultManager.AdId;
        mediaPlayer = null;
        // Both impression trackers fire on every creation, before the video is prepared or any
        // view exists.
        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.IMPRESSION_URL);
        adLoader.trackerHasOccurred(DefaultManager.AdId,Tracker.IMPRESSION_TRACK_URL);
        // Each creation also sends WEService a start request with the action FireUrl, through the
        // application context.
        Intent intent_service = new Intent(getApplicationContext(), WEService.class);
        intent_service.setAction("FireUrl");
        getApplicationContext().startService(intent_service);
        baseFont = 0;
        // api_version has to be set before performMath, which branches on it. Left at 0, it would
        // send performMath down the pre-HONEYCOMB_MR2 path with the deprecated getWidth and
        // getHeight.
        api_version = Build.VERSION.SDK_INT;
        performMath();

        // Immersive sticky mode hides the status and navigation bars and brings them back only
        // briefly on a swipe. The same set of flags is applied again after a correct typed answer,
        // in correctAnswer and in portraitConfig, so the bars are hidden once more after those
        // screen changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            /*
            To make Activity Full Screen
             */
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // The same "ZWE" file is read again in prepareVideoView.
        final SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);

        //building RelativeLayout
        rLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The color string comes from the ZWE preferences, with a DefaultManager value as
        // fallback. If parseColor rejects it, the catch sets a fixed fallback color so the layout
        // never lacks a background.
        String layoutBackgroundColor = preferenceFile.getString("layoutBackgroundColor", DefaultManager.layoutBackgroundColor);
        try {
            rLayout.setBackgroundColor(Color.parseColor(layoutBackgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
            rLayout.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
        }
        //building RelativeLayout End
        DefaultManager.isActivityOn = true;
        // These are reset on each creation, so a new instance starts with no completion, position
        // 0 and no wrong answers counted.
        videoCompletionState = false;
        onCompletionCalled = false;
        currentVideoPosition = 0;
        localMaxAttemptCounter = 0;
        // A null or blank font path falls back to Typeface.DEFAULT. A non-blank path is loaded
        // with createFromFile, and the result is shared by most text views below.
        String typeFacePath = preferenceFile.getString("fontFilePath", DefaultManager.fontFilePath);
        Typeface typeface;
        if (typeFacePath!=null && typeFacePath.trim().length()>0){
            typeface = Typeface.createFromFile(typeFacePath);
        } else {
            typeface = Typeface.DEFAULT;
        }
        // Counts how many of the four option properties are non-null. The options need not be
        // consecutive: first and third set, second and fourth missing, still counts 2.
        int counter = 0;
        if (adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION) != null) {
            counter++;
        } if (adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION) != null) {
            counter++;
        } if (adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION) != null) {
            counter++;
        } if (adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION) != null) {
            counter++;
        }
        // Two or more options switch on the option quiz; a single option leaves the typed-answer
        // quiz in place.
        if (counter > 1) {
            multipleOptionAnswersEnabled = true;
        }
        // The option quiz is kept only if the answer equals one of the options, ignoring case.
        // With options Red and Blue, the answer blue keeps it, while the answer green turns it off
        // and the typed quiz is used. The else-if chain stops at the first match.
        if (multipleOptionAnswersEnabled) {
            boolean isCorrectAnswerAvailableInOptions = false;
            if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase(adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION))){
                isCorrectAnswerAvailableInOptions = true;
            } else if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase((adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION)))) {
                isCorrectAnswerAvailableInOptions = true;
            } else if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase((adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION)))) {
                isCorrectAnswerAvailableInOptions = true;
            } else if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase((adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION)))) {
                isCorrectAnswerAvailableInOptions = true;
            }
            if (!isCorrectAnswerAvailableInOptions) {
                multipleOptionAnswersEnabled = false;
            }
        }
        // Any non-null hint, even an empty one, makes the hint view eligible to show.
        if (adLoader.getFormatPropValue(FormatAttribute.HINT) != null) {
            answerHintStatus = true;
        }
        //Setting up VideoView
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        try {
            // generateViewId gives the video an id so that the question view can be placed BELOW
            // it.
            watchAndEngageVideoView = new VideoView(this);
            watchAndEngageVideoView.setId(View.generateViewId());
            videoPath = adLoader.getMediaPath();
            watchAndEngageVideoView.setLayoutParams(layoutParams1);
            // prepareVideoView must attach the path and the prepared, error and completion
            // listeners before start. The rest of the flow (completion to quiz, error to finish)
            // runs from those listeners.
            prepareVideoView();
            watchAndEngageVideoView.requestFocus();
            watchAndEngageVideoView.start();
            // Black behind the video while it plays; the completion listener switches the
            // background to white.
            rLayout.setBackgroundColor(Color.BLACK);
            // played, onVideoStarted and the START and FULL_SCREEN trackers are reached only if
            // nothing above threw IllegalStateException. The video view is added to the layout in
            // either case.
            adLoader.played();
            ZedoWatchAndEngage.onVideoStarted();
            adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.START);
            adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.FULL_SCREEN);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        rLayout.addView(watchAndEngageVideoView, layoutParams1);
        try {
            //building Replay Button
            replayButton = new Button(this);
            replayButton.setId(View.generateViewId());
            Drawable dRePlay = Drawable.createFromPath(preferenceFile.getString("replayIconPath", DefaultManager.replayIconPath));
            replayButton.setBackground(dRePlay);
            // Sized from closeButtonWidth and closeButtonHeight, which performMath has already
            // set, and pinned to the parent's left edge.
            RelativeLayout.LayoutParams closebuttonparams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
            closebuttonparams.addRule(RelativeLayout.ALIGN_TOP);
            closebuttonparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            closebuttonparams.setMargins(0, 0, 0, 0);
            replayButton.setVisibility(View.GONE);
            // Restarts playback from 0, fires REWIND and hides the button until a completion,
            // submission or portraitConfig shows it again.
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    watchAndEngageVideoView.seekTo(0);
                    watchAndEngageVideoView.start();
                    adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.REWIND);
                    replayButton.setVisibility(View.GONE);
                }
            });
            rLayout.addView(replayButton, closebuttonparams);
            //end: building Replay Button
            //building marquee text view
            marqueeMsgTileTextView = new TextView(this);
            marqueeMsgTileTextView.setId(View.generateViewId());
            // Text sizes are offsets from baseFont. At XHIGH density baseFont is 24, so this
            // banner gets 16, the answer field 20, the submit and option buttons 18, the success
            // message 26, and the bottom label 14.
            marqueeMsgTileTextView.setTextSize(baseFont - 8);
            RelativeLayout.LayoutParams marqueeMsgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            marqueeMsgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            marqueeMsgParams.setMargins(0, 50, 0, 30);
            marqueeMsgTileTextView.setTypeface(typeface);
            marqueeMsgTileText = preferenceFile.getString("publisherText", DefaultManager.publisherText);
            marqueeMsgTileTextView.setText(marqueeMsgTileText);
            marqueeMsgTileTextView.setPadding(25, 15, 25, 15);
            marqueeMsgTileTextView.setTextColor(Color.parseColor("#D7D7D7"));
            marqueeMsgTileTextView.setGravity(Gravity.RIGHT);
            marqueeMsgTileTextView.setBackgroundColor(Color.parseColor("#CC2B2B2B"));
            // questionText is also read by portraitConfig, where a null or blank question skips
            // the quiz and goes straight to the end screen.
            questionText = adLoader.getFormatPropValue(FormatAttribute.QUESTION);
            // The banner is shown only when there is a question. It is hidden again after
            // closeMessageAfterMillis and in portraitConfig.
            if (questionText == null || questionText.trim().length() == 0) {
                marqueeMsgTileTextView.setVisibility(View.GONE);
            } else {
                marqueeMsgTileTextView.setVisibility(View.VISIBLE);
            }
            rLayout.addView(marqueeMsgTileTextView, marqueeMsgParams);
            //end: building marquee text view

            //building Question Text View
            questionTextView = new TextView(this);
            questionTextView.setId(View.generateViewId());
            questionTextView.setTextSize(baseFont);
            RelativeLayout.LayoutParams questionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The question sits below the video view and starts hidden; portraitConfig shows it.
            // Its color is the shared random color, not the qTextColor preference.
            questionParams.addRule(RelativeLayout.BELOW, watchAndEngageVideoView.getId());
            questionParams.setMargins(50, 20, 10, 10);
            questionTextView.setTypeface(typeface);
            String qTextColor = preferenceFile.getString("qTextColor", DefaultManager.qTextColor);
            questionTextView.setTextColor(Color.parseColor(randomColorString));
            questionTextView.setText(questionText);
            questionTextView.setVisibility(View.GONE);
            rLayout.addView(questionTextView, questionParams);
            //end: building question text view
            //building given answer view(writing answer)

            answerFieldEditText = new EditText(this);
            answerFieldEditText.setId(View.generateViewId());
            answerFieldEditText.setTextSize(baseFont - 4);
            String givenAnswerColor = preferenceFile.getString("aTextColor", DefaultManager.aTextColor);
            answerFieldEditText.setTextColor(Color.parseColor(randomColorString));
            answerFieldEditText.setTypeface(null, Typeface.BOLD);
            answerFieldEditText.setBackgroundColor(Color.parseColor("#33c1c2c4"));
            // The filter tests every character of the inserted range against the
            // DefaultManager.acceptedCharSet pattern. Returning an empty string drops the whole
            // insertion, while returning null keeps it unchanged. For example, pasting three
            // characters of which only the last fails inserts none of the three.
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    String charSetRegEx = DefaultManager.acceptedCharSet;
                    for (int i = start; i < end; i++) {
                        Pattern ps = Pattern.compile(charSetRegEx);
                        Matcher ms = ps.matcher(String.valueOf(source.charAt(i)));
                        if (!ms.matches()) {
                            return "";
                        }
                    }
                    return null;
                }
            };
            // The LengthFilter runs after the character filter and caps the field at 25
            // characters.
            answerFieldEditText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(25)});
            answerFieldEditText.requestFocus();
            answerFieldEditText.setTypeface(typeface);
            //Android Keyboard Object Creation
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(answerFieldEditText, InputMethodManager.SHOW_IMPLICIT);
            RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            fieldParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
            // The answer field is placed below the question, with a wide right margin.
            fieldParams.setMargins(50, 10, 200, 10);
            answerFieldEditText.setVisibility(View.GONE);
            rLayout.addView(answerFieldEditText, fieldParams);
            //end: building given answer view

            //building check answer button
            submitAnswerButton = new Button(this);
            submitAnswerButton.setId(View.generateViewId());
            submitAnswerButton.setTextSize(baseFont - 6);
            submitAnswerButton.setTypeface(typeface);
            submitAnswerButton.setText("Submit");
            submitAnswerButton.setBackgroundColor(Color.parseColor("#BF357180"));
            // setBackground replaces the plain color set just before with a rounded drawable from
            // setCustomBackground, with radius 20 and a 2-pixel stroke.
            submitAnswerButton.setBackground(setCustomBackground(randomColorString, 20, 2, "#FFFFFF"));
            RelativeLayout.LayoutParams checkAnswerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            checkAnswerParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
            checkAnswerParams.setMargins(50, 10, 10, 10);
            submitAnswerButton.setPadding(20, 20, 20, 20);
            submitAnswerButton.setTextColor(Color.WHITE);
            submitAnswerButton.setVisibility(View.GONE);
            rLayout.addView(submitAnswerButton, checkAnswerParams);


            // The steps run in this order: an attempt is tracked, the attempt limit is checked,
            // the keyboard is hidden, the answer is judged, and then either the end screen is
            // shown or the quiz views are restored. Any exception inside is caught and printed, so
            // a failed click leaves the screen as it was.
            submitAnswerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (answerFieldEditText.getText() != null) {
                            String submittedAnswerFromEditTextField = answerFieldEditText.getText().toString();
                            // Input that is empty or only spaces goes to the Invalid Input branch.
                            // It is neither counted toward the limit nor tracked.
                            if (submittedAnswerFromEditTextField != null && submittedAnswerFromEditTextField.trim().length() > 0) {
                                // Every non-blank submission is tracked as an attempt before it is
                                // judged, so a correct answer also produces an ANSWERS_ATTEMPT
                                // event.
                                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, submittedAnswerFromEditTextField);
                                // The limit is tested before this answer is judged. With a limit
                                // of 2, two wrong answers raise the counter to 2. The third
                                // submission then finds 2 >= 2, resets the counter to 0 and shows
                                // the close button (and the second visit button when there is a
                                // landing page), whatever that third answer is. A limit of 0 shows
                                // them on the first submission.
                                int wrongAnswerCounterFromCloud = preferenceFile.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);
                                if (localMaxAttemptCounter >= wrongAnswerCounterFromCloud) {
                                    localMaxAttemptCounter = 0;
                                    if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                                        visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
                                        visitAdvertiserButtonOnClose.bringToFront();
                                    }
                                    closeButton.setVisibility(View.VISIBLE);
                                    closeButton.bringToFront();
                                }
                                hideKeyboard(WatchAndEngageActivity.this);
                                // Replay is shown after any non-blank submission; correctAnswer
                                // hides it again on success.
                                replayButton.setVisibility(View.VISIBLE);
                                replayButton.bringToFront();
                                String answerReceivedFromVASTTag = adLoader.getFormatPropValue(FormatAttribute.ANSWER);
                                // When the tag has no answer, any non-blank input is accepted as
                                // correct.
                                if (answerReceivedFromVASTTag != null && answerReceivedFromVASTTag.trim().length() > 0) {
                                    // Inputs at least DefaultManager.charCountToVerify long go to
                                    // BitapSearchAlgorithm.findPattern, with the trimmed,
                                    // lowercased tag answer, the lowercased input and that count.
                                    // Shorter inputs must equal the tag answer ignoring case. With
                                    // a count of 4, "cat" is compared directly while "cats" goes
                                    // to findPattern. The input itself is not trimmed on either
                                    // path.
                                    if (submittedAnswerFromEditTextField.length() >= DefaultManager.charCountToVerify) {
                                        Log.d("ZWE_SDK", "Strings are:" + submittedAnswerFromEditTextField + "  " + answerReceivedFromVASTTag);
                                        BitapSearchAlgorithm searchAlgorithm = new BitapSearchAlgorithm();
                                        boolean searchFlag = searchAlgorithm.findPattern(answerReceivedFromVASTTag.trim().toLowerCase(), submittedAnswerFromEditTextField.toLowerCase(), DefaultManager.charCountToVerify);
                                        if (searchFlag) {
                                            Log.d("ZWE_SDK", "Contains check matched");
                                            isCorrectAnswer = true;
                                        } else {
                                            Log.d("ZWE_SDK", "Contains check failed");
                                            isCorrectAnswer = false;
                                        }
                                    } else {
                                        Log.d("Strings", "Less than " + DefaultManager.charCountToVerify + " chars");
                                        if (submittedAnswerFromEditTextField.equalsIgnoreCase(answerReceivedFromVASTTag)) {
                                            Log.d("Strings", "Same");
                                            isCorrectAnswer = true;
                                        } else {
                                            isCorrectAnswer = false;
                                            Log.d("Strings", "No Match");
                                        }
                                    }
                                } else {
                                    Log.d("ZWE_SDK", "No Validation - as no answer in tag");
                                    isCorrectAnswer = true;
                                }
                                if (isCorrectAnswer) {
                                    hideKeyboard(WatchAndEngageActivity.this);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        View decorView = getWindow().getDecorView();
                                        /*
                                        To make Activity Full Screen
                                         */
                                        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                        decorView.setSystemUiVisibility(uiOptions);
                                    }
                                    // The end screen shows the tag's answer rather than the typed
                                    // text, so an input accepted by findPattern still displays the
                                    // tag's wording. CORRECT_ANSWERS fires only when the tag had a
                                    // non-blank answer.
                                    correctAnswer(answerReceivedFromVASTTag);
                                    if (answerReceivedFromVASTTag != null && answerReceivedFromVASTTag.trim().length() > 0) {
                                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, answerReceivedFromVASTTag);
                                    }
                                } else {
                                    // A wrong answer counts toward the limit checked on the next
                                    // submission. The quiz views are shown again (the hint only
                                    // when one exists) and the end-screen views are hidden.
                                    localMaxAttemptCounter = localMaxAttemptCounter + 1;
                                    Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
                                    questionTextView.setVisibility(View.VISIBLE);
                                    if (answerHintStatus) {
                                        hintTextView.setVisibility(View.VISIBLE);
                                    }
                                    answerFieldEditText.setVisibility(View.VISIBLE);
                                    submitAnswerButton.setVisibility(View.VISIBLE);
                                    adsByZincMsgTextView.setVisibility(View.VISIBLE);
                                    replayButton.setVisibility(View.VISIBLE);
                                    onSuccessMessageShowView.setVisibility(View.GONE);
                                    visitAdvertiserButton.setVisibility(View.GONE);
                                }
                            } else {
                                Log.d("Strings", "Empty");
                                hideKeyboard(WatchAndEngageActivity.this);
                                // Blank input still reveals replay, so the user can watch the
                                // video again before retrying.
                                replayButton.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "Invalid Input!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //end: building check answer button


            //building First Option Button
            firstOptionButton = new Button(this);
            firstOptionButton.setId(View.generateViewId());
            firstOptionButton.setTextSize(baseFont - 6);
            firstOptionButton.setTypeface(typeface);
            // Each of the four option buttons is built the same way. A button is added to the
            // layout only when its option value is non-null, but its listener is attached either
            // way.
            final String firstOption = adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION);
            firstOptionButton.setText(firstOption);
            firstOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            firstOptionButton.setBackgroundColor(Color.parseColor("#BF357180"));
            RelativeLayout.LayoutParams firstOptionBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The option buttons form a chain: the first sits below the question, and each later
            // one below the button before it.
            firstOptionBtnParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
            firstOptionBtnParams.setMargins(50, 10, 50, 10);
            firstOptionButton.setPadding(100, 20, 100, 20);
            firstOptionButton.setBackground(setCustomBackground(randomColorString, 20, 2, "#FFFFFF"));
            firstOptionButton.setTextColor(Color.WHITE);
            firstOptionButton.setVisibility(View.GONE);
            if (firstOption != null) {
                rLayout.addView(firstOptionButton, firstOptionBtnParams);
            }
            // A correct tap recolors the button, fires CORRECT_ANSWERS with the tag's answer and
            // opens the end screen with the button text. A wrong tap recolors it, prefixes a cross
            // mark, disables the button so it cannot be tapped again, and fires ANSWERS_ATTEMPT
            // with that option. This quiz has no attempt limit, so the user can keep trying the
            // remaining buttons.
            firstOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase(firstOption)) {
                        firstOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, adLoader.getFormatPropValue(FormatAttribute.ANSWER));
                        correctAnswer(firstOptionButton.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
                        firstOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
                        firstOptionButton.setText(" \u2716 " + firstOption);
                        firstOptionButton.setEnabled(false);
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, firstOption);
                    }
                }
            });
            //end: building First Option Button


            //building Second Option Button
            secondOptionButton = new Button(this);
            secondOptionButton.setId(View.generateViewId());
            secondOptionButton.setTextSize(baseFont - 6);
            secondOptionButton.setTypeface(typeface);
            final String secondOption = adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION);
            secondOptionButton.setText(secondOption);
            secondOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            secondOptionButton.setBackgroundColor(Color.parseColor("#BF357180"));
            RelativeLayout.LayoutParams secondOptionBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed below the first option button.
            secondOptionBtnParams.addRule(RelativeLayout.BELOW, firstOptionButton.getId());
            secondOptionBtnParams.setMargins(50, 10, 50, 10);
            secondOptionButton.setPadding(100, 20, 100, 20);
            secondOptionButton.setBackground(setCustomBackground(randomColorString, 20, 2, "#FFFFFF"));
            secondOptionButton.setTextColor(Color.WHITE);
            secondOptionButton.setVisibility(View.GONE);
            if (secondOption != null) {
                rLayout.addView(secondOptionButton, secondOptionBtnParams);
            }
            // Same handling as the first option, applied to the second option and its button.
            secondOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase(secondOption)) {
                        secondOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, adLoader.getFormatPropValue(FormatAttribute.ANSWER));
                        correctAnswer(secondOptionButton.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
                        secondOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
                        secondOptionButton.setText(" \u2716 " + secondOption);
                        secondOptionButton.setEnabled(false);
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, secondOption);
                    }
                }
            });
            //end: building Second Option Button

            //building Third Option Button
            thirdOptionButton = new Button(this);
            thirdOptionButton.setId(View.generateViewId());
            thirdOptionButton.setTextSize(baseFont - 6);
            thirdOptionButton.setTypeface(typeface);
            final String thirdOption = adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION);
            thirdOptionButton.setText(thirdOption);
            thirdOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            thirdOptionButton.setBackgroundColor(Color.parseColor("#BF357180"));
            RelativeLayout.LayoutParams thirdOptionBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed below the second option button.
            thirdOptionBtnParams.addRule(RelativeLayout.BELOW, secondOptionButton.getId());
            thirdOptionBtnParams.setMargins(50, 10, 50, 10);
            thirdOptionButton.setPadding(100, 20, 100, 20);
            thirdOptionButton.setBackground(setCustomBackground(randomColorString, 20, 2, "#FFFFFF"));
            thirdOptionButton.setTextColor(Color.WHITE);
            thirdOptionButton.setVisibility(View.GONE);
            if (thirdOption != null) {
                rLayout.addView(thirdOptionButton, thirdOptionBtnParams);
            }
            // Same handling as the first option, applied to the third option and its button.
            thirdOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase(thirdOption)) {
                        thirdOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, adLoader.getFormatPropValue(FormatAttribute.ANSWER));
                        correctAnswer(thirdOptionButton.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
                        thirdOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
                        thirdOptionButton.setText(" \u2716 " + thirdOption);
                        thirdOptionButton.setEnabled(false);
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, thirdOption);
                    }
                }
            });
            //end: building Third Option Button

            //building Fourth Option Button
            fourthOptionButton = new Button(this);
            fourthOptionButton.setId(View.generateViewId());
            fourthOptionButton.setTextSize(baseFont - 6);
            fourthOptionButton.setTypeface(typeface);
            final String fourthOption = adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION);
            fourthOptionButton.setText(fourthOption);
            fourthOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            fourthOptionButton.setBackgroundColor(Color.parseColor("#BF357180"));
            RelativeLayout.LayoutParams fourthOptionBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed below the third option button.
            fourthOptionBtnParams.addRule(RelativeLayout.BELOW, thirdOptionButton.getId());
            fourthOptionBtnParams.setMargins(50, 10, 50, 10);
            fourthOptionButton.setPadding(100, 20, 100, 20);
            fourthOptionButton.setBackground(setCustomBackground(randomColorString, 20, 2, "#FFFFFF"));
            fourthOptionButton.setTextColor(Color.WHITE);
            fourthOptionButton.setVisibility(View.GONE);
            if (fourthOption != null) {
                rLayout.addView(fourthOptionButton, fourthOptionBtnParams);
            }
            // Same handling as the first option, applied to the fourth option and its button.
            fourthOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adLoader.getFormatPropValue(FormatAttribute.ANSWER).equalsIgnoreCase(fourthOption)) {
                        fourthOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, adLoader.getFormatPropValue(FormatAttribute.ANSWER));
                        correctAnswer(fourthOptionButton.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
                        fourthOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
                        fourthOptionButton.setText(" \u2716 " + fourthOption);
                        fourthOptionButton.setEnabled(false);
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, fourthOption);
                    }
                }
            });
            //end: building Fourth Option Button

            //building hint view
            hintTextView = new TextView(this);
            hintTextView.setId(View.generateViewId());
            hintTextView.setTextSize(baseFont - 4);
            RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The hint sits below the answer field and to the right of the submit button, so it
            // appears only beside the typed-answer quiz.
            hintParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
            hintParams.addRule(RelativeLayout.RIGHT_OF, submitAnswerButton.getId());
            hintParams.setMargins(20, 20, 10, 10);
            String hintTextColor = preferenceFile.getString("hintTextColor", DefaultManager.hintTextColor);
            hintTextView.setTextColor(Color.parseColor(randomColorString));
            String hintReceivedFromVASTTag = adLoader.getFormatPropValue(FormatAttribute.HINT);
            // The tag hint is rendered as HTML after a hint: prefix. FROM_HTML_MODE_LEGACY is
            // passed only on N and later, where the one-argument fromHtml is deprecated.
            if (answerHintStatus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    hintTextView.setText(Html.fromHtml(" hint: " + ' ' + hintReceivedFromVASTTag + "     ", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    hintTextView.setText(Html.fromHtml(" hint: " + ' ' + hintReceivedFromVASTTag + "     "));
                }
            } else {
                hintTextView.setText("Custom Hint");
            }
            hintTextView.setVisibility(View.GONE);
            rLayout.addView(hintTextView, hintParams);
            //end: building hintTextView view
            //building onSuccessShow view
            onSuccessMessageShowView = new TextView(this);
            onSuccessMessageShowView.setId(View.generateViewId());
            onSuccessMessageShowView.setTextSize(baseFont + 2);
            RelativeLayout.LayoutParams onSuccessViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Centered and hidden; correctAnswer later replaces its text, colors and background.
            onSuccessViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            onSuccessViewParams.setMargins(20, 20, 20, 10);
            correctAnswerText = "Congratulations!";
            onSuccessMessageShowView.setText(correctAnswerText);
            onSuccessMessageShowView.setTextColor(Color.parseColor("#357180"));
            onSuccessMessageShowView.setTypeface(typeface);
            onSuccessMessageShowView.setVisibility(View.GONE);
            //Adding onSuccessShow view to Relative layout
            rLayout.addView(onSuccessMessageShowView, onSuccessViewParams);
            //end: building onSuccessShow view

            //building Visit Advertiser Button
            visitAdvertiserButton = new Button(this);
            visitAdvertiserButton.setId(View.generateViewId());
            visitAdvertiserText = "Visit Advertiser";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Same N check as for the hint: the flagged fromHtml overload on N and later, the
                // one-argument form below N.
                visitAdvertiserButton.setText(Html.fromHtml("<b>" + visitAdvertiserText + "<b>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                visitAdvertiserButton.setText(Html.fromHtml("<b>" + visitAdvertiserText + "<b>"));
            }
            visitAdvertiserButton.setTextColor(Color.WHITE);
            visitAdvertiserButton.setTypeface(typeface);
            RelativeLayout.LayoutParams visitAdvertiserButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            visitAdvertiserButtonParams.addRule(RelativeLayout.BELOW, onSuccessMessageShowView.getId());
            visitAdvertiserButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            visitAdvertiserButton.setBackgroundColor(Color.parseColor("#BF357180"));
            try {
                // setShadowLayer is wrapped in its own try so a failure there does not skip the
                // rest of this button's setup.
                visitAdvertiserButton.setShadowLayer(5, 3, 3, Color.parseColor("#000000"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            visitAdvertiserButton.setPadding(150, 20, 150, 20);
            visitAdvertiserButton.setBackground(setCustomBackground("#99000000", 1, 1, "#FFFFFF"));
            visitAdvertiserButtonParams.setMargins(0, 100, 20, 20);
            visitAdvertiserButton.setVisibility(View.GONE);
            // advertiserLandingPage comes from getClickUrl. Both visit buttons read this field
            // when clicked, and they are made visible only when it is non-blank.
            advertiserLandingPage = adLoader.getClickUrl();
            // Opens the landing page with ACTION_VIEW, fires CLICK_TRACKING, reports onAdClicked
            // and then onAdClosed, and finishes the activity.
            visitAdvertiserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent visitAdvertiser = new Intent(Intent.ACTION_VIEW, Uri.parse(advertiserLandingPage));
                    startActivity(visitAdvertiser);
                    adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CLICK_TRACKING);
                    ZedoWatchAndEngage.onAdClicked();
                    ZedoWatchAndEngage.onAdClosed();
                    finish();
                }
            });
            rLayout.addView(visitAdvertiserButton, visitAdvertiserButtonParams);
            //end: building Visit Advertiser Button
            //building continue to game Button
            continueToGameButton = new Button(this);
            continueToGameButton.setId(View.generateViewId());
            continueToGameText = "Continue Playing";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                continueToGameButton.setText(Html.fromHtml("<u>" + continueToGameText + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                continueToGameButton.setText(Html.fromHtml("<u>" + continueToGameText + "</u>"));
                // On the pre-N path, if the underlined HTML renders to an empty string, plain text
                // is set instead so the button is not blank.
                if (continueToGameButton.getText().toString().equalsIgnoreCase("")) {
                    continueToGameButton.setText("Continue Playing");
                }
            }
            continueToGameButton.setTextColor(Color.WHITE);
            continueToGameButton.setTypeface(typeface);
            RelativeLayout.LayoutParams continueToGameParams;
            continueToGameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            continueToGameParams.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
            continueToGameParams.addRule(RelativeLayout.ALIGN_BASELINE);

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = getWindowManager();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Screens above 300 dpi get a 100-pixel top margin instead of 20. Both branches center
            // the button horizontally below the visit button.
            if (metrics.densityDpi > 300) {
                continueToGameParams.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
                continueToGameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                continueToGameParams.setMargins(20, 100, 0, 20);
            } else {
                continueToGameParams.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
                continueToGameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                continueToGameParams.setMargins(20, 20, 0, 20);
            }
            continueToGameButton.setBackgroundColor(Color.parseColor(randomColorString));
            continueToGameButton.setPadding(20, 20, 20, 20);
            continueToGameButton.setVisibility(View.GONE);
            // Reports only onAdClosed; no click tracker fires on this path.
            continueToGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZedoWatchAndEngage.onAdClosed();
                    finish(); // return control to host function
                }
            });
            rLayout.addView(continueToGameButton, continueToGameParams);
            //end: building continue to game Button
            //building visit advertiser button on close
            visitAdvertiserButtonOnClose = new Button(this);
            visitAdvertiserButtonOnClose.setId(View.generateViewId());
            visitAdvertiserButtonOnCloseText = "Visit Advertiser";
            visitAdvertiserButtonOnClose.setText(visitAdvertiserButtonOnCloseText);
            visitAdvertiserButtonOnClose.setTextColor(Color.WHITE);
            visitAdvertiserButtonOnClose.setTypeface(typeface);
            RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // This second visit button appears on the quiz screen, under submit. It is shown when
            // the attempt limit is reached, or at video completion when the limit is 0.
            // correctAnswer hides it, and visitAdvertiserButton takes its place on the end screen.
            visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.BELOW, submitAnswerButton.getId());
            visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor(randomColorString));
            visitAdvertiserButtonOnClose.setBackground(setCustomBackground(randomColorString, 20, 2, "#FFFFFF"));
            visitAdvertiserButtonOnCloseParams.setMargins(50, 10, 10, 10);
            visitAdvertiserButtonOnClose.setPadding(20, 20, 20, 20);
            visitAdvertiserButtonOnClose.setVisibility(View.GONE);
            advertiserLandingPage = adLoader.getClickUrl();
            // Same actions as visitAdvertiserButton: open the page, fire CLICK_TRACKING, report
            // clicked then closed, and finish.
            visitAdvertiserButtonOnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent visitAdvertiser = new Intent(Intent.ACTION_VIEW, Uri.parse(advertiserLandingPage));
                    startActivity(visitAdvertiser);
                    adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CLICK_TRACKING);
                    ZedoWatchAndEngage.onAdClicked();
                    ZedoWatchAndEngage.onAdClosed();
                    finish();
                }
            });
            rLayout.addView(visitAdvertiserButtonOnClose, visitAdvertiserButtonOnCloseParams);
            //end: building visit advertiser button on close
            //building closeButton Button
            closeButton = new Button(this);
            closeButton.setId(View.generateViewId());
            Drawable dCross = Drawable.createFromPath(preferenceFile.getString("closeIconPath", DefaultManager.closeIconPath));
            closeButton.setBackground(dCross);
            // Top-right, sized by performMath like replay. It stays hidden until the attempt limit
            // is reached, the video completes with a limit of 0, or correctAnswer runs.
            RelativeLayout.LayoutParams closeDefaultButtonparams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
            closeDefaultButtonparams.addRule(RelativeLayout.ALIGN_TOP);
            closeDefaultButtonparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeDefaultButtonparams.setMargins(0, 0, 0, 0);
            closeButton.setVisibility(View.GONE);
            // Reports onAdClosed and finishes; CLOSE itself is fired later in onDestroy.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZedoWatchAndEngage.onAdClosed();
                    finish();
                }
            });
            rLayout.addView(closeButton, closeDefaultButtonparams);
            //end: building closeButton Button
            //building adsByZincMsgTextView view
            adsByZincMsgTextView = new TextView(this);
            adsByZincMsgTextView.setId(View.generateViewId());
            adsByZincMsgTextView.setTextSize(baseFont - 10);
            adsByZincMsgTextView.setBackgroundColor(Color.parseColor("#59a5b623"));
            RelativeLayout.LayoutParams adsByZincMsgTextViewparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pinned bottom-right and visible from the start. correctAnswer and portraitConfig
            // recolor it to match the theme.
            adsByZincMsgTextViewparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adsByZincMsgTextViewparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adsByZincMsgTextViewparams.setMargins(10, 20, 10, 10);
            String adsByZincMsgText = " Ads by ZINC ";
            adsByZincMsgTextView.setTextColor(Color.parseColor("#FFFFFF"));
            adsByZincMsgTextView.setText(adsByZincMsgText);
            adsByZincMsgTextView.setVisibility(View.VISIBLE);
            rLayout.addView(adsByZincMsgTextView, adsByZincMsgTextViewparams);
            //end: building adsByZincMsgTextView view

            /**
             * Call On Ad Opened by application
             */
            ZedoWatchAndEngage.onAdOpened();
            //dismiss ad banner message
            watchAndEngageVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    marqueeMsgTileTextView.setVisibility(View.GONE);
                }
            }, closeMessageAfterMillis);

        } catch (Exception e) {
            // An exception while building the views lands here. setContentView below still runs
            // with whatever views were added before it.
            e.printStackTrace();
        }
        // The content is set only after all views exist, because requestWindowFeature above must
        // come before it.
        setContentView(rLayout, layoutParams);
    }

    /**
     * Builds a rectangle filled with color, with the corner radius and stroke width in pixels and
     * the given stroke color. Both colors go through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse. With arguments (randomColorString, 20,
     * 2, "#FFFFFF"), the shape has radius-20 corners and a 2-pixel stroke.
     */
    private Drawable setCustomBackground(String color,
                                         int radius,
                                         int strokeSize,
                                         String strokeColor) {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeSize, Color.parseColor(strokeColor));
        return drawable;

    }

    /**
     * Shared end screen for every success path: a typed answer, a tapped option, or portraitConfig
     * with no question. It hides the quiz views and the video, shows the message, continue and
     * close buttons, and ends with onRewarded unless the video failed to play.
     */
    private void correctAnswer(String correctAnswer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
/*
To make Activity Full Screen
 */
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // Every quiz view is hidden, whichever quiz was in use, so this one method serves both
        // quizzes.
        firstOptionButton.setVisibility(View.GONE);
        secondOptionButton.setVisibility(View.GONE);
        thirdOptionButton.setVisibility(View.GONE);
        fourthOptionButton.setVisibility(View.GONE);
        questionTextView.setVisibility(View.GONE);
        hintTextView.setVisibility(View.GONE);
        answerFieldEditText.setVisibility(View.GONE);
        submitAnswerButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        onSuccessMessageShowView.setVisibility(View.VISIBLE);
        onSuccessMessageShowView.setBackgroundColor(Color.parseColor("#BF357180"));
        onSuccessMessageShowView.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));
        onSuccessMessageShowView.setTextColor(Color.parseColor("#ffffff"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A null argument means no question was asked (the portraitConfig path), so a
            // thank-you message replaces the congratulation. The N-and-later and older branches
            // differ in the fromHtml overload and in where the thank-you text breaks lines.
            if (correctAnswer != null) {
                onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                onSuccessMessageShowView.setText("\n\n\nThank you\n" + "for watching the video\n\n\n");
            }
        } else {
            if (correctAnswer != null) {
                onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>"));
            } else {
                onSuccessMessageShowView.setText("\n\n\nThank you for watching the video\n\n\n");
            }
        }
        onSuccessMessageShowView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        onSuccessMessageShowView.setBackground(setCustomBackground(randomColorString, 0, 0, "#FFFFFF"));
        // The end-screen visit button appears only with a non-blank landing page; the continue and
        // close buttons always appear.
        if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
            visitAdvertiserButton.setVisibility(View.VISIBLE);
        }
        visitAdvertiserButtonOnClose.setVisibility(View.GONE);
        continueToGameButton.setVisibility(View.VISIBLE);
        // The video view is hidden so the end screen takes the whole layout.
        watchAndEngageVideoView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.bringToFront();
        adsByZincMsgTextView.setTextColor(Color.parseColor(randomColorString));
        adsByZincMsgTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        rLayout.setBackground(setCustomBackground(randomColorString, 1, 1, "#FFFFFF"));
        // The error listener sets playError before calling portraitConfig, which can reach this
        // method with null when there is no question. This guard keeps a failed playback from
        // calling onRewarded.
        if (!playError) {
            ZedoWatchAndEngage.onRewarded();
        }
    }

    /**
     * Moves from playback to the post-video screen. It is called from the completion listener when
     * the screen is not yet portrait, and from the error listener. It recomputes the density-based
     * fields, drops the video's centering rule, requests portrait and shows one of three screens.
     */
    void portraitConfig() {
        // performMath runs before the portrait request below, so it measures the display in its
        // current orientation. Views built in onCreate keep the text sizes they were given.
        performMath();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) watchAndEngageVideoView.getLayoutParams();
        // These are the params the video view already holds, so removing the rule changes the
        // video's placement directly; invalidate at the end asks for a redraw.
        layoutParams1.removeRule(RelativeLayout.CENTER_IN_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
/*
To make Activity Full Screen
 */
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // No question: straight to the end screen with null. Option quiz: the question and option
        // buttons show, and the typed-input views and the hint are hidden. Otherwise: the typed
        // quiz, with the hint only when the tag has one. Both quiz branches hide the banner and
        // show replay.
        if (questionText == null || questionText.trim().length() == 0) {
            correctAnswer(null);
        } else if (multipleOptionAnswersEnabled) {
            questionTextView.setVisibility(View.VISIBLE);
            hintTextView.setVisibility(View.GONE);
            answerFieldEditText.setVisibility(View.GONE);
            submitAnswerButton.setVisibility(View.GONE);
            marqueeMsgTileTextView.setVisibility(View.GONE);
            setMultipleOptionVisibility();
            adsByZincMsgTextView.setVisibility(View.VISIBLE);
            adsByZincMsgTextView.setBackgroundColor(Color.parseColor(randomColorString));
            replayButton.setVisibility(View.VISIBLE);
        } else {
            questionTextView.setVisibility(View.VISIBLE);
            if (answerHintStatus) {
                hintTextView.setVisibility(View.VISIBLE);
            }
            answerFieldEditText.setVisibility(View.VISIBLE);
            submitAnswerButton.setVisibility(View.VISIBLE);
            marqueeMsgTileTextView.setVisibility(View.GONE);
            adsByZincMsgTextView.setVisibility(View.VISIBLE);
            adsByZincMsgTextView.setBackgroundColor(Color.parseColor(randomColorString));
            replayButton.setVisibility(View.VISIBLE);
        }
        rLayout.invalidate();
    }

    /**
     * First and second are shown without a check; third and fourth only when the tag has a value
     * for them.
     */
    private void setMultipleOptionVisibility() {
        firstOptionButton.setVisibility(View.VISIBLE);
        secondOptionButton.setVisibility(View.VISIBLE);
        if (adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION) != null) {
            thirdOptionButton.setVisibility(View.VISIBLE);
        }
        if (adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION) != null) {
            fourthOptionButton.setVisibility(View.VISIBLE);
        }
    }

    //Hide Keyboard if it is open to get answer from user
    public static void hideKeyboard(Activity context) {
        // The keyboard is dismissed through the focused view's window token. When nothing has
        // focus, a new View that is not attached to any window is used instead, so the call still
        // gets a non-null view.
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocusedView = context.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(context);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    //performing basic maths for setting up default fonts and image sizes
    @SuppressWarnings({"deprecation"})
    private void performMath() {
        // Width and height come from getSize on HONEYCOMB_MR2 and later, otherwise from the
        // deprecated getWidth and getHeight. The else-if covers exactly the remaining versions.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0, height = 0;
        if (api_version >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else if (api_version < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        }
        DisplayMetrics bnmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(bnmetrics);
        // Each exact density constant picks a fixed baseFont and fixed icon and close-button
        // sizes. Any other density, such as 400 or 560 dpi, falls to the default branch with
        // baseFont 20 and 80-pixel close buttons.
        switch (bnmetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                //(240)
                baseFont = 22;
                // bdWidth and bdHeight are an eighth of the display: a 1920 by 1080 display gives
                // 240 and 135.
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 60;
                imgHeight = 60;
                closeButtonWidth = 40;
                closeButtonHeight = 40;
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                break;
            case DisplayMetrics.DENSITY_LOW:
                //(120)
                baseFont = 16;
                // At low density bdHeight is a fixed 30, and bdWidth is not assigned here, so it
                // keeps its previous value.
                bdHeight = 30;
                imgWidth = 30;
                imgHeight = 30;
                closeButtonWidth = 20;
                closeButtonHeight = 20;
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                //(160)
                baseFont = 18;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 45;
                imgHeight = 45;
                closeButtonWidth = 30;
                closeButtonHeight = 30;
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                break;
            case DisplayMetrics.DENSITY_TV:
                //(213)
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 120;
                imgHeight = 120;
                closeButtonWidth = 90;
                closeButtonHeight = 90;
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                //(320)
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 75;
                imgHeight = 75;
                closeButtonWidth = 60;
                closeButtonHeight = 60;
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                //(480)
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 100;
                imgHeight = 100;
                closeButtonWidth = 80;
                closeButtonHeight = 80;
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                //(640)
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 120;
                imgHeight = 120;
                closeButtonWidth = 80;
                closeButtonHeight = 80;
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                break;
            default:
                Log.i("BN_Log", "Screen Density : " + bnmetrics.densityDpi);
                Log.i("BN_Log", "Default Density : " + bnmetrics.densityDpi);
                baseFont = 20;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 120;
                imgHeight = 120;
                closeButtonWidth = 80;
                closeButtonHeight = 80;
                break;

        }
        Log.i("From Library", "Width :" + width + " Height:" + height);
    }

    //performing setup for videoView
    private void prepareVideoView() {
        // Called from onCreate before start, and again from onPause's failure path to attach the
        // path and listeners once more. The preferences are read through a final local so the
        // completion listener can use them.
        final SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
        watchAndEngageVideoView.setVideoPath(videoPath);
        watchAndEngageVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mediaPlayer and totalVideoDuration are valid only from here on; before this,
                // onPause saves position 0 and onDestroy uses a duration of 0.
                mediaPlayer = mp;
                totalVideoDuration = mp.getDuration();
                Log.d("ZWE_SDK", "mpDuration is " + totalVideoDuration);
            }
        });
        watchAndEngageVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // playError is set first, so portraitConfig and correctAnswer skip the reward and
                // the lifecycle methods return early. It then reports onError and onAdClosed and
                // finishes. Returning true marks the error as handled, so the completion listener
                // is not called for this failure.
                Log.d("ZWE_SDK", "WnE Activity setOnErrorListener: Error Type - " + what + " : Error Code - " + extra);
                playError = true;
                portraitConfig();
                ZedoWatchAndEngage.onError();
                ZedoWatchAndEngage.onAdClosed();
                finish();
                return true;
            }
        });
        watchAndEngageVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The background turns white and replay is shown. The position is set to the full
                // duration for onDestroy, and the player seeks 2000 ms back from the end: a 30000
                // ms video rests at 28000.
                rLayout.setBackgroundColor(Color.WHITE);
                replayButton.setVisibility(View.VISIBLE);
                currentVideoPosition = totalVideoDuration;
                Log.d("ZWE_SDK", "WnE Activity setOnCompletionListener: Current Video Position is: " + currentVideoPosition);
                Log.d("ZWE_SDK", "WnE Activity setOnCompletionListener: totalVideoDuration is: " + totalVideoDuration);
                mp.seekTo(currentVideoPosition - 2000);
                // The quiz screen is set up only when the screen is not already portrait. A later
                // completion after a replay, once in portrait, leaves the current screen as it is.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                    portraitConfig();
                int wrongAnswerCounterFromCloud = preferenceFile.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);
                // With a limit of 0, the close button and the second visit button appear as soon
                // as the video ends, with no answer needed.
                if (wrongAnswerCounterFromCloud == 0) {
                    if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                        visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
                        visitAdvertiserButtonOnClose.bringToFront();
                    }
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.bringToFront();
                }
                // Set last in the listener, so onPause sees the video as finished only after the
                // screen has switched.
                videoCompletionState = true;
            }
        });
    }

    /**
     * Called when app goes to the background
     */
    @Override
    protected void onPause() {
        super.onPause();
        // After a playback error nothing is paused or tracked, because the activity is already
        // finishing.
        if (playError) {
            return;
        }
        try {
            watchAndEngageVideoView.pause();
            // Only an unfinished video counts as leaving the app: PAUSE and onAdLeftApplication
            // fire and the position is saved. After completion, currentVideoPosition keeps the
            // full duration set by the listener.
            if (!videoCompletionState) { /* Video not completed */
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.PAUSE);
                ZedoWatchAndEngage.onAdLeftApplication();
                currentVideoPosition = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
            }
            Log.d("ZWE_SDK", "WnE Activity onPause: Current Video Position is: " + currentVideoPosition);
        } catch (Exception exp) {
            /*
            Pausing failed: if the video had not completed, the media player is
            released and the video view prepared again, so onResume can restart playback.
             */
            if (mediaPlayer != null && !videoCompletionState) {
                playerError = true;
                try {
                    mediaPlayer.release();
                    mediaPlayer.reset();
                } catch (Exception ee) {
                    Log.d("ZWE_SDK", "WnE Activity onPause: Exception in Releasing or Reseting Media Player - " + ee);
                } finally {
                    prepareVideoView();
                }
            }
            // The position always drops to 0 on failure. onResume restarts playback only when
            // playerError was set, which requires a prepared player and an unfinished video.
            currentVideoPosition = 0;
            Log.d("ZWE_SDK", "WnE Activity onPause: exp - " + exp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped after a playback error, for the same reason as in onPause.
        if (playError) {
            return;
        }
        try {
            // A saved position above 2 ms restarts playback there and fires RESUME: paused at
            // 12500, playback resumes at 12500. The first onResume after onCreate finds 0 and
            // skips this, leaving playback to the start call in onCreate.
            if (currentVideoPosition > 2 || playerError) {
                watchAndEngageVideoView.seekTo(currentVideoPosition);
                watchAndEngageVideoView.start();
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.RESUME);
            }
            // Cleared after one use, so only the resume that directly follows a rebuilt player is
            // forced.
            if (playerError) {
                playerError = false;
            }
            Log.d("ZWE_SDK", "WnE Activity onResume: Current Video Position is: " + currentVideoPosition);
        } catch (Exception exp) {
            Log.d("ZWE_SDK", "WnE Activity onResume: exp - " + exp);
        }
    }

    //perform task when activity be destroyed
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These two flags are set on every destroy, even after a playback error.
        DefaultManager.isActivityOn = false;
        DefaultManager.urlFireState = true;
        if (!playError) {
            Log.i("ZWE_SDK", "WnE Activity onDestroy: Current Video Position is: " + currentVideoPosition);
            Log.i("ZWE_SDK", "WnE Activity onDestroy: totalVideoDuration is: " + totalVideoDuration);
            Log.d("ZWE_SDK", "Video on Completion called: " + videoCompletionState);
            // COMPLETE fires only if the completion listener ran at least once during this
            // instance.
            if (videoCompletionState) {
                Log.d("ZWE_SDK", "Video on Completion called");
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.COMPLETE);
            }

            // The progress checks are independent ifs, so every threshold passed fires: a position
            // of 21000 fires the 20, 15 and 10 second trackers. The thirty-second tracker uses
            // 29000.
            if (currentVideoPosition >= 29000) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.THIRTY_SECONDS_PROGRESS);
            }
            if (currentVideoPosition >= 20000) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.TWENTY_SECONDS_PROGRESS);
            }
            if (currentVideoPosition >= 15000) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.FIFTEEN_SECONDS_PROGRESS);
            }
            if (currentVideoPosition >= 10000) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.TEN_SECONDS_PROGRESS);
            }
            // The quartiles are an else-if from the top, and each branch also fires the earlier
            // ones. With a totalVideoDuration of 40000, a position of 31000 fires all three, 22000
            // fires first and mid, and 12000 fires first only. Integer division rounds the
            // thresholds down.
            if (currentVideoPosition >= (totalVideoDuration * 75) / 100) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.FIRST_QUARTILE);
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.MID_POINT);
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.THIRD_QUARTILE);
                Log.d("Quartiles to be fired", "First,Mid and Third occurred");
            } else if (currentVideoPosition >= totalVideoDuration / 2) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.FIRST_QUARTILE);
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.MID_POINT);
                Log.d("Quartiles to be fired", "First and Mid occurred");
            } else if (currentVideoPosition >= (totalVideoDuration * 25) / 100) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.FIRST_QUARTILE);
                Log.d("Quartiles to be fired", "First occurred");
            }
            // isCorrectAnswer is set only in the submit handler, so CLOSE also fires after a
            // correct answer in the option quiz.
            if (!isCorrectAnswer) {
                adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CLOSE);
            }
        }
        // The status is set on every destroy, including after a playback error.
        adLoader.setStatus(AdLoader.STATUS.AD_DISPLAYED);
    }

    /**
     * Clears the dim, pins the window to the top-left corner and lets touches outside it pass
     * through. flags is assigned rather than OR-ed, so it replaces earlier window flags such as
     * the FLAG_FULLSCREEN set in onCreate.
     */
    public void setWindowParams() {
        WindowManager.LayoutParams windowparams = getWindow().getAttributes();
        windowparams.dimAmount = 0.0f;
        windowparams.x = 0;
        windowparams.gravity = Gravity.TOP | Gravity.LEFT;
        windowparams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(windowparams);
    }
}
