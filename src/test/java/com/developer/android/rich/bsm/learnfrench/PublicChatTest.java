/*
 * One test of the public chat. It stores both user names, signs in anonymously and opens
 * HChatActivity from the main screen. It then sends two messages and reads the list adapter's
 * items back. send and messages take an ITrainingActivity and are passed an HChatActivity, so the
 * chat screen is a subtype of the training screen. The final check shows a plain training screen
 * does not list the public messages.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PublicChatTest extends AppTest {

    static void send(ITrainingActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.training_message)).setText(message);
        chat.findViewById(R.id.training_btn_send).performClick();
        // The send button rests a little after each message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Items are kept as Objects and compared by equals with the expected strings, in adapter
     * order.
     */
    static List<Object> messages(ITrainingActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.training_list)).getAdapter();
        List<Object> messages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            messages.add(adapter.getItem(i));
        return messages;
    }

    @Test
    public void publicChatShowsItsOwnMessagesInOrder() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).edit()
                .putString("France_Username", "Marie").putString("Arab_Username", "ماري").apply();
        // The chat is opened only after an anonymous sign-in and with both names already stored.
        FirebaseAuth.getInstance().signInAnonymously();
        click(main, R.string.main_chat);
        HChatActivity chat = next(main);

        send(chat, "Bonjour à tous");
        send(chat, "Comment allez-vous ?");
        List<Object> shown = messages(chat);
        // The first item is the join notice, followed by the messages in the order they were sent.
        assertEquals(List.of(main.getString(R.string.change_chat_join_france), "Bonjour à tous", "Comment allez-vous ?"), shown);

        ITrainingActivity training = start(ITrainingActivity.class);
        assertFalse(messages(training).contains("Bonjour à tous"));
    }
}
