/*
 * Builds one row of the chapter list in code. create inflates the chapter layout into the row and
 * fills it from a Group and from any saved Attempt for the current player. A saved score hides the
 * play button and sets the note text, the frame colour and the star; without a score the row may
 * show a lock instead. Taps on the row and on the play button both reach onRowClick, which either
 * opens the chapter's exercises or asks the current ChapterListFragment to handle unlocking. The
 * hosting context must be a NavigationActivity.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.UserNoteDao;
import com.pelrotia.app.grade4.math.model.Attempt;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.screens.ChapterListFragment;
import com.pelrotia.app.grade4.math.screens.ExerciseFragment;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.questions.GradeScale;

/**
 * Un rand din lista de capitole
 */
@SuppressLint("ViewConstructor")
public class ChapterRow extends TableRow {
    private static final String TAG = ChapterRow.class.getName();
    /**
     * Guards onFinishInflate so the layout is inflated and wired at most once per row.
     */
    private boolean inflated = false;
    ImageView playButton;
    ImageView backgroundImage;
    TextView titleView;
    TextView noteView;
    ImageView starredImage;

    private final Group chapter;
    /**
     * Set by the caller. It decides whether a tap opens the chapter or goes to the unlock flow,
     * and it shows a lock when no score exists.
     */
    private final boolean playable;


    private ChapterRow(Context context, Group chapter, boolean playable) {
        super(context);
        this.chapter = chapter;
        this.playable = playable;
    }

    /**
     * Maps a score out of 20 to a frame colour: below 10 is red, 10 to 12 is orange, and 13 and up
     * is green. For example, 12 gives orange and 13 gives green.
     */
    private int pickFrame(int mark) {
        if(mark < 10)
            return R.drawable.frame_chapter_red;
        if(mark < 13)
            return R.drawable.frame_chapter_orange;
       return R.drawable.frame_chapter_green;
    }

    /**
     * Rows are made in code rather than from XML, so create calls onFinishInflate itself to run
     * the inflation and initViews.
     */
    public static ChapterRow create(Context context, Group chapter, boolean playable) {
        ChapterRow result = new ChapterRow(context, chapter, playable);
        result.onFinishInflate();
        return result;
    }

    private void openChapter() {
        ((NavigationActivity)getContext()).showFragmentEnter(ExerciseFragment.newInstance(chapter));
    }

    /**
     * Needs the chapter layout already inflated into this row, because every view lookup here
     * reads from it.
     */
    protected void initViews() {
        noteView = (TextView) findViewById(R.id.chapterNote);
        starredImage = (ImageView) findViewById(R.id.imageViewStared);
        playButton = (ImageView) findViewById(R.id.imageViewPlayChapter);
        backgroundImage = (ImageView)findViewById(R.id.imageViewChapterBg);
        titleView = (TextView) findViewById(R.id.chapterTitle);
        View v = findViewById(R.id.imageViewPlayChapter);
        if(v != null)
            v.setOnClickListener(new ChapterPlayListener(this));
        titleView.setText(chapter.getLevel() + " - " + chapter.getName());

        final Preferences preferences = Preferences.getInstance(getContext());
        // Query by example: the Attempt carries the chapter's category key as its name and the
        // stored player_id preference in its duration field. A null result means no score is
        // saved.
        Attempt example = new Attempt();
        example.setName(chapter.getCategoryKey());
        example.setDuration(preferences.getLong("player_id"));
        Attempt note = new UserNoteDao(getContext()).getByExample(example);
        if(note != null) {
            final int score = note.getScore();
            playButton.setVisibility(View.INVISIBLE);
            // The notation system "digit" shows the raw score, such as 14/20. Any other value
            // shows a letter from GradeScale, enlarged by half.
            if(preferences.getNotationSystem().equals("digit")) {
                noteView.setText(score + "/20");
            } else {
                noteView.setText(GradeScale.letterGrade(score));
                noteView.setScaleX(1.5f);
                noteView.setScaleY(1.5f);
            }
            backgroundImage.setImageResource(pickFrame(score));
            // Only a full 20 out of 20 earns the star.
            if(score == 20) {
                starredImage.setVisibility(View.VISIBLE);
            }
        } else {
            // A locked chapter keeps its play button but swaps in the lock image.
            if(!playable)
                playButton.setImageResource(R.drawable.button_lock_locked);
            noteView.setText("");
        }

        noteView.setTypeface(FontUtils.getTypeface());
        this.setOnClickListener(new ChapterRowListener(this));
        // On screens 480 pixels wide or narrower, the whole row is scaled to 90 percent.
        if(DisplayUtils.getDisplaySize((Activity)getContext()).x <= 480) {
            ChapterRow.this.setScaleX(0.9f);
            ChapterRow.this.setScaleY(0.9f);
        }

    }

    /**
     * Does nothing unless Application.acquireDefaultSlot returns true. The unplayable branch
     * assumes the activity's current fragment is a ChapterListFragment.
     */
    protected void onRowClick() {
        if (Application.acquireDefaultSlot()) {
            SoundPlayer.playSound(getContext(), R.raw.click);
            if(playable)
                openChapter();
            else {
                ChapterListFragment f = (ChapterListFragment)((NavigationActivity)getContext())
                        .getCurrentFragment();
                f.onUnlockClicked();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        //don't inflate the layout twice
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.chapter, this);
            initViews();
        }
        super.onFinishInflate();
    }
}
