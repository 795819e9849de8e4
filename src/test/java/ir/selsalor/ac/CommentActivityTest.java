/*
 * Exercises the comment screen of a post. It covers listing comments with their ratings, the toast
 * for a post without comments, reading from the cache once the network is gone, and writing a
 * comment. Writing goes through a dialog that checks length, then the server. open sets the two
 * extras the screen reads, and row waits for a text before returning its row.
 */
package ir.selsalor.ac;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentActivityTest extends ServerTest {

    private CommentActivity open(int postId, boolean allow) {
        Intent intent = new Intent(context, CommentActivity.class).putExtra("id", postId).putExtra("allow", allow);
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /** The list's row that shows the text, once it is there. */
    private static View row(final CommentActivity screen, final String text) {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        waitFor(() -> shows(list, text));
        // Only laid-out children are checked. The AssertionError is reached only if the text is
        // shown somewhere other than a row.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        throw new AssertionError();
    }

    private static float rating(View row) {
        RatingBar bar = (RatingBar) row.findViewById(R.id.comment_rating);
        // A hidden rating bar gives -1, which keeps a comment without a rating apart from one
        // rated 0.
        return bar.getVisibility() == View.VISIBLE ? bar.getRating() : -1;
    }

    private static String lastToast() {
        // This throws if no toast has been shown yet, which is why callers test for null first.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void commentsOfAPostAreListed() {
        final CommentActivity screen = open(10, true);
        View first = row(screen, "Nice start!");
        assertTrue(shows(first, "Sara Ahmadi"));
        assertEquals(4f, rating(first), 0);
        View reply = row(screen, "Thanks, Sara.");
        assertTrue(shows(reply, "Demo User") && shows(reply, "Reply to Sara Ahmadi"));
        // The reply row keeps its rating bar hidden.
        assertEquals(-1f, rating(reply), 0);

        // Post 12 has no comments, so the screen reports empty data as a toast.
        open(12, true);
        waitFor(() -> ShadowToast.getLatestToast() != null && screen.getString(R.string.empty_data).equals(lastToast()));
    }

    /** Offline, the comments seen before come from the cache. */
    @Test
    public void offlineTheCachedCommentsAreShown() {
        row(open(10, true), "Nice start!");
        // The first open has filled the cache. Removing the active network and stopping the server
        // leaves the cache as the only source for the second open.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        row(open(10, true), "Nice start!");
    }

    @Test
    public void loggedInUserWritesACommentWithARating() {
        loginAs("demo", "demo123", "{\"id\":1,\"name\":\"Demo User\",\"first_name\":\"Demo\",\"last_name\":\"User\"}");
        final CommentActivity screen = open(10, true);
        row(screen, "Nice start!");
        // The fab view is passed as the click source that opens the writing dialog.
        screen.send_comment(screen.findViewById(R.id.fab));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input_dialog_text);

        input.setText("Good!!!"); // 7 characters: too short
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.input_is_short), lastToast());
        // A refused text keeps the dialog open, so the user can correct it.
        assertTrue(dialog.isShowing());

        input.setText("Very useful, thanks.");
        ((RatingBar) dialog.findViewById(R.id.input_dialog_rating)).setRating(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> screen.getString(R.string.send_ok_comment).equals(lastToast()));

        // A fresh screen loads the list again, so the new comment and its rating 3 must come from
        // the server.
        View mine = row(open(10, true), "Very useful, thanks.");
        assertTrue(shows(mine, "Demo User"));
        assertEquals(3f, rating(mine), 0);
    }

    @Test
    public void writingIsRefusedWhenClosedOrLoggedOut() {
        CommentActivity closed = open(14, false);
        // The latest dialog is kept so that the identity checks below prove no new dialog was
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        closed.send_comment(null);
        assertEquals(closed.getString(R.string.comment_closed), lastToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        final CommentActivity screen = open(10, true);
        screen.send_comment(null);
        // When logged out, the screen asks for a login instead of opening the dialog. Its login
        // button starts LoginActivity.
        waitFor(() -> shows(screen, screen.getString(R.string.login_should)));
        assertTrue(ShadowDialog.getLatestDialog() == before);
        MainActivityTest.find(screen.getWindow().getDecorView(), screen.getString(R.string.login)).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the site has closed comments that the screen was told are open: the server's refusal is shown
        loginAs("demo", "demo123", "{\"id\":1,\"name\":\"Demo User\"}");
        // The screen is told comments are allowed, but the site refuses. The server's own message
        // is then shown as a toast.
        CommentActivity stale = open(14, true);
        stale.send_comment(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_text)).setText("Happy new year to you too!");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Comments are closed".equals(lastToast()));
    }
}
