/*
 * Shows a points label and a formatted count, a test on/off image and a step checker for an
 * exercise. Child views are looked up once in onFinishInflate, so every public method needs
 * inflation to have finished. advanceChecker moves checkerState through 0 to 4 and updates the
 * ticker image. At step 4 it swaps the ticker for the takeTheTest text and reports completion, and
 * resetChecker returns to step 0.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.NetworkUtils;

public class ExerciseInfoLayout extends RelativeLayout {

  private ImageView tickerImage;
  private ImageView onOffImage;
  private TextView pointsText;
  private TextView takeTestText;
  private TextView pointsCountText;

  /**
   * Kept between 0 and 4 between calls; 5 exists only briefly inside advanceChecker.
   */
  private int checkerState;

  public ExerciseInfoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void bindViews() {
    takeTestText = (TextView) findViewById(R.id.takeTheTest);
    tickerImage = (ImageView) findViewById(R.id.imageViewTicker1);
    onOffImage = (ImageView) findViewById(R.id.imageViewOnOff);
    pointsText = (TextView) findViewById(R.id.textViewPoint);
    pointsCountText = (AutoResizeTextView) findViewById(R.id.textViewNbPoints);
  }

  public void setPointsText(int points) {
    // The plural string has "%d " removed, leaving only the word, because the number is shown
    // separately in pointsCountText.
    pointsText.setText(getResources().getQuantityString(R.plurals.point, points).replace("%d ", ""));
    pointsCountText.setText(NetworkUtils.formatPoints(points));
  }

  public void setInfoHidden(boolean hidden) {
    int visibility = hidden? INVISIBLE : VISIBLE;
    tickerImage.setVisibility(visibility);
    pointsText.setVisibility(visibility);
    pointsCountText.setVisibility(visibility);
    // The take-the-test text is hidden whether the info is shown or hidden.
    takeTestText.setVisibility(INVISIBLE);
  }

  public void resetChecker(boolean isTest) {
    checkerState = 0;
    tickerImage.setImageResource(R.drawable.checker_all_gray);
    onOffImage.setImageResource(isTest ? R.drawable.button_test_on : R.drawable.button_test_off);
  }

  public boolean advanceChecker(boolean forward) {

    boolean finished = false;

    // Forward steps up to 5; backward steps down by one from 1 to 3, jumps from 4 or 5 straight to
    // 2, and leaves 0 unchanged.
    if (forward) {
      // Increase state
      if (checkerState<5)
        checkerState++;
    }
    else
    {
      // Decrease state
      if (checkerState > 0 && checkerState < 4)
        checkerState--;
      else if (checkerState == 4 || checkerState == 5)
        checkerState = 2;
    }

    switch (checkerState) {
      case 0:
        tickerImage.setImageResource(R.drawable.checker_all_gray);
        break;
      case 1:
        tickerImage.setImageResource(R.drawable.checker_one_green);
        break;
      case 2:
        tickerImage.setImageResource(R.drawable.checker_two_green);
        // Step 2 is where backward moves from 4 land, so it restores the ticker that step 4 hid.
        takeTestText.setVisibility(INVISIBLE);
        tickerImage.setVisibility(VISIBLE);
        break;
      case 3:
        tickerImage.setImageResource(R.drawable.checker_three_green);
        break;
      case 4:
        takeTestText.setVisibility(VISIBLE);
        tickerImage.setVisibility(INVISIBLE);
        // Only reaching 4 from 3 returns true: a forward call at 4 goes to 5, is reset to 4 below,
        // and returns false with no visual change.
        finished = true;
        break;
      case 5:
        // Falls through to default after capping the state.
        checkerState = 4; // Prevent overflow
      default:
        break;
    }

    return finished;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    bindViews();
  }
}
