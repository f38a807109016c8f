package com.pelrotia.app.grade4.math.screens;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;
import com.pelrotia.app.grade4.math.model.Question;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.widget.ChapterRow;
import com.pelrotia.app.grade4.math.widget.ThemeCellView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way from the app's launch to a chapter's exercise, with the bundled content installed, and the
 * exercise page's side: the itooch:// links the page sends once it has run what the app asked.
 */
final class ExerciseScreen {

    private ExerciseScreen() {
    }

    /** The app launched with its content installed, once the start has reached home. */
    static NavigationActivity home() throws Exception {
        TestApp.fresh();
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setTutorialCompleted(true);
        PageShadow.LOADED.clear();
        return TestApp.home();
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Taps the theme tile, then the chapter row, as the player does. */
    static void openChapter(NavigationActivity activity, int theme, int chapter) {
        views(activity.getCurrentFragment().getView(), ThemeCellView.class, new ArrayList<ThemeCellView>()).get(theme).performClick();
        TestApp.idle(1000);
        views(activity.getCurrentFragment().getView(), ChapterRow.class, new ArrayList<ChapterRow>()).get(chapter).performClick();
        TestApp.idle(1000);
    }

    static ExerciseFragment exercise(NavigationActivity activity) {
        return (ExerciseFragment) activity.getCurrentFragment();
    }

    static WebView page(ExerciseFragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.webViewExercice);
    }

    /** The page navigates to an itooch:// link. */
    static void send(ExerciseFragment fragment, String url) {
        WebView page = page(fragment);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        TestApp.idle(100);
    }

    /** The page has shown the question it was sent. */
    static Question shown(ExerciseFragment fragment) {
        send(fragment, "itooch://loadExercice/finished");
        return fragment.webController.getQuestion();
    }

    /** Answers the shown question as the page reports it: a judged choice, or the typed text. */
    static void answer(ExerciseFragment fragment, boolean right) {
        Question question = fragment.webController.getQuestion();
        if (question.isTextInput()) {
            send(fragment, "itooch://question/answer/" + Uri.encode(right ? question.getAnswer() : "0.5") + "/");
        } else {
            send(fragment, "itooch://question/answer/" + right);
        }
    }

    static void next(ExerciseFragment fragment) {
        TestApp.idle(1000);
        fragment.getView().findViewById(R.id.imageButtonNext).performClick();
        TestApp.idle(100);
    }

    static String lastCall(String prefix) {
        String last = null;
        for (String url : PageShadow.LOADED) {
            if (url.startsWith(prefix)) {
                last = url;
            }
        }
        return last;
    }
}
