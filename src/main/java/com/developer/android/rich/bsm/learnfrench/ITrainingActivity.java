/*
 * Runs a shared training chat room stored in the Firebase Realtime Database, and limits how many
 * messages the device may send with a count that ads or a free top-up can refill. onCreate picks
 * and stores one of three room numbers and sets up the views. It also attaches a child listener
 * whose callbacks pass each message node through loadChat into four parallel lists shown by
 * MyAdapter, then re-read the Blacklist node so blockUser can close the screen for a listed
 * device. trainingSendMessage writes through sendMessage and spends one unit of the count kept
 * under "MessagesCount", and updateMessagesCount stores that count and refreshes its labels.
 * Interstitial and rewarded ads load once MobileAds has initialized, pick personalized or
 * non-personalized requests from a stored consent value, and load again when dismissed.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class ITrainingActivity extends AppCompatActivity {

    /**
     * Log tag passed to every Log call in this activity.
     */
    private static final String TRAINING_ACTIVITY_TAG = "TRAINING_ACTIVITY_TAG";
    /**
     * Helper built in onCreate that supplies the connectivity check and the short and long user
     * messages used throughout the screen.
     */
    private ZipBaseClass base;
    /**
     * Both stay "Default" unless a Google account or a stored mail replaces them in onCreate;
     * sendMessage joins them into the "gog" field of each message.
     */
    private String googleName = "Default", googleMail = "Default";
    private ListView list;
    private EditText edit_message;
    private TextView txt_answer, txt_count, txt_messages;
    /**
     * reference is the room node chosen in onCreate and used for reading, writing and wiping
     * messages; blackReference is the top-level "Blacklist" node, read again after each message
     * event.
     */
    private DatabaseReference reference, blackReference;
    /**
     * Held so onDestroy can detach the same listener that onCreate attached.
     */
    private ChildEventListener chatListener;
    /**
     * Read from preferences in onCreate. While it still equals DATABASE_USERNAME_FRANCE_VALUE, the
     * join and leave notices in onStart and onStop are skipped. MyAdapter compares each row's name
     * with it to decide which side the row sits on.
     */
    private String france_username;
    private LinearLayout linear_answer, linear_information, linear_chat, linear_block;
    private FrameLayout btn_send;
    /**
     * Path segments for the room node; chatRoom appends the room number and a closing parenthesis
     * to FIRE_TRAINING_ROOM.
     */
    public static final String FIRE_TRAINING_GROUP = "Training Rooms";
    public static final String FIRE_TRAINING_ROOM = "Training Room (";
    /**
     * x_information works as a flag for the information panel: 0 means this code last hid it and
     * any other value means it was shown. x_messages caches the "MessagesCount" preference and is
     * read again before most decisions.
     */
    private int x_information = 0, x_messages = 0;
    /**
     * Index i in array_names, array_answers, array_messages and array_ids describes one chat row,
     * so loadChat appends and clears the four lists together. array_block holds device ids blocked
     * during this session only and is never stored.
     */
    private final ArrayList<String> array_names = new ArrayList<>(),
            array_answers = new ArrayList<>(),
            array_messages = new ArrayList<>(),
            array_block = new ArrayList<>();
    /**
     * message_dialog opens when the count reaches zero, and its button runs the refill flow;
     * wait_dialog covers the lookup of the report mail address.
     */
    private Dialog message_dialog, wait_dialog;
    /**
     * Filled from the "idd" child of each Blacklist entry and compared with userID in blockUser.
     */
    private ArrayList<String> blackList;
    /**
     * Replaced with the device ANDROID_ID in onCreate; written as "idd" on each sent message and
     * matched against the blacklist and against row ids.
     */
    private String userID = "default";
    private final ArrayList<String> array_ids = new ArrayList<>();
    /**
     * Flags in the "LearnFranceFirst" preferences file that default to true and are set false
     * after first use, so the join notice, leave notice and first-visit advice each appear only
     * while their flag is still true.
     */
    public static final String DATABASE_CHAT_FRANCE_START = "FRANCE_CHAT_START";
    public static final String DATABASE_CHAT_FRANCE_STOP = "FRANCE_CHAT_STOP";
    public static final String DATABASE_CHAT_INVITATION = "CHAT_INVITATION";
    /**
     * Preference key for the chat username, and the default value that marks that no username has
     * been chosen.
     */
    public static final String DATABASE_USERNAME_FRANCE = "France_Username";
    public static final String DATABASE_USERNAME_FRANCE_VALUE = "Unknown User:";
    private InputMethodManager imm;
    private Handler handler;
    /**
     * Restores the send button's look and enables it again; trainingSendMessage posts it 2200 ms
     * after each tap and onStop removes it.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            btn_send.setBackgroundResource(R.drawable.design_button_one);
            btn_send.setEnabled(true);
        }
    };
    /**
     * Set false once the user confirms leaving, so dismissing the exit interstitial does not start
     * loading another one.
     */
    private boolean adState = true;
    /**
     * Both are null until a load succeeds and go back to null once shown or after a failed load;
     * the refill flow tests them for null to choose what to offer.
     */
    private InterstitialAd MyInterstitialAd;
    private RewardedAd MyRewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_training_activity);
        // The value 100 acts as a "not chosen yet" marker, since nextInt(3) only gives 0, 1 or 2.
        // The chosen number is saved so the device stays in the same room on later launches.
        SharedPreferences preferences = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
        int find_chat = preferences.getInt("Chat_Randoms_New", 100);
        if (find_chat == 100) {
            int number = new Random().nextInt(3);
            SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();
            editor.putInt("Chat_Randoms_New", number);
            editor.apply();
        }
        // Read again after apply, which updates the in-memory preference values at once, so this
        // returns the number just stored. For example, a stored 1 leads chatRoom to "Training Room
        // (1)".
        int room_number = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("Chat_Randoms_New", 100);
        // The ANDROID_ID labels this device's messages and is what the blacklist and the
        // long-press check compare against.
        userID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // getLastSignedInAccount returns null when no Google account is signed in, which keeps the
        // "Default" values.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            googleName = account.getDisplayName();
            googleMail = account.getEmail();
        }
        String finding_mail = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getString("user_mail", "default@gmail.com");
        if (!finding_mail.equals("default@gmail.com")) {
            googleMail = finding_mail;
        }
        base = new ZipBaseClass(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.training_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar ran just above with the toolbar, so the action bar exists here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        list = findViewById(R.id.training_list);
        edit_message = findViewById(R.id.training_message);
        txt_answer = findViewById(R.id.training_answer);
        linear_answer = findViewById(R.id.training_layout_answer);
        linear_information = findViewById(R.id.training_linear_information);
        linear_chat = findViewById(R.id.training_layout_chat);
        linear_block = findViewById(R.id.training_layout_block);
        txt_count = findViewById(R.id.training_your_message_count);
        txt_messages = findViewById(R.id.training_your_messages);
        btn_send = findViewById(R.id.training_btn_send);
        wait_dialog = new Dialog(this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);
        // First-visit advice: the flag is cleared before the dialog shows, so the notice is not
        // repeated even if the user leaves without pressing the button.
        SharedPreferences sharedPreferences = getSharedPreferences("LearnFranceFirst", Context.MODE_PRIVATE);
        boolean data_chat = sharedPreferences.getBoolean(DATABASE_CHAT_INVITATION, true);
        if (data_chat) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(DATABASE_CHAT_INVITATION, false);
            editor.apply();
            Dialog notice_dialog = new Dialog(this);
            notice_dialog.setContentView(R.layout.private_dialog_notice);
            notice_dialog.setCanceledOnTouchOutside(false);
            TextView notice_title = notice_dialog.findViewById(R.id.dialog_notice_title);
            TextView notice_message = notice_dialog.findViewById(R.id.dialog_notice_message);
            Button notice_button = notice_dialog.findViewById(R.id.dialog_notice_button);
            notice_title.setText(getString(R.string.base_notice));
            notice_message.setText(getString(R.string.chat_advice_message));
            notice_button.setText(getString(R.string.base_done));
            notice_button.setOnClickListener(v -> notice_dialog.cancel());
            notice_dialog.show();
        }
        france_username = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getString(DATABASE_USERNAME_FRANCE, DATABASE_USERNAME_FRANCE_VALUE);
        // A device with no stored count starts with 50 messages. With a nonzero count the input is
        // enabled and the information panel hidden; with zero the input is disabled and the panel
        // shown, so the user sees how to refill.
        x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
            // The panel is hidden only when visible, and x_information is reset, so the menu
            // toggle stays in step with what is on screen.
            if (linear_information.getVisibility() == View.VISIBLE) {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
            edit_message.setHint(getString(R.string.change_chat_hint_france));
            edit_message.setEnabled(true);
        } else {
            if (linear_information.getVisibility() == View.GONE) {
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            }
            edit_message.setHint(getString(R.string.chat_no_messages_button));
            txt_messages.setText(getString(R.string.chat_no_messages_description));
            txt_count.setVisibility(View.GONE);
            edit_message.setEnabled(false);
        }
        // Ads are requested only after the SDK reports initialization. Consent values 0 and 1 load
        // personalized ads and 2 and 3 load non-personalized ones. Any other stored value loads
        // neither ad, so both fields stay null and the refill flow falls back to the free top-up.
        MobileAds.initialize(this, initializationStatus -> {
            int adMobEUConsentState = getAdMobEUConsentState();
            switch (adMobEUConsentState) {
                case 0:
                case 1:
                    createPersonalizedInterstitialAd();
                    createPersonalizedRewardAd();
                    break;
                case 2:
                case 3:
                    createNonPersonalizedInterstitialAd();
                    createNonPersonalizedRewardAd();
                    break;
            }
        });
        handler = new Handler();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        message_dialog = new Dialog(this);
        message_dialog.setContentView(R.layout.private_dialog_notice);
        message_dialog.setCanceledOnTouchOutside(false);
        Button message_button = message_dialog.findViewById(R.id.dialog_notice_button);
        // Same three-step refill as trainingSeeAd and the ads menu item. A loaded rewarded ad
        // gives +50. Otherwise a loaded interstitial gives +15 when fewer than 8 messages are
        // left. With neither ad, a free +10 is given when fewer than 8 are left. With 8 or more
        // and no rewarded ad, the interstitial step shows a message and the free step does
        // nothing.
        message_button.setOnClickListener(v -> {
            message_dialog.cancel();
            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    Dialog dialog_base = new Dialog(this);
                    dialog_base.setContentView(R.layout.private_dialog_base);
                    dialog_base.setCanceledOnTouchOutside(false);
                    TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                    TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                    Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                    Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_reward_title));
                    message.setText(getString(R.string.chat_reward_ad_description));
                    dialog_base.show();
                    ok.setOnClickListener(v2 -> {
                        dialog_base.cancel();
                        // Credit is added only inside the reward callback, using the count read at
                        // that moment, so a user at 0 who finishes the ad goes to 50.
                        MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                            Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");
                            int countMessages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                            updateMessagesCount(countMessages + 50);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(getString(R.string.change_chat_hint_france));
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });
                    cancel.setOnClickListener(v2 -> dialog_base.cancel());
                } else if (MyInterstitialAd != null) {
                    // The x_messages read here is the value the OK listener adds to later; for
                    // example 3 becomes 18 after the interstitial.
                    x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (x_messages < 8) {
                        Dialog dialog_base = new Dialog(this);
                        dialog_base.setContentView(R.layout.private_dialog_base);
                        dialog_base.setCanceledOnTouchOutside(false);
                        TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                        TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                        Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                        Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                        title.setText(getString(R.string.chat_no_reward));
                        message.setText(getString(R.string.chat_ad_description));
                        dialog_base.show();
                        ok.setOnClickListener(v2 -> {
                            dialog_base.cancel();
                            MyInterstitialAd.show(ITrainingActivity.this);
                            // The 15 messages are added straight after the show call, without
                            // waiting for the ad to be dismissed.
                            updateMessagesCount(x_messages + 15);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(getString(R.string.change_chat_hint_france));
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });
                        cancel.setOnClickListener(v2 -> dialog_base.cancel());
                    } else {
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else {
                    x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (x_messages < 8) {
                        // Free top-up when no ad is loaded: for example 0 becomes 10, and the
                        // input is enabled again.
                        int countMessages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                        updateMessagesCount(countMessages + 10);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(getString(R.string.change_chat_hint_france));
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        });
        // blackList starts empty and is filled only after a message event, so blockUser cannot
        // block before the first Blacklist read finishes.
        blackList = new ArrayList<>();
        blackReference = FirebaseDatabase.getInstance().getReference().child("Blacklist");
        reference = chatRoom(room_number);
        // A ChildEventListener first reports each message already in the room and then each new
        // one, so the list fills with history and keeps updating.
        chatListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildKey) {
                loadChat(snapshot);
                // The blacklist is read again after each message event. It is cleared only when
                // the node exists, so a missing node keeps the previous ids, and blockUser runs in
                // both cases.
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot s : dataSnapshot.getChildren()) {
                                // Each blacklist entry needs an "idd" child with a value, since
                                // getValue().toString() is called on it directly.
                                String find_id = s.child("idd").getValue().toString();
                                blackList.add(find_id);
                            }
                        }
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {
                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildKey) {
                // A changed message node takes the same loadChat path as an added one, so its
                // fields are appended to the lists.
                loadChat(snapshot);
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot s : dataSnapshot.getChildren()) {
                                String find_id = s.child("idd").getValue().toString();
                                blackList.add(find_id);
                            }
                        }
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {
                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
            }
        });
        // The adapter keeps these same list objects, so calling notifyDataSetChanged after
        // changing them is enough to redraw.
        MyAdapter adapter = new MyAdapter(array_names, array_answers, array_messages);
        list.setAdapter(adapter);
        // Jumps to the last row, which is where new messages land.
        list.setSelection(array_names.size());
        // Tapping a row stages a reply: "name message" goes into the answer bar, and
        // trainingSendMessage sends it as the "ans" field of the next message. This works only
        // while the input is enabled, so a user with no messages left cannot stage replies.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (edit_message.isEnabled()) {
                String answer = array_names.get(position) + " " + array_messages.get(position);
                txt_answer.setText(answer);
                linear_answer.setVisibility(View.VISIBLE);
                list.setSelection(array_names.size());
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // The long-press menu opens only on rows from other devices; array_ids shares its
            // index with the list position.
            if (!userID.equals(array_ids.get(position))) {
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.block_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(item -> {
                    int idd = item.getItemId();
                    if (idd == R.id.menu_block_block) {
                        if (base.isConnected()) {
                            Dialog dialog_base = new Dialog(this);
                            dialog_base.setContentView(R.layout.private_dialog_base);
                            dialog_base.setCanceledOnTouchOutside(false);
                            TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                            TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                            Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                            Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                            message.setText(getString(R.string.chat_dialog_block));
                            dialog_base.show();
                            ok.setOnClickListener(v -> {
                                if (dialog_base.isShowing()) {
                                    dialog_base.cancel();
                                }
                                // Blocking is local to this activity: it filters only rows loaded
                                // after this point, leaves rows already shown in place, and ends
                                // when the activity ends.
                                array_block.add(array_ids.get(position));
                                base.longMessage(getString(R.string.chat_block_done));
                            });
                            cancel.setOnClickListener(v -> {
                                if (dialog_base.isShowing()) {
                                    dialog_base.cancel();
                                }
                            });
                        } else {
                            base.shortMessage(getString(R.string.base_net));
                        }
                        return true;
                    } else if (idd == R.id.menu_block_report) {
                        if (base.isConnected()) {
                            Dialog dialog_base = new Dialog(this);
                            dialog_base.setContentView(R.layout.private_dialog_base);
                            dialog_base.setCanceledOnTouchOutside(false);
                            TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                            TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                            Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                            Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                            message.setText(getString(R.string.dialog_block));
                            title.setText(getString(R.string.chat_report_title));
                            dialog_base.show();
                            ok.setOnClickListener(v -> {
                                if (dialog_base.isShowing()) {
                                    dialog_base.cancel();
                                }
                                wait_dialog.show();
                                // The recipient address is read once from the database. Every
                                // outcome closes wait_dialog, and when the node is missing a short
                                // message is shown instead of the mail chooser.
                                FirebaseDatabase.getInstance().getReference().child("Applications Links").child("Developer Mail").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            String findMail = dataSnapshot.getValue().toString();
                                            String title = getString(R.string.chat_block_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);
                                            String name = array_names.get(position);
                                            String find_id = array_ids.get(position);
                                            // The report line joins the row's name, device id and
                                            // room number; a row named Guest with id a1 in room 2
                                            // gives "Guest = a1 = 2".
                                            String key = String.valueOf(room_number);
                                            String report = name + " = " + find_id + " = " + key;
                                            String details = getString(R.string.chat_block_1) + "\n"
                                                    + getString(R.string.chat_block_2) + "\n"
                                                    + getString(R.string.chat_block_3) + "\n"
                                                    + getString(R.string.chat_block_4) + "\n"
                                                    + getString(R.string.chat_block_5) + "\n\n"
                                                    + getString(R.string.base_divider) + "\n"
                                                    + getString(R.string.chat_block_6) + "\n"
                                                    + getString(R.string.chat_block_7) + "\n"
                                                    + report + "\n"
                                                    + getString(R.string.chat_block_8) + "\n\n"
                                                    + getString(R.string.chat_block_9) + "\n"
                                                    + getString(R.string.base_divider) + "\n"
                                                    + getString(R.string.app_name) + "\n"
                                                    + getString(R.string.base_divider);
                                            // ACTION_SENDTO with a "mailto:" URI limits the
                                            // chooser to mail apps, and the extras fill in the
                                            // recipient, subject and body.
                                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                                            intent.setData(Uri.parse("mailto:"));
                                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{findMail});
                                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                                            intent.putExtra(Intent.EXTRA_TEXT, details);
                                            if (wait_dialog.isShowing()) {
                                                wait_dialog.cancel();
                                            }
                                            startActivity(Intent.createChooser(intent, getString(R.string.main_choose_mail)));
                                        } else {
                                            if (wait_dialog.isShowing()) {
                                                wait_dialog.cancel();
                                            }
                                            base.shortMessage(getString(R.string.base_data));
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull @NotNull DatabaseError error) {
                                        if (wait_dialog.isShowing()) {
                                            wait_dialog.cancel();
                                        }
                                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                                    }
                                });
                            });
                            cancel.setOnClickListener(v -> {
                                if (dialog_base.isShowing()) {
                                    dialog_base.cancel();
                                }
                            });
                        } else {
                            base.shortMessage(getString(R.string.base_net));
                        }
                        return true;
                    } else {
                        return false;
                    }
                });
                popupMenu.show();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onBackPressed() {
        Dialog dialog_base = new Dialog(this);
        dialog_base.setContentView(R.layout.private_dialog_base);
        dialog_base.setCanceledOnTouchOutside(false);
        TextView message = dialog_base.findViewById(R.id.dialog_base_message);
        Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
        Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
        message.setText(getString(R.string.chat_exit_training));
        dialog_base.show();
        ok.setOnClickListener(v -> {
            dialog_base.cancel();
            // Cleared before showing the ad so its dismissal callback skips loading a replacement.
            adState = false;
            if (MyInterstitialAd != null) {
                MyInterstitialAd.show(ITrainingActivity.this);
            } else {
                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
            }
            finish();
        });
        cancel.setOnClickListener(view -> dialog_base.cancel());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!france_username.equals(DATABASE_USERNAME_FRANCE_VALUE)) {
            SharedPreferences sharedPreferences = getSharedPreferences("LearnFranceFirst", Context.MODE_PRIVATE);
            boolean data = sharedPreferences.getBoolean(DATABASE_CHAT_FRANCE_START, true);
            if (data) {
                String answer = " ";
                sendMessage(answer, getString(R.string.change_chat_join_france));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(DATABASE_CHAT_FRANCE_START, false);
                editor.apply();
            }
        }
        blockUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!france_username.equals(DATABASE_USERNAME_FRANCE_VALUE)) {
            SharedPreferences sharedPreferences = getSharedPreferences("LearnFranceFirst", Context.MODE_PRIVATE);
            boolean data = sharedPreferences.getBoolean(DATABASE_CHAT_FRANCE_STOP, true);
            if (data) {
                String answer = " ";
                sendMessage(answer, getString(R.string.change_chat_left_france));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(DATABASE_CHAT_FRANCE_STOP, false);
                editor.apply();
            }
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // Detaches the chat listener so callbacks stop reaching this finished activity.
        super.onDestroy();
        reference.removeEventListener(chatListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.menu_chat_information) {
            if (x_information == 0) {
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            } else {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
        } else if (id == R.id.menu_chat_ads) {
            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    Dialog dialog_base = new Dialog(this);
                    dialog_base.setContentView(R.layout.private_dialog_base);
                    dialog_base.setCanceledOnTouchOutside(false);
                    TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                    TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                    Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                    Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_reward_title));
                    message.setText(getString(R.string.chat_reward_ad_description));
                    dialog_base.show();
                    ok.setOnClickListener(v -> {
                        dialog_base.cancel();
                        MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                            Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");
                            int countMessages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                            updateMessagesCount(countMessages + 50);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(getString(R.string.change_chat_hint_france));
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });
                    cancel.setOnClickListener(v -> dialog_base.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (x_messages < 8) {
                        Dialog dialog_base = new Dialog(this);
                        dialog_base.setContentView(R.layout.private_dialog_base);
                        dialog_base.setCanceledOnTouchOutside(false);
                        TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                        TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                        Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                        Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                        title.setText(getString(R.string.chat_no_reward));
                        message.setText(getString(R.string.chat_ad_description));
                        dialog_base.show();
                        ok.setOnClickListener(v -> {
                            dialog_base.cancel();
                            MyInterstitialAd.show(ITrainingActivity.this);
                            updateMessagesCount(x_messages + 15);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(getString(R.string.change_chat_hint_france));
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });
                        cancel.setOnClickListener(v -> dialog_base.cancel());
                    } else {
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else {
                    x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (x_messages < 8) {
                        int countMessages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                        updateMessagesCount(countMessages + 10);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(getString(R.string.change_chat_hint_france));
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Reads the stored consent choice; a missing value gives 0, which selects personalized ads.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences sharedPreferences = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("EU Consent", 0);
    }

    /**
     * Extras bundle with "npa" set to "1", which asks AdMob for non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Non Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(adRequest);
    }

    private void loadInterstitialAd(AdRequest adRequest) {
        // Loads with the unit id from resources. The loaded ad is stored in MyInterstitialAd and
        // given callbacks that clear the field once shown and load a new ad after dismissal while
        // adState is true.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull @NotNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(TRAINING_ACTIVITY_TAG, "Interstitial ad is loaded");
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                        if (adState) {
                            int adMobEUConsentState = getAdMobEUConsentState();
                            switch (adMobEUConsentState) {
                                case 0:
                                case 1:
                                    createPersonalizedInterstitialAd();
                                    break;
                                case 2:
                                case 3:
                                    createNonPersonalizedInterstitialAd();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the field on show makes the null checks in the refill flow and
                        // onBackPressed skip an ad already used.
                        MyInterstitialAd = null;
                        Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(TRAINING_ACTIVITY_TAG, loadAdError.getMessage());
                // A failed load leaves the field null, so the refill flow moves to the next
                // option.
                MyInterstitialAd = null;
            }
        });
    }

    private void createPersonalizedRewardAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadRewardAd(adRequest);
    }

    private void createNonPersonalizedRewardAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Non Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadRewardAd(adRequest);
    }

    private void loadRewardAd(AdRequest adRequest) {
        // Same pattern for the rewarded ad: it is stored on load, cleared once shown or after a
        // failed load, and replaced after each dismissal.
        RewardedAd.load(this, getString(R.string.admob_reward), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                Log.d(TRAINING_ACTIVITY_TAG, "Reward ad failed load");
                Log.d(TRAINING_ACTIVITY_TAG, loadAdError.getMessage());
                MyRewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull @NotNull RewardedAd rewardedAd) {
                MyRewardedAd = rewardedAd;
                Log.d(TRAINING_ACTIVITY_TAG, "Reward ad is loaded");
                MyRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad was shown.");
                        MyRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad failed to show.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad was dismissed.");
                        // Unlike the interstitial, the rewarded ad loads again after every
                        // dismissal, without checking adState.
                        int adMobEUConsentState = getAdMobEUConsentState();
                        switch (adMobEUConsentState) {
                            case 0:
                            case 1:
                                createPersonalizedRewardAd();
                                break;
                            case 2:
                            case 3:
                                createNonPersonalizedRewardAd();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * List adapter for the chat rows. It reads the activity's own parallel lists, passed in by
     * onCreate, so changes made by loadChat appear after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        final ArrayList<String> array_names;
        final ArrayList<String> array_answers;
        final ArrayList<String> array_messages;

        MyAdapter(ArrayList<String> array_names,
                  ArrayList<String> array_answers,
                  ArrayList<String> array_messages) {
            this.array_names = array_names;
            this.array_answers = array_answers;
            this.array_messages = array_messages;
        }

        @Override
        public int getCount() {
            // The row count comes from array_messages alone, which relies on loadChat keeping all
            // four lists the same length.
            return array_messages.size();
        }

        @Override
        public Object getItem(int position) {
            return array_messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on each call, and the recycled view passed in is not reused.
            view = getLayoutInflater().inflate(R.layout.private_design_chat, null);
            LinearLayout design_linear = view.findViewById(R.id.design_chat_linear);
            LinearLayout design_container = view.findViewById(R.id.design_chat_container);
            TextView design_name = view.findViewById(R.id.design_chat_name);
            TextView design_answer = view.findViewById(R.id.design_chat_answer);
            TextView design_divider = view.findViewById(R.id.design_chat_divider);
            TextView design_message = view.findViewById(R.id.design_chat_message);
            design_name.setText(array_names.get(position));
            design_message.setText(array_messages.get(position));
            // A single space is the "no reply" marker written by the join, leave and plain sends,
            // so those rows hide the answer line.
            if (!array_answers.get(position).equals(" ")) {
                design_answer.setText(array_answers.get(position));
                design_answer.setVisibility(View.VISIBLE);
            } else {
                design_answer.setVisibility(View.GONE);
            }
            // Rows whose name equals this device's username sit at the end side in the darker
            // color; others sit at the start. The match is by name only, so another user with the
            // same name is also drawn on the end side.
            String member_france = france_username;
            String member_name = array_names.get(position);
            if (!member_name.equals(member_france)) {
                design_linear.setGravity(Gravity.START);
                design_name.setTextColor(getResources().getColor(R.color.BaseColorDark));
                design_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark));
                design_container.setBackgroundResource(R.drawable.design_input_row_one);
            } else {
                design_linear.setGravity(Gravity.END);
                design_name.setTextColor(getResources().getColor(R.color.BaseColorDark3));
                design_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark3));
                design_container.setBackgroundResource(R.drawable.design_input_row_two);
            }
            return view;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's content view; nothing
     * happens if that view is not found.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The one place that writes "MessagesCount". It stores the number, reads it back into
     * x_messages, and shows or hides the count label. It does not change whether the input is
     * enabled, which stays with its callers.
     */
    private void updateMessagesCount(int number) {
        SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();
        editor.putInt("MessagesCount", number);
        editor.apply();
        x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
        } else {
            txt_count.setVisibility(View.GONE);
            txt_messages.setText(getString(R.string.chat_no_messages_description));
        }
    }

    /**
     * Acts only when this device's id is in blackList. It hides the chat, shows the blocked panel
     * and closes the keyboard, then stores a blocked flag and resets both stored usernames to
     * fixed default values. Finally it shows a toast and finishes the activity.
     */
    private void blockUser() {
        if (blackList.contains(userID)) {
            linear_chat.setVisibility(View.GONE);
            linear_block.setVisibility(View.VISIBLE);
            hideKeyboard(ITrainingActivity.this);
            SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();
            editor.putBoolean("Chat BLOCKED", true);
            editor.putString(DATABASE_USERNAME_FRANCE, DATABASE_USERNAME_FRANCE_VALUE);
            editor.putString("Arab_Username",
                    "\u0645\u0633\u062a\u062e\u062f\u0645 \u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641:");
            editor.apply();
            Toast.makeText(ITrainingActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Receives one message node per listener call and reads its children in groups of five,
     * skipping the "gog" value. The node must therefore hold exactly five children, or
     * iterator.next() throws. Rows from ids in array_block are left out, but the list is still
     * refreshed and scrolled.
     */
    private void loadChat(DataSnapshot dataSnapshot) {
        // A message node holds five children in key order: ans, gog, idd, msg, use
        Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
        while (iterator.hasNext()) {
            String answer = (String) iterator.next().getValue();
            iterator.next();
            String id = (String) iterator.next().getValue();
            String message = (String) iterator.next().getValue();
            String name = (String) iterator.next().getValue();
            if (!array_block.contains(id)) {
                array_messages.add(message);
                array_answers.add(answer);
                array_names.add(name);
                array_ids.add(id);
            }
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            list.setSelection(array_names.size());
        }
        // Once 150 rows are kept, blocked ones not counted, the local lists are cleared and the
        // whole room node is deleted from the server, which empties the room for every device
        // reading it.
        if (array_names.size() >= 150) {
            array_names.clear();
            array_answers.clear();
            array_messages.clear();
            array_ids.clear();
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    dataSnapshot.getRef().removeValue();
                }

                @Override
                public void onCancelled(@NonNull @NotNull DatabaseError error) {
                    Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    /**
     * The room whose messages this screen shows and sends: a training room by its number.
     */
    protected DatabaseReference chatRoom(int room_number) {
        return FirebaseDatabase.getInstance().getReference().child("Learn France Language").child("All Chats").child(FIRE_TRAINING_GROUP).child(FIRE_TRAINING_ROOM + room_number + ")");
    }

    /**
     * Writes one message under a new child of the room. The five keys written here sort as ans,
     * gog, idd, msg, use, the order loadChat reads them in.
     */
    private void sendMessage(String answer, String message) {
        HashMap<String, Object> map = new HashMap<>();
        // push().getKey() creates a unique, time-ordered key on the device without writing
        // anything, so messages list in the order they were sent.
        String key = reference.push().getKey();
        reference.updateChildren(map);
        DatabaseReference message_root = reference.child(key);
        HashMap<String, Object> message_map = new HashMap<>();
        message_map.put("use", france_username);
        message_map.put("ans", answer);
        message_map.put("msg", message);
        message_map.put("idd", userID);
        message_map.put("gog", googleMail + "\n" + googleName);
        // All five fields go in one updateChildren call, so listeners receive the new node with
        // every child loadChat expects.
        message_root.updateChildren(message_map);
    }

    public void trainingSendMessage(View view) {
        // Click handler for the send button. It works only online and with a positive count, sends
        // the staged reply with the text, and spends one message. Text containing any listed
        // character first needs confirmation in a dialog.
        if (base.isConnected()) {
            x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
            if (x_messages > 0) {
                String answer;
                // The staged reply is included only while the answer bar is visible; otherwise the
                // single-space marker is sent.
                if (linear_answer.getVisibility() == View.VISIBLE) {
                    answer = txt_answer.getText().toString();
                } else {
                    answer = " ";
                }
                String message = edit_message.getText().toString();
                // Text that is empty or only whitespace is refused with a message.
                if (!message.trim().isEmpty()) {
                    // Messages containing Arabic letters or diacritics need confirmation before sending
                    if (!(message.contains("\u0630") || message.contains("\u0636") || message.contains("\u0635") ||
                            message.contains("\u062b") || message.contains("\u0642") || message.contains("\u0641") ||
                            message.contains("\u063a") || message.contains("\u0639") || message.contains("\u0647") ||
                            message.contains("\u062e") || message.contains("\u062d") || message.contains("\u062c") ||
                            message.contains("\u062f") || message.contains("\u0634") || message.contains("\u0633") ||
                            message.contains("\u064a") || message.contains("\u0628") || message.contains("\u0644") ||
                            message.contains("\u0627") || message.contains("\u062a") || message.contains("\u0646") ||
                            message.contains("\u0645") || message.contains("\u0643") || message.contains("\u0637") ||
                            message.contains("\u0626") || message.contains("\u0621") || message.contains("\u0624") ||
                            message.contains("\u0631") || message.contains("\u0649") || message.contains("\u0629") ||
                            message.contains("\u0648") || message.contains("\u0632") || message.contains("\u0638") ||
                            message.contains("\u0625") || message.contains("\u0622") || message.contains("\u0623") ||
                            message.contains("\u064e") || message.contains("\u0650") || message.contains("\u064d") ||
                            message.contains("\u064b") || message.contains("\u064f") || message.contains("\u064c") ||
                            message.contains("\u0652"))) {
                        sendMessage(answer, message);
                        linear_answer.setVisibility(View.GONE);
                        edit_message.requestFocus();
                        edit_message.setText("");
                        // updateMessagesCount reads the new count back into x_messages, so the
                        // checks below see the value after spending. For example 4 becomes 3 and
                        // shows the information panel; 1 becomes 0, posts the end notice, disables
                        // the input and opens message_dialog.
                        updateMessagesCount(x_messages - 1);
                        if (x_messages <= 3) {
                            if (linear_information.getVisibility() == View.GONE) {
                                linear_information.setVisibility(View.VISIBLE);
                                x_information++;
                            }
                        }
                        if (x_messages == 0) {
                            // The end notice is sent as a second message carrying the same answer
                            // value.
                            sendMessage(answer, getString(R.string.chat_count_end_france));
                            if (linear_information.getVisibility() == View.GONE) {
                                linear_information.setVisibility(View.VISIBLE);
                                x_information++;
                            }
                            edit_message.setHint(getString(R.string.chat_no_messages_button));
                            edit_message.setEnabled(false);
                            message_dialog.show();
                        }
                    } else {
                        Dialog dialog_base = new Dialog(this);
                        dialog_base.setContentView(R.layout.private_dialog_base);
                        dialog_base.setCanceledOnTouchOutside(false);
                        TextView text = dialog_base.findViewById(R.id.dialog_base_message);
                        Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                        Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                        text.setText(getString(R.string.chat_no_arab) + "\n" + getString(R.string.chat_sent_any_way));
                        dialog_base.show();
                        // Confirming sends anyway and spends a message as above; x_messages is the
                        // field's value when OK is pressed.
                        ok.setOnClickListener(v -> {
                            sendMessage(answer, message);
                            linear_answer.setVisibility(View.GONE);
                            edit_message.requestFocus();
                            edit_message.setText("");
                            updateMessagesCount(x_messages - 1);
                            if (x_messages == 0) {
                                sendMessage(answer, getString(R.string.chat_count_end_france));
                                if (linear_information.getVisibility() == View.GONE) {
                                    linear_information.setVisibility(View.VISIBLE);
                                    x_information++;
                                }
                                edit_message.setHint(getString(R.string.chat_no_messages_button));
                                edit_message.setEnabled(false);
                                message_dialog.show();
                            }
                            dialog_base.cancel();
                        });
                        cancel.setOnClickListener(v -> dialog_base.cancel());
                    }
                } else {
                    base.longMessage(getString(R.string.chat_write_first));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }
        // The send button is greyed out and disabled for 2200 ms after every tap, including
        // offline, empty or refused sends, until the runnable enables it again.
        btn_send.setBackgroundResource(R.drawable.design_button_gray);
        btn_send.setEnabled(false);
        handler.postDelayed(runnable, 2200);
    }

    public void trainingCancelAnswer(View view) {
        // Discards the staged reply, so the next send uses the single-space marker.
        if (linear_answer.getVisibility() == View.VISIBLE) {
            linear_answer.setVisibility(View.GONE);
        }
    }

    public void trainingSeeAd(View view) {
        // Click handler that runs the refill flow directly, with the same steps and amounts as
        // message_dialog's button and the ads menu item.
        if (base.isConnected()) {
            if (MyRewardedAd != null) {
                Dialog dialog_base = new Dialog(this);
                dialog_base.setContentView(R.layout.private_dialog_base);
                dialog_base.setCanceledOnTouchOutside(false);
                TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                title.setText(getString(R.string.chat_reward_title));
                message.setText(getString(R.string.chat_reward_ad_description));
                dialog_base.show();
                ok.setOnClickListener(v -> {
                    dialog_base.cancel();
                    MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                        Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");
                        int countMessages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                        updateMessagesCount(countMessages + 50);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(getString(R.string.change_chat_hint_france));
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_continue));
                    });
                });
                cancel.setOnClickListener(v -> dialog_base.cancel());
            } else if (MyInterstitialAd != null) {
                x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                if (x_messages < 8) {
                    Dialog dialog_base = new Dialog(this);
                    dialog_base.setContentView(R.layout.private_dialog_base);
                    dialog_base.setCanceledOnTouchOutside(false);
                    TextView title = dialog_base.findViewById(R.id.dialog_base_title);
                    TextView message = dialog_base.findViewById(R.id.dialog_base_message);
                    Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
                    Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_no_reward));
                    message.setText(getString(R.string.chat_ad_description));
                    dialog_base.show();
                    ok.setOnClickListener(v -> {
                        dialog_base.cancel();
                        MyInterstitialAd.show(ITrainingActivity.this);
                        updateMessagesCount(x_messages + 15);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(getString(R.string.change_chat_hint_france));
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    });
                    cancel.setOnClickListener(v -> dialog_base.cancel());
                } else {
                    base.longMessage(getString(R.string.chat_have_messages_long));
                }
            } else {
                x_messages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                if (x_messages < 8) {
                    int countMessages = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("MessagesCount", 50);
                    updateMessagesCount(countMessages + 10);
                    if (linear_information.getVisibility() == View.VISIBLE) {
                        linear_information.setVisibility(View.GONE);
                        x_information = 0;
                    }
                    edit_message.setHint(getString(R.string.change_chat_hint_france));
                    edit_message.setEnabled(true);
                    imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    public void trainingReport(View view) {
        // General report from a layout button. It fetches the same mail address as the long-press
        // report, but the body has no row name, id or room line.
        if (base.isConnected()) {
            Dialog dialog_base = new Dialog(this);
            dialog_base.setContentView(R.layout.private_dialog_base);
            dialog_base.setCanceledOnTouchOutside(false);
            TextView message = dialog_base.findViewById(R.id.dialog_base_message);
            TextView title = dialog_base.findViewById(R.id.dialog_base_title);
            Button ok = dialog_base.findViewById(R.id.dialog_base_ok);
            Button cancel = dialog_base.findViewById(R.id.dialog_base_no);
            message.setText(getString(R.string.dialog_block));
            title.setText(getString(R.string.chat_report_title));
            dialog_base.show();
            ok.setOnClickListener(v -> {
                if (dialog_base.isShowing()) {
                    dialog_base.cancel();
                }
                wait_dialog.show();
                FirebaseDatabase.getInstance().getReference().child("Applications Links").child("Developer Mail").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String findMail = dataSnapshot.getValue().toString();
                            String title = getString(R.string.chat_block_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);
                            String details = getString(R.string.chat_block_1) + "\n"
                                    + getString(R.string.chat_block_2) + "\n"
                                    + getString(R.string.chat_block_3) + "\n"
                                    + getString(R.string.chat_block_4) + "\n"
                                    + getString(R.string.chat_block_5) + "\n\n"
                                    + getString(R.string.base_divider) + "\n"
                                    + getString(R.string.chat_block_6) + "\n"
                                    + getString(R.string.chat_block_7) + "\n"
                                    + getString(R.string.chat_block_8) + "\n\n"
                                    + getString(R.string.chat_block_9) + "\n"
                                    + getString(R.string.base_divider) + "\n"
                                    + getString(R.string.app_name) + "\n"
                                    + getString(R.string.base_divider);
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{findMail});
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                            intent.putExtra(Intent.EXTRA_TEXT, details);
                            if (wait_dialog.isShowing()) {
                                wait_dialog.cancel();
                            }
                            startActivity(Intent.createChooser(intent, getString(R.string.main_choose_mail)));
                        } else {
                            if (wait_dialog.isShowing()) {
                                wait_dialog.cancel();
                            }
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull @NotNull DatabaseError error) {
                        if (wait_dialog.isShowing()) {
                            wait_dialog.cancel();
                        }
                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            cancel.setOnClickListener(v -> {
                if (dialog_base.isShowing()) {
                    dialog_base.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Layout button that leads into the same exit confirmation as the back key.
     */
    public void trainingBack(View view) {
        onBackPressed();
    }
}
