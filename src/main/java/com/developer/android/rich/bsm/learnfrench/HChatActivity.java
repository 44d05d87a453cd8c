package com.developer.android.rich.bsm.learnfrench;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The public chat: ITrainingActivity's chat in the one room that every user shares.
 */
public class HChatActivity extends ITrainingActivity {

    public static final String FIRE_PUBLIC_ROOM = "Public Room";

    /**
     * room_number is ignored, so every user reads and writes under the same "All Chats"/"Public
     * Room" node.
     */
    @Override
    protected DatabaseReference chatRoom(int room_number) {
        return FirebaseDatabase.getInstance().getReference().child(BMainActivity.FIRE_BASE).child("All Chats").child(FIRE_PUBLIC_ROOM);
    }
}
