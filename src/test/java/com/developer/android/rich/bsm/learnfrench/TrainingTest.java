/*
 * Drives the training chat screen under Robolectric, feeding other users' messages into the room
 * by writing to its Firebase reference. openTraining seeds the base preferences, signs in and
 * opens training from the main screen; arrives, tap and longPress act and then call idle before
 * the test checks anything. The tests cover sending with its message countdown and replies,
 * blocking and reporting another sender, running out of messages, and leaving the screen.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class TrainingTest extends AppTest {

    /** Registers Marie, signs her in and opens training from the main screen; room -1 leaves the room to the app. */
    static ITrainingActivity openTraining(int room, int messagesLeft) throws Exception {
        BMainActivity main = start(BMainActivity.class);
        SharedPreferences.Editor editor = main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).edit()
                .putString("France_Username", "Marie").putString("Arab_Username", "ماري").putInt("MessagesCount", messagesLeft);
        // Only a room of 0 or more is written; with -1 Chat_Randoms_New stays absent, so the room
        // the screen picks for itself can be read back afterwards.
        if (room >= 0)
            editor.putInt("Chat_Randoms_New", room);
        editor.apply();
        FirebaseAuth.getInstance().signInAnonymously();
        click(main, R.string.main_training);
        return next(main);
    }

    static DatabaseReference room(int number) {
        // The last child is the room prefix, the number and a closing parenthesis, so room 2 gives
        // FIRE_TRAINING_ROOM followed by "2)".
        return FirebaseDatabase.getInstance().getReference().child(BMainActivity.FIRE_BASE).child("All Chats")
                .child(ITrainingActivity.FIRE_TRAINING_GROUP).child(ITrainingActivity.FIRE_TRAINING_ROOM + number + ")");
    }

    /** A message from another user, as the room's remote data brings it. */
    static void arrives(int room, String key, String id, String name, String message) {
        // idd carries the sender id, which the report quotes and the block test matches on, use
        // the name shown, and msg the text; the key names the child within the room.
        room(room).child(key).updateChildren(Map.of("ans", " ", "gog", "x", "idd", id, "msg", message, "use", name));
        idle();
    }

    /** Taps the view showing the given text in the newest dialog. */
    static void tap(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
        assertNotNull("no dialog view shows " + dialog.getContext().getString(text), view);
        view.performClick();
        idle();
    }

    static View row(ITrainingActivity training, int position) {
        ListView list = training.findViewById(R.id.training_list);
        // A ListView only has child views after layout, so it is measured and laid out here; the
        // 5000 px height leaves room for every row these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // Child indexes count from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses a row and picks an item of the menu that opens. */
    static void longPress(ITrainingActivity training, int position, int item) {
        ListView list = training.findViewById(R.id.training_list);
        // The long-click listener is called directly with the row's view, and the position also
        // serves as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(training, position), position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never touched: its menu click listener is taken from the shadow and handed
        // the item with the given id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void sentMessagesShowWithNameCountDownAndCarryTheReply() throws Exception {
        ITrainingActivity training = openTraining(-1, 50);
        // The default of 100 makes the range check below fail if the screen never saved its room;
        // a saved room is 0, 1 or 2.
        int room = training.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).getInt("Chat_Randoms_New", 100);
        assertTrue(room >= 0 && room < 3);
        String join = training.getString(R.string.change_chat_join_france);

        PublicChatTest.send(training, "Bonjour");
        // Row 0 is the join notice, so the first sent message sits at row 1, and the count shown
        // falls from 50 to 49.
        assertEquals(List.of(join, "Bonjour"), PublicChatTest.messages(training));
        assertEquals("Marie", text(row(training, 1), R.id.design_chat_name));
        assertEquals("49", ((TextView) training.findViewById(R.id.training_your_message_count)).getText().toString());

        PublicChatTest.send(training, "  ");
        assertEquals(training.getString(R.string.chat_write_first), ShadowToast.getTextOfLatestToast());

        // Arabic mixed into the text brings up a dialog: Cancel drops that message, while OK sends
        // the second one, as the list checked below shows.
        PublicChatTest.send(training, "Salut سلام");
        tap(R.string.base_cancel);
        PublicChatTest.send(training, "Salut مرحبا");
        tap(R.string.base_ok);
        assertEquals(List.of(join, "Bonjour", "Salut مرحبا"), PublicChatTest.messages(training));

        ListView list = training.findViewById(R.id.training_list);
        // Tapping a row fills the answer field with the sender's name and text, and the next
        // message sent carries that answer on its own row 3.
        list.performItemClick(row(training, 1), 1, 1);
        assertEquals("Marie Bonjour", ((TextView) training.findViewById(R.id.training_answer)).getText().toString());
        PublicChatTest.send(training, "Ça va ?");
        assertEquals("Marie Bonjour", text(row(training, 3), R.id.design_chat_answer));
        list.performItemClick(row(training, 1), 1, 1);
        // Cancel clears the pending answer, so row 4 has its answer view gone.
        click(training, R.string.base_cancel);
        PublicChatTest.send(training, "Oui");
        assertEquals(View.GONE, row(training, 4).findViewById(R.id.design_chat_answer).getVisibility());
        // Only four messages used the count, 50 to 46: Bonjour, Salut مرحبا, Ça va ? and Oui; the
        // blank and the cancelled message took nothing.
        assertEquals(46, training.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).getInt("MessagesCount", 0));

        // A fresh screen instance rebuilds the whole history from the room.
        ActivityController<ITrainingActivity> again = Robolectric.buildActivity(ITrainingActivity.class).setup();
        idle();
        assertEquals(List.of(join, "Bonjour", "Salut مرحبا", "Ça va ?", "Oui"), PublicChatTest.messages(again.get()));
        // A closed screen takes no more of the room's messages.
        again.pause().stop().destroy();
        idle();
        List<Object> closed = PublicChatTest.messages(again.get());
        arrives(room, "z9", "other-id", "Paul", "Encore");
        assertEquals(closed, PublicChatTest.messages(again.get()));
    }

    @Test
    public void blockHidesTheSenderAndReportMailsTheDeveloper() throws Exception {
        // The report mail is addressed to the Developer Mail value stored under Applications
        // Links, so it is written before the screen opens.
        FirebaseDatabase.getInstance().getReference().child("Applications Links").updateChildren(Map.of("Developer Mail", "dev@example.com"));
        // Room 1 is fixed so that arrives(1, …) writes into the room the screen has open.
        ITrainingActivity training = openTraining(1, 50);
        arrives(1, "a1", "other-id", "Paul", "Salut");
        PublicChatTest.send(training, "Bonjour Paul");

        longPress(training, 1, R.id.menu_block_report);
        tap(R.string.base_ok);
        Intent chooser = shadowOf(training).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("dev@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body names the reported user as name = id = room, here Paul, other-id and room
        // 1.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Paul = other-id = 1"));

        longPress(training, 1, R.id.menu_block_block);
        tap(R.string.base_ok);
        arrives(1, "z9", "other-id", "Paul", "Encore moi");
        // After the block, Paul's next message is left out, while Anne's, from another id, still
        // shows.
        arrives(1, "z9z", "third-id", "Anne", "Coucou");
        assertEquals(List.of(training.getString(R.string.change_chat_join_france), "Salut", "Bonjour Paul", "Coucou"), PublicChatTest.messages(training));

        shadowOf(training).clickMenuItem(R.id.menu_chat_information);
        // The report from the information menu goes through the same OK dialog and mails the same
        // developer address.
        click(training, R.string.chat_report_title);
        tap(R.string.base_ok);
        mail = shadowOf(training).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("dev@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void lastMessageDisablesTheFieldAndAnAdGivesMore() throws Exception {
        // Room 2 with one message left: sending it uses the last one, which disables the field and
        // shows the information panel.
        ITrainingActivity training = openTraining(2, 1);
        PublicChatTest.send(training, "Au revoir");
        EditText field = training.findViewById(R.id.training_message);
        assertFalse(field.isEnabled());
        assertEquals(View.VISIBLE, training.findViewById(R.id.training_linear_information).getVisibility());
        tap(R.string.chat_get_messages);
        // Taking more messages and confirming with OK sets the count back to 50, enables the field
        // again and hides the panel.
        tap(R.string.base_ok);
        assertTrue(field.isEnabled());
        assertEquals(50, training.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).getInt("MessagesCount", 0));
        assertEquals(View.GONE, training.findViewById(R.id.training_linear_information).getVisibility());

        // The information menu item toggles the panel: the first click shows it and the second
        // hides it again.
        shadowOf(training).clickMenuItem(R.id.menu_chat_information);
        assertEquals(View.VISIBLE, training.findViewById(R.id.training_linear_information).getVisibility());
        shadowOf(training).clickMenuItem(R.id.menu_chat_information);
        assertEquals(View.GONE, training.findViewById(R.id.training_linear_information).getVisibility());

        training.onBackPressed();
        // Back asks first: Cancel keeps the screen open, and only OK finishes it.
        tap(R.string.base_cancel);
        assertFalse(training.isFinishing());
        training.onBackPressed();
        tap(R.string.base_ok);
        assertTrue(training.isFinishing());
    }
}
