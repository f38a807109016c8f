/*
 * Builds a developer dialog whose buttons change stored app state directly, and shows it. The
 * constructor inflates the layout, creates the dialog, and wires each button to a small listener
 * class. Each listener holds this menu and calls back one of its package-private methods. Those
 * methods build fresh dao or manager objects from the shared context, then load rows, change them
 * and save them. Several then send an app event through BroadcastHelper to announce the change.
 * Apart from the context and the dialog, nothing is kept between clicks.
 */
package com.pelrotia.app.grade4.math;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;

import java.util.ArrayList;
import java.util.Random;

public class DebugMenu {

	/**
	 * Created once in the constructor and dismissed by the cancel button's listener.
	 */
	private final AlertDialog dialog;
	/**
	 * Package-private so listeners such as CoinActionListener can hand it to static helpers. Every
	 * dao and manager below is built from it.
	 */
	final Context context;

	/**
	 * Shows the dialog as soon as the object is constructed, so callers only create it. The
	 * context must be able to host an AlertDialog.
	 */
	@SuppressLint("InflateParams")
	public DebugMenu(Context context) {
		this.context = context;

		// Inflated with no parent because the dialog supplies its own container through setView,
		// which is why InflateParams is suppressed.
		View v = LayoutInflater.from(context).inflate(R.layout.debug_menu, null);

		// The only button carries the system cancel label and just dismisses the dialog. There is
		// no confirm action.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("Debug Menu")
				.setView(v)
				.setPositiveButton(android.R.string.cancel, new DebugDismissListener(this));

		// find the views by id, and set event handlers for them
		dialog = builder.create();
		// Buttons are bound after create and before show, so every handler is in place when the
		// dialog first appears.
		bindButtons(v);

		// display the dialog
		dialog.show();
	}

	/**
	 * Builds a new PowerUpManager for this call and applies one SWITCH power-up. Nothing is cached
	 * between clicks.
	 */
	final void grantSwitchPowerup() {
		PowerUpManager puManager = new PowerUpManager(context);
		puManager.applyPowerUp(PowerUpManager.PowerUp.SWITCH);
	}

	/**
	 * Maps each layout button to its listener. Each listener only forwards to one method here, so
	 * changing a button's effect means editing the matching method below.
	 */
	private void bindButtons(View v) {
		v.findViewById(R.id.button_debug_edit_chapter)
				.setOnClickListener(new EditChapterListener(this));

		v.findViewById(R.id.button_debug_force_content_update)
				.setOnClickListener(new DecrementStarsListener(this));

		v.findViewById(R.id.button_debug_rating)
				.setOnClickListener(new InvalidateLicenseListener(this));

		v.findViewById(R.id.button_debug_scores)
				.setOnClickListener(new RandomizeScoresListener(this));

		v.findViewById(R.id.button_debug_lock_content)
				.setOnClickListener(new ToggleLockListener(this));

		v.findViewById(R.id.button_debug_add_level)
				.setOnClickListener(new AddLevelListener(this));

		v.findViewById(R.id.button_debug_outdate_license)
				.setOnClickListener(new ExpireLicenseListener(this));

		v.findViewById(R.id.button_debug_add_coins)
				.setOnClickListener(new CoinActionListener(this));

		v.findViewById(R.id.button_debug_reset_used_coins)
				.setOnClickListener(new ResetCoinsListener(this));

		v.findViewById(R.id.button_add_powerup_joker)
				.setOnClickListener(new JokerPowerupListener(this));

		v.findViewById(R.id.button_add_powerup_switch)
				.setOnClickListener(new SwitchPowerupListener(this));

		v.findViewById(R.id.button_add_powerup_time)
				.setOnClickListener(new TimePowerupListener(this));

		v.findViewById(R.id.button_force_jackpot)
				.setOnClickListener(new ForceJackpotListener(this));
	}

	/**
	 * Same pattern as grantSwitchPowerup, applying TIME.
	 */
	final void grantTimePowerup() {
		PowerUpManager puManager = new PowerUpManager(context);
		puManager.applyPowerUp(PowerUpManager.PowerUp.TIME);
	}

	/**
	 * Same pattern as grantSwitchPowerup, applying JOKER.
	 */
	final void grantJokerPowerup() {
		PowerUpManager puManager = new PowerUpManager(context);
		puManager.applyPowerUp(PowerUpManager.PowerUp.JOKER);
	}

	/**
	 * Loads the current user, calls reset on it and saves it before sending COINS_UPDATED, so
	 * anything reacting to the event reads the saved state.
	 */
	final void resetUsedCoins() {
		UserDao userDao = new UserDao(context);
		Lifelines user = userDao.getCurrentUser();
		user.reset();
		userDao.update(user);
		BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.COINS_UPDATED);
	}

	/**
	 * Uses the selected download and the current user to find or create their progress row, then
	 * raises its level by exactly one; for example, level 4 is saved as 5. No event is sent
	 * afterwards.
	 */
	final void addLevel() {
		DownloadDao downloadDao = new DownloadDao(context);
		UserDao userDao = new UserDao(context);

		Content content;
		content = downloadDao.findSelected();

		Lifelines lifelines = userDao.getCurrentUser();
		UserProgressDao progressDao = new UserProgressDao(context);

		Progress progress = progressDao.findOrCreateProgress(lifelines.getId(), content.getUid());
		progress.setLevel(progress.getLevel() + 1);
		progressDao.update(progress);
	}

	/**
	 * Writes null under the LICENSE_EXPIRATION key.
	 */
	final void expireLicense() {
		Preferences
				.getInstance(context)
				.putString(Preferences.PrefKey2.LICENSE_EXPIRATION, null);
	}

	/**
	 * Flips the free flag of every group from listAll and saves each one, so a second click
	 * restores the earlier state. A single DATA_RESETTED event follows all the updates.
	 */
	final void toggleContentLock() {
		LessonDao lessonDao = new LessonDao(context);
		for (Group group : lessonDao.listAll()) {
			group.setFree(!group.isFree());
			lessonDao.update(group);
		}

		BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.DATA_RESETTED);
	}

	/**
	 * Gives the current user's progress for the selected content a random level from 1 to 20 and a
	 * score from 0 to 9999. It then builds one Attempt per group under each lesson, each with a
	 * weighted score, and stores them all in one batch.
	 */
	final void randomizeScores() {
		// biased scores for each level
		Random r = new Random();
		LessonDao lessonDao = new LessonDao(context);
		ContentItemDao videoDao = new ContentItemDao(context);
		UserNoteDao dao = new UserNoteDao(context);
		UserProgressDao userProgressDao = new UserProgressDao(context);
		DownloadDao downloadDao = new DownloadDao(context);
		UserDao userDao = new UserDao(context);

		Content content;
		content = downloadDao.findSelected();

		Lifelines lifelines = userDao.getCurrentUser();
		Progress progress = userProgressDao.findOrCreateProgress(lifelines.getId(), content.getUid());
		progress.setLevel(r.nextInt(20) + 1);
		progress.setScore(r.nextInt(10000));
		userProgressDao.update(progress);

		ArrayList<Attempt> atts = new ArrayList<>();
		// Clears this user's existing records through the same dao that later inserts, so repeated
		// runs do not pile up rows.
		dao.deleteByUser(lifelines.getId());
		for (Lesson lesson : videoDao.listAll()) {
			// Groups are looked up by the lesson's video URL, which is also stored as the attempt
			// label.
			for (Group l : lessonDao.listByParent(lesson.getVideoUrl())) {
				Attempt att = new Attempt();
				att.setDuration(lifelines.getId());
				att.setLabel(lesson.getVideoUrl());
				att.setName(l.getCategoryKey());

				// randInt runs from 0 to 99 and the ascending checks give each score a slice. 0
				// covers 0-9, 3 covers 10-19, 7 covers 20-29, 10 covers 30-49, 13 covers 50-64, 17
				// covers 65-79 and 20 covers 80-99. That makes 10 and 20 the likeliest at 20%
				// each; for example, 42 gives 10.
				int randInt = r.nextInt(100);
				int score;
				if (randInt < 10) {
					score = 0;
				} else if (randInt < 20) {
					score = 3;
				} else if (randInt < 30) {
					score = 7;
				} else if (randInt < 50) {
					score = 10;
				} else if (randInt < 65) {
					score = 13;
				} else if (randInt < 80) {
					score = 17;
				} else {
					score = 20;
				}
				att.setScore(score);
				atts.add(att);
			}
		}
		// One insert after both loops. The list is empty when no lesson has any groups.
		dao.insertMany(atts);
		BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.DATA_RESETTED);
	}

	/**
	 * Lowers the version of every listed Content by one and saves it; a version of 0 becomes -1.
	 * No event is sent.
	 */
	final void decrementStars() {
		DownloadDao dao = new DownloadDao(context);
		for (Content c : dao.listAll()) {
			c.setVersion(c.getVersion() - 1);
			dao.update(c);
		}
	}

	/**
	 * Sets the rating state to the literal string undefined.
	 */
	final void invalidateLicense() {
		Preferences.getInstance(context).setRatingState("undefined");
	}

	/**
	 * Prefixes 42 to every group name and saves it. Prefixes stack on repeated clicks, so
	 * Fractions becomes 42Fractions, then 4242Fractions.
	 */
	final void editChapter() {
		LessonDao dao = new LessonDao(context);
		for (Group l : dao.listAll()) {
			l.setName("42" + l.getName());
			dao.update(l);
		}
		BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.DATA_RESETTED);
	}

	/**
	 * Sets a static flag on PowerUpManager, so it is shared process-wide. This method does not
	 * save it to storage.
	 */
	final void enableForceJackpot() {
		PowerUpManager.jackpotPending = true;
	}
}
