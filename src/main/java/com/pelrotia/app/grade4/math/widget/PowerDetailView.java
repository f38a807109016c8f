/*
 * Shows one power-up as a bordered horizontal row with its title, small icon and the count the
 * current user holds. setPower fills the row and reads the count from the user store. Tapping the
 * row, the icon or the detail view opens a dialog with the power-up's title and description.
 * powerType stays null until setPower is called, and both onClick and onAttachedToWindow read it.
 */
package com.pelrotia.app.grade4.math.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;

public class PowerDetailView extends LinearLayout implements View.OnClickListener {

    private TextView nameText;
    private TextView countText;
    private ImageViewColorFilter powerIcon;
    private PowerUpManager.PowerUp powerType;

    /**
     * Creates a power detail view.
     *
     * @param context the context
     */
    public PowerDetailView(Context context) {
        this(context, null);
    }

    /**
     * Creates a power detail view.
     *
     * @param context the context
     */
    public PowerDetailView(Context context, AttributeSet attr) {
        super(context, attr);
        // The layout is inflated into this view before bindViews runs, so the child ids can be
        // found.
        inflate(getContext(), R.layout.power_detail, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.power_detail_border);
        bindViews();
        setListeners();
    }

    private void bindViews() {
        nameText = (TextView) findViewById(R.id.name);
        countText = (TextView) findViewById(R.id.powerCount);
        powerIcon = (ImageViewColorFilter) findViewById(R.id.power);
    }

    private void setListeners() {
        setOnClickListener(this);
        // Three targets route to the same onClick, so a tap anywhere on the row opens the dialog.
        powerIcon.setOnClickListener(this);
        findViewById(R.id.detail).setOnClickListener(this);
    }

    /**
     * Sets the power type for this detail view.
     *
     * @param power the powerup
     */
    public void setPower(PowerUpManager.PowerUp power) {
        this.powerType = power;


        nameText.setText(PowerUpManager.titleOf(getContext(), powerType));
        powerIcon.setImageResource(PowerUpManager.smallIconOf(powerType));
        int power_count;
        // The count is read once per setPower call and does not change on screen unless setPower
        // runs again.
        UserDao db = new UserDao(getContext());
        Lifelines user = db.getCurrentUser();
        switch (power) {
            case TIME:
                power_count = user.getTime();
                break;
            case JOKER:
                power_count = user.getJoker();
                break;
            case SWITCH:
                power_count = user.getSwitch();
                break;
            default:
                // Any power-up other than TIME, JOKER or SWITCH shows x0.
                power_count = 0;

        }
        // A user holding 3 jokers sees "x3".
        countText.setText("x" + power_count);
        if (power_count < 1) {
            // A count of 0 or less greys the icon with the default tint.
            powerIcon.applyDefaultTint();
        }
        powerIcon.setFeedback(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The height is forced from a dimension when the view is attached, because the layout
        // params exist only after the view has been added to a parent.
        getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.powerDetailHeight);

        // Every power-up except TIME gets a top margin of -3 dp, which pulls it up against the row
        // above. The cast requires a LinearLayout parent.
        if (powerType != PowerUpManager.PowerUp.TIME) {
            ((LinearLayout.LayoutParams) getLayoutParams()).topMargin = -DisplayUtils.dpToPx(3);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog has only a yes button and cannot be cancelled, so that button is the only way
        // to dismiss it.
        if (Application.acquireDefaultSlot()) {
            SoundPlayer.playSound(getContext(), R.raw.click);
            new AlertDialog.Builder(getContext())
                    .setTitle(PowerUpManager.titleOf(getContext(), powerType))
                    .setMessage("\n" + PowerUpManager.descriptionOf(getContext(), powerType) + "\n")
                    .setPositiveButton(R.string.yes, null).setCancelable(false).show();
        }
    }
}
