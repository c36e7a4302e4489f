/*
 * Shows one chat conversation with a friend whose UserInfo arrives as JSON in the "friendUser"
 * intent extra. onCreate fills the toolbar and calls loadMessages, which fetches the history
 * through SdkManager. Only after that fetch succeeds does initRecyclerView attach ChatAdapter to
 * the shared messages list and register the live message listener, the typing watcher and
 * observer, the profile click and the send button. Live events then change messages in place and
 * refresh the adapter, putting a date separator entry before the first message of each new day.
 * unreadBadge mirrors the friend's badge string, and onDestroy clears the typing status and calls
 * stopListeningChat.
 */
package com.ralvitec.mobileapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvitec.mobileapp.adapter.ChatAdapter;
import com.welriria.android.HexagonMaskView;
import com.welriria.android.SdkManager;
import com.welriria.model.ChatMessage;
import com.welriria.model.UserInfo;
import com.welriria.network.SdkCallbacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Class to listen and display the messages sent by/to
 * the sender.
 */
public class ChatActivity extends AppCompatActivity  {

    private EditText messageInput;
    private ImageView sendButton;

    private TextView friendNameView;
    private HexagonMaskView friendImageView;

    private RelativeLayout progressView;

    private RecyclerView messageList;
    private LinearLayoutManager layoutManager;
    private ChatAdapter messageAdapter;

    /**
     * Assigned once, from the load callback, and handed to ChatAdapter, so the adds, sets and
     * removes made here change what the adapter shows after notifyDataSetChanged. It holds date
     * separators, whose sender and message id are "0", next to real messages.
     */
    private ArrayList<ChatMessage> messages;

    private TextView typingView;

    private View.OnLongClickListener longClickListener;

    /**
     * Parsed from the intent extra and passed to every SdkManager call. It is serialised again for
     * the profile screen, so badge changes made here travel with it.
     */
    UserInfo friend;
    /**
     * Local integer copy of friend's badge string. It goes up by one for each message sent and
     * drops to 0 when a removed message with status "Read" arrives. Each change is copied back
     * into friend.
     */
    private int unreadBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this stage's time for Firebase Performance start tracing, under this class's
        // full name, before super runs. onStart and onResume do the same for their stages.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.ChatActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_layout);
        Intent incomingIntent = getIntent();
        String friendData = incomingIntent.getStringExtra("friendUser");
        // The extra must be present and must give a friend with a profile, because the code below
        // dereferences both without checks.
        friend = new Gson().fromJson(friendData,UserInfo.class);
        // A missing badge counts as 0. Otherwise it must be a decimal integer string, e.g. "3"
        // gives 3, or parseInt throws.
        if(friend.getBadge()==null){
            unreadBadge = 0;
        }else{
            unreadBadge = Integer.parseInt(friend.getBadge());
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        messageInput = (EditText) findViewById(R.id.text_area_edittext);
        sendButton = (ImageView) findViewById(R.id.send_msg_btn);

        friendNameView = (TextView) findViewById(R.id.friendname_toolbar);
        friendImageView = (HexagonMaskView) findViewById(R.id.friend_img);
        messageList = (RecyclerView) findViewById(R.id.recycler_message_area);
        typingView = (TextView) findViewById(R.id.friendTyping);

        progressView = (RelativeLayout) findViewById(R.id.progressBar);

        friendImageView.setStrokeWidth(20f);
        friendImageView.setRadius((float) 50 * 2);

        // The profile name is shown unless it is null or "", in which case the display name is
        // used.
        String fname = (friend.getProfile().getName() == null || friend.getProfile().getName().equals("")) ? friend.getDisplayName(): friend.getProfile().getName();
        friendNameView.setText(fname);
        // With no photo URL the bundled placeholder is shown; otherwise the loader displays the
        // URL using the shared options from MainTabActivity.
        if (friend.getPhotoURL() == null || friend.getPhotoURL().equals("")) {
            friendImageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_profile_photo));
        } else {
            if(ImageLoader.getInstance().isInited()){
                ImageLoader.getInstance().displayImage(friend.getPhotoURL(), friendImageView, MainTabActivity.imageOptions);
            }else{
                ImageLoader.getInstance().displayImage(friend.getPhotoURL(), friendImageView, MainTabActivity.imageOptions);
            }
        }

        // The list and all listeners are set up only from the load callback's success path, so
        // until it succeeds the send button, typing status and live updates are not wired.
        loadMessages();
    }

    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom when the list is shorter
        // than the screen.
        layoutManager.setStackFromEnd(true);

        messageList.setLayoutManager(layoutManager);
        messageAdapter = new ChatAdapter(getApplicationContext(), ChatActivity.this, messages,friend,longClickListener);
        messageList.setAdapter(messageAdapter);

        // Runs after the adapter exists because every live event calls notifyDataSetChanged on it.
        listenForMessages();
        setupTextListeners();
        observeTyping();
        setupProfileClick();
        setupSendButton();
    }

    private void setupTextListeners(){
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text reports typing, and clearing the field reports not typing;
                // the reset after a send counts as clearing. This runs on every edit, so the SDK
                // gets one call per change.
                if(!s.toString().equals("")){
                    SdkManager.getInstance().setTypingStatus(friend,true);
                }else{
                    SdkManager.getInstance().setTypingStatus(friend,false);
                }
            }
        });

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the list is refreshed and jumps to its last entry, so the
                // newest message stays visible.
                if(hasFocus){
                    messageAdapter.notifyDataSetChanged();
                    messageList.scrollToPosition(messages.size()-1);
                }
            }
        });
    }

    private void observeTyping(){

        SdkManager.getInstance().listenTypingStatus(friend, new SdkCallbacks.FlagCallback() {
            @Override
            public void onFlag(boolean isTyping) {
                if(isTyping){
                    Log.d(MainTabActivity.logTag, "Friend-Typing");
                    // Uses the same name fallback as the toolbar.
                    String fname = (friend.getProfile().getName() == null || friend.getProfile().getName().equals("")) ? friend.getDisplayName(): friend.getProfile().getName();
                    typingView.setText(fname+ " "+"typing ...");
                }else{
                    Log.d(MainTabActivity.logTag, "Friend-not-Typing");
                    typingView.setText("");
                }
            }
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }
        });
    }

    private void setupSendButton(){
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, so no blank message is sent and the badge does not
                // change.
                if(!messageInput.getText().toString().equals("")){

                    // The badge goes up before sending, e.g. 2 becomes 3 and friend's badge
                    // becomes "3", so the friend passed to sendChatMessage already carries the new
                    // count.
                    unreadBadge++;
                    friend.setBadge(String.valueOf(unreadBadge));

                    SdkManager.getInstance().sendChatMessage(messageInput.getText().toString(),"noti_icon",friend);
                    // Clearing the field fires afterTextChanged, which sets the typing status back
                    // to false.
                    messageInput.setText("");
                }
            }
        });
    }

    private void setupProfileClick(){
        friendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFriendProfile();
            }
        });
    }


    /**
     * pos indexes messages, the same list the adapter was built on, so a date separator entry can
     * also be chosen.
     */
    public void onMessageClick(int pos){
        showMessageOptions(messages.get(pos));
    }


    private void deleteMessage(ChatMessage chatMessage){
        SdkManager.getInstance().deleteChatMessage(friend,chatMessage.getMessageId());
    }

    /**
     * Hides the list behind the progress view while the fetch runs. Both callbacks restore
     * visibility, but only success builds the adapter.
     */
    private void loadMessages(){
        messageList.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        SdkManager.getInstance().loadChatMessages(friend, new SdkCallbacks.ItemListCallback() {
            @Override
            public void onItemList(ArrayList<ChatMessage> items) {
                messages = items;
                initRecyclerView();
                progressView.setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                progressView.setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);

            }
        });
    }

    private void listenForMessages(){

        SdkManager.getInstance().listenChatMessages(friend, new SdkCallbacks.ItemCallback() {
            @Override
            public void onAdded(ChatMessage added) {

                // An entry with sender and message id "0" marks the start of a new day
                if(messages.size()>0){
                    // Compares against the last entry, which is either the last real message or a
                    // separator carrying the same date. So at most one separator comes before each
                    // new day.
                    if(isDifferentDay(added)){
                        ChatMessage timeDate = new ChatMessage();
                        timeDate.setSenderId("0");
                        timeDate.setMessageId("0");
                        timeDate.setCreateDate(added.getCreateDate());
                        messages.add(timeDate);
                    }
                }else if(messages.size()==0){
                    ChatMessage timeDate = new ChatMessage();
                    timeDate.setSenderId("0");
                    timeDate.setMessageId("0");
                    timeDate.setCreateDate(added.getCreateDate());
                    messages.add(timeDate);
                }

                messages.add(added);
                messageAdapter.notifyDataSetChanged();
                // Scrolls to the new last index so the incoming message is visible.
                messageList.scrollToPosition(messages.size()-1);

            }
            @Override
            public void onRemoved(ChatMessage removed) {
               // A "Read" status resets the unread count to 0, both locally and in friend.
               if(removed.getStatus().equals("Read")){
                   unreadBadge = 0;
                   friend.setBadge("0");
               }
                updateMessage(removed);
            }
            @Override
            public void onUpdated(ChatMessage updated) {
                removeMessage(updated);
            }
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Toast.makeText(getApplicationContext(),error,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Create dates are in seconds, so each is multiplied by 1000L before truncating to local
     * midnight; the long arithmetic keeps it from overflowing. The result is true only when the
     * new message falls on a later calendar day. For example, a last entry at 23:50 and a new one
     * at 00:10 the next day gives true, while the same day or an earlier day gives false.
     */
    private boolean isDifferentDay(ChatMessage latestMessage){
        Date m1CreateDate = new Date(messages.get(messages.size()-1).getCreateDate() * 1000L);
        Date m2CreateDate = new Date(latestMessage.getCreateDate() * 1000L);
        return (truncateToDay(m1CreateDate).before(truncateToDay(m2CreateDate)));
    }

    /**
     * Zeroes the hour, minute, second and millisecond in the default time zone, so two instants on
     * the same local day give equal Dates.
     */
    private Date truncateToDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Replaces the entry with the same message id, keeping its position, and ignores unknown ids.
     */
    private void updateMessage(ChatMessage message){
        int index = indexOfMessage(message);
        if(index>-1){
            messages.set(index, message);
            messageAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(messages.size()-1);
        }
    }

    /**
     * Drops the entry with the same message id; unknown ids leave the list as it is.
     */
    private void removeMessage(ChatMessage message){
        int index = indexOfMessage(message);
        if(index>-1){
            messages.remove(index);
            messageAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(messages.size()-1);
        }
    }

    /**
     * A linear scan by message id that returns the first match, or -1 if none matches. All
     * separators share the id "0".
     */
    private int indexOfMessage(ChatMessage message){
        for(int i=0;i<messages.size();i++){
            if(messages.get(i).getMessageId().equals(message.getMessageId())){
                return i;
            }
        }
        return -1;
    }

    private void openFriendProfile(){
        Intent chatIntent = new Intent(ChatActivity.this, FriendProfileActivity.class);
        // Sends friend as JSON under the same "friendUser" key this activity reads, including any
        // badge changes made here.
        chatIntent.putExtra("friendUser",new Gson().toJson(friend));
        startActivity(chatIntent);
    }

    private void showMessageOptions(final ChatMessage chatMessage) {
        CharSequence colors[] = new CharSequence[]{"Delete Message"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        builder.setTitle("Edit");
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the only item, "Delete Message", which asks the SDK to delete that
                // message by its id for this chat.
                switch (which) {
                    case 0:
                        deleteMessage(chatMessage);
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clears the typing flag so the friend no longer sees typing after this screen closes.
        // Then it stops chat listening and detaches the adapter from the list.
        SdkManager.getInstance().setTypingStatus(friend,false);
        SdkManager.getInstance().stopListeningChat();
        messageList.setAdapter(null);

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.ChatActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.ChatActivity");
        super.onStart();
    }
}
