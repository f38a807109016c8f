package com.pelrotia.app.grade4.math.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.FeedbackActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final File received = new File("stubs/server-data/received");

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    @Test
    public void bugReportWithScreenshotReachesTheServer() throws Exception {
        NavigationActivity home = TestApp.launch().get();
        Wait.clicksReady();
        home.findViewById(R.id.feedback).performClick();
        Intent started = Wait.forActivity(FeedbackActivity.class);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        Wait.clicksReady();

        click(feedback, R.id.imageViewDislike);
        click(feedback, R.id.imageViewBug);
        ((EditText) feedback.findViewById(R.id.editTextEmail)).setText("parent@example.org");
        ((EditText) feedback.findViewById(R.id.editTextMsgContent)).setText("The answer 12 is marked wrong.");
        feedback.findViewById(R.id.ib_feedback_send).performClick();

        Wait.until(() -> feedback.findViewById(R.id.rl_feedback_request_result).getVisibility() == View.VISIBLE, 20000);
        assertEquals(feedback.getString(R.string.text_feedback_request_result_title_badFeedback),
                ((android.widget.TextView) feedback.findViewById(R.id.tv_feedback_request_result_title)).getText().toString());
        File[] sent = new File(received, "feedbacks").listFiles();
        assertNotNull(sent);
        String last = null;
        for (File file : sent) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (text.contains("The answer 12 is marked wrong.")) {
                last = text;
            }
        }
        assertNotNull(last);
        assertTrue(last, last.contains("\"issue_type\":1"));
        String key = last.replaceAll(".*\"screenshot_id\":\"([^\"]+)\".*", "$1");
        assertTrue(key, new File(received, "s3/feedbackstore/" + key).length() > 0);
    }

    @Test
    public void theFormRefusesAMissingLikeABadAddressAndABugReportOfTenCharacters() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Wait.clicksReady();
        click(feedback, R.id.imageViewBug);
        ((EditText) feedback.findViewById(R.id.editTextEmail)).setText("parent@example");
        ((EditText) feedback.findViewById(R.id.editTextMsgContent)).setText("0123456789");
        feedback.findViewById(R.id.ib_feedback_send).performClick();
        assertNotNull(((TextView) feedback.findViewById(R.id.textViewLike)).getError());
        assertNotNull(((TextView) feedback.findViewById(R.id.editTextEmail)).getError());
        assertEquals(feedback.getString(R.string.feedback_error_message_min_char),
                ((TextView) feedback.findViewById(R.id.editTextMsgContent)).getError().toString());

        click(feedback, R.id.imageViewLike);
        ((EditText) feedback.findViewById(R.id.editTextEmail)).setText("parent@example.org");
        ((EditText) feedback.findViewById(R.id.editTextMsgContent)).setText("01234567890");
        click(feedback, R.id.imageViewBravo);
        ((EditText) feedback.findViewById(R.id.editTextMsgContent)).setText("");
        feedback.findViewById(R.id.ib_feedback_send).performClick();
        assertNull(((TextView) feedback.findViewById(R.id.editTextMsgContent)).getError());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.rl_feedback_request).getVisibility());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestApp.idle(600);
    }
}
