/*
 * Robolectric tests of the feedback form. One sends a bug report from the home menu to the local
 * server, then checks the saved JSON and the uploaded screenshot under the server's "received"
 * folder. The other checks how the form validates the like choice, the email and the message
 * length. tearDown stops the server that each test starts.
 */
package com.pelrotia.app.grade4.math.social;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.FeedbackActivity;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer();
    }

    private static void type(FeedbackActivity feedback, String email, String message) {
        ((EditText) feedback.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) feedback.findViewById(R.id.editTextMsgContent)).setText(message);
    }

    private static CharSequence error(FeedbackActivity feedback, int id) {
        // getError returns the error that validation set on the field, or null when the field
        // passed.
        return ((TextView) feedback.findViewById(id)).getError();
    }

    @Test
    public void aBugReportFromTheMenuReachesTheServerWithItsScreenshot() throws Exception {
        // startServer returns the server's folder; requests that reach it are saved under
        // "received".
        File received = new File(TestApp.startServer(), "received");
        NavigationActivity home = TestApp.home();
        Home.tap(home, R.id.feedback);
        // Peeks rather than takes, so the FeedbackActivity intent is still there for
        // getNextStartedActivity below.
        TestApp.until(() -> shadowOf(home).peekNextStartedActivity() != null
                && FeedbackActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        Intent started = shadowOf(home).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();

        // Dislike then bug is the choice expected to give "issue_type":1 and the bad-feedback
        // result title.
        Home.tap(feedback, R.id.imageViewDislike);
        Home.tap(feedback, R.id.imageViewBug);
        type(feedback, "parent@example.org", "The answer 12 is marked wrong.");
        feedback.findViewById(R.id.ib_feedback_send).performClick();

        TestApp.until(() -> feedback.findViewById(R.id.rl_feedback_request_result).getVisibility() == View.VISIBLE);
        assertEquals(feedback.getString(R.string.text_feedback_request_result_title_badFeedback),
                ((TextView) feedback.findViewById(R.id.tv_feedback_request_result_title)).getText().toString());
        File[] sent = new File(received, "feedbacks").listFiles();
        assertEquals(1, sent.length);
        String json = new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"issue_type\":1") && json.contains("The answer 12 is marked wrong."));
        // Extracts the screenshot_id value. If the key is missing, the whole JSON is left
        // unchanged, so the file check fails and shows that text.
        String key = json.replaceAll(".*\"screenshot_id\":\"([^\"]+)\".*", "$1");
        assertTrue(key, new File(received, "s3/feedbackstore/" + key).length() > 0);
    }

    @Test
    public void theFormRefusesAMissingLikeABadAddressAndABugReportOfTenCharacters() throws Exception {
        TestApp.fresh();
        TestApp.startServer();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Home.tap(feedback, R.id.imageViewBug);
        // Three errors at once: no like or dislike chosen, an address with no dot in its domain,
        // and a ten-character bug report, which is too short.
        type(feedback, "parent@example", "0123456789");
        feedback.findViewById(R.id.ib_feedback_send).performClick();
        assertNotNull(error(feedback, R.id.textViewLike));
        assertNotNull(error(feedback, R.id.editTextEmail));
        assertEquals(feedback.getString(R.string.feedback_error_message_min_char), error(feedback, R.id.editTextMsgContent).toString());

        Home.tap(feedback, R.id.imageViewLike);
        // Eleven characters pass the minimum, and the form is sent.
        type(feedback, "parent@example.org", "01234567890");
        feedback.findViewById(R.id.ib_feedback_send).performClick();
        assertNull(error(feedback, R.id.editTextMsgContent));
        TestApp.until(() -> feedback.findViewById(R.id.rl_feedback_request_result).getVisibility() == View.VISIBLE);
    }
}
