/*
 * Reads and writes a user's friend data in the Firebase Realtime Database through one eagerly
 * created instance. When friends/<uid> does not exist, syncFriends fills it and addFriends/<uid>
 * from users/<uid>/friends. getFriends reads friends/<uid> and then each friend's users node.
 * getFriendRequests splits addFriends/<uid> into requests and invites and loads their profiles,
 * requests first. Each of these three methods first refreshes the shared currentUser field, and
 * the private helpers they chain into build paths from that value. Results and failures reach the
 * caller through the abstract callback classes at the end.
 */
package com.welriria.friend;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welriria.android.SdkManager;
import com.welriria.callback.base.BaseCallback;
import com.welriria.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendRepository {

    private DatabaseReference database;
    private FirebaseUser currentUser;
    /**
     * Eager singleton: the constructor, with its fetchCurrentUser call, runs once when the class
     * is initialised.
     */
    private static final FriendRepository instance = new FriendRepository();

    public static FriendRepository getInstance() {
        return instance;
    }

    private FriendRepository() {
        if (database == null) database = FirebaseDatabase.getInstance().getReference();
        // currentUser is read again by each public method, so the paths below follow the account
        // signed in at the time of the call.
        currentUser = SdkManager.getInstance().fetchCurrentUser();
    }

    /**
     * onComplete is reported both when nothing needs doing and after a successful rebuild. Errors
     * from any chained read or from the write go to onFailure.
     */
    public void syncFriends(final FriendRepository.CompletionCallback callback) {
        currentUser = SdkManager.getInstance().fetchCurrentUser();
        database.child("friends").child(currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When dataSnapshot.exists() is false, both lists are rebuilt from users/<key>/friends.
                // Otherwise the callback completes without writing anything.
                if (!dataSnapshot.exists()) splitFriendsByStatus(callback);
                else callback.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        });
    }

    private void splitFriendsByStatus(final FriendRepository.CompletionCallback callback) {
        database.child("users").child(currentUser.getUid()).child("friends").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no users/<uid>/friends node there is nothing to copy, so the callback
                // completes without a write.
                if (dataSnapshot.exists()) {
                    final ArrayList<UserInfo> acceptedFriendList = new ArrayList<>();
                    final ArrayList<UserInfo> pendingFriendList = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        UserInfo friend = child.getValue(UserInfo.class);
                        if (friend != null) {
                            friend.setUid(child.getKey());
                            // Only the exact status "accept" counts as accepted. Any other status,
                            // including null, goes to the pending list. Each entry's uid is its
                            // key in the source node.
                            if ("accept".equals(friend.getStatus())) acceptedFriendList.add(friend);
                            else pendingFriendList.add(friend);
                        }
                    }
                    saveFriendLists(acceptedFriendList, pendingFriendList, callback);
                } else callback.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        });
    }

    private void saveFriendLists(ArrayList<UserInfo> acceptedFriendList, ArrayList<UserInfo> pendingFriendList, final FriendRepository.CompletionCallback callback) {
        // Keyed by uid, so each map mirrors the key layout of the source node.
        Map<String, UserInfo> acceptedFriends = new HashMap<>();
        for (int i = 0; i < acceptedFriendList.size(); i++) {
            acceptedFriends.put(acceptedFriendList.get(i).getUid(), acceptedFriendList.get(i));
        }
        Map<String, UserInfo> pendingFriends = new HashMap<>();
        for (int i = 0; i < pendingFriendList.size(); i++) {
            pendingFriends.put(pendingFriendList.get(i).getUid(), pendingFriendList.get(i));
        }
        // Both paths go in one updateChildren call, which replaces each whole node. Firebase
        // applies a multi-path update as one atomic write, so either both lists are stored or
        // neither is.
        Map childUpdates = new HashMap();
        childUpdates.put("friends/" + currentUser.getUid(), acceptedFriends);
        childUpdates.put("addFriends/" + currentUser.getUid(), pendingFriends);

        database.updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onComplete();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Completes with an empty list when friends/<uid> is missing. Otherwise it passes the entries
     * to loadFriendProfiles for a second round of reads.
     */
    public void getFriends(final FriendRepository.FriendListCallback callback) {
        currentUser = SdkManager.getInstance().fetchCurrentUser();
        database.child("friends").child(currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final ArrayList<UserInfo> friends = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        UserInfo friendInfo = child.getValue(UserInfo.class);
                        if (friendInfo != null) {
                            friendInfo.setUid(child.getKey());
                            friends.add(friendInfo);
                        }
                    }
                    loadFriendProfiles(friends, callback);
                } else {
                    callback.onFriendsLoaded(new ArrayList<UserInfo>());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        });
    }

    /**
     * Starts one read of users/<uid> per friend, all at once. profiles is filled in the order the
     * replies arrive, which need not be the order of friends.
     */
    private void loadFriendProfiles(final ArrayList<UserInfo> friends, final FriendRepository.FriendListCallback callback) {
        final ArrayList<UserInfo> profiles = new ArrayList<>();
        // A one-element array, so the anonymous listeners can share a flag they can change.
        final boolean[] failed = {false};
        for (int i = 0; i < friends.size(); i++) {
            database.child("users").child(friends.get(i).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);
                    if (userInfo != null) {
                        userInfo.setUid(dataSnapshot.getKey());
                        // The profile's key is the uid that was requested, so the lookup finds the
                        // matching friend entry, which is then passed to merge.
                        int index = findIndexByUid(userInfo.getUid(), friends);
                        if (index != -1)
                            userInfo.merge(friends.get(index));
                    }
                    // A null profile is still added so the count can reach friends.size(). With 3
                    // friends, for example, the callback fires on whichever reply arrives third. A
                    // cancelled read adds nothing, so after a failure onFriendsLoaded never fires.
                    // An empty friends list starts no read and calls neither callback.
                    profiles.add(userInfo);
                    if (profiles.size() == friends.size()) {
                        callback.onFriendsLoaded(profiles);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Only the first failure is reported, as FriendFragment starts a live listener on each.
                    if (!failed[0]) {
                        failed[0] = true;
                        callback.onFailure(databaseError.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Linear scan that returns the first index whose uid equals id, or -1. Every entry needs a
     * non-null uid, which the callers set from snapshot keys.
     */
    private int findIndexByUid(String id, ArrayList<UserInfo> list) {
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getUid().equals(id))
                return j;
        }
        return -1;
    }

    public void getFriendRequests(final FriendRepository.AddFriendsCallback callback) {
        currentUser = SdkManager.getInstance().fetchCurrentUser();
        database.child("addFriends").child(currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final ArrayList<UserInfo> requests = new ArrayList<>();
                    final ArrayList<UserInfo> invites = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        UserInfo friendInfo = child.getValue(UserInfo.class);
                        if (friendInfo != null) {
                            friendInfo.setUid(child.getKey());
                            // Only "request" and "invited" are kept. Entries with any other
                            // status, or null, are dropped from both lists.
                            if (friendInfo.getStatus() != null && friendInfo.getStatus().equals("request"))
                                requests.add(friendInfo);
                            else if (friendInfo.getStatus() != null && friendInfo.getStatus().equals("invited"))
                                invites.add(friendInfo);
                        }
                    }
                    loadRequestProfiles(requests, invites, callback);
                } else {
                    callback.onRequestsLoaded(new ArrayList<UserInfo>(), new ArrayList<UserInfo>());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        });
    }

    /**
     * Loads request profiles first and only then hands over to loadInviteProfiles, so invites are
     * read after every request reply has arrived. An empty requests list goes straight there.
     */
    private void loadRequestProfiles(final ArrayList<UserInfo> requests, final ArrayList<UserInfo> invites, final FriendRepository.AddFriendsCallback callback) {
        final ArrayList<UserInfo> requestProfiles = new ArrayList<>();
        for (int i = 0; i < requests.size(); i++) {
            database.child("users").child(requests.get(i).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);

                    if (userInfo != null) {
                        userInfo.setUid(dataSnapshot.getKey());
                        int index = findIndexByUid(userInfo.getUid(), requests);
                        if (index != -1)
                            userInfo.merge(requests.get(index));
                    }

                    requestProfiles.add(userInfo);

                    if (requestProfiles.size() == requests.size()) {
                        loadInviteProfiles(requestProfiles, invites, callback);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // There is no guard flag here, so each cancelled read calls onFailure, and
                    // onRequestsLoaded is then never reached.
                    callback.onFailure(databaseError.getMessage());
                }
            });
        }
        if (requests.size() == 0) loadInviteProfiles(new ArrayList<UserInfo>(), invites, callback);
    }

    /**
     * Here requests already holds the loaded request profiles and is passed through unchanged. An
     * empty invites list reports at once.
     */
    private void loadInviteProfiles(final ArrayList<UserInfo> requests, final ArrayList<UserInfo> invites, final FriendRepository.AddFriendsCallback callback) {
        final ArrayList<UserInfo> inviteProfiles = new ArrayList<>();
        for (int i = 0; i < invites.size(); i++) {
            database.child("users").child(invites.get(i).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);

                    if (userInfo != null) {
                        userInfo.setUid(dataSnapshot.getKey());
                        int index = findIndexByUid(userInfo.getUid(), invites);
                        if (index != -1)
                            userInfo.merge(invites.get(index));
                    }

                    inviteProfiles.add(userInfo);

                    if (inviteProfiles.size() == invites.size()) {
                        callback.onRequestsLoaded(requests, inviteProfiles);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    callback.onFailure(databaseError.getMessage());
                }
            });
        }
        if (invites.size() == 0) callback.onRequestsLoaded(requests, new ArrayList<UserInfo>());
    }

    /**
     * Each callback class is abstract with a protected constructor, so it must be subclassed. The
     * onFailure(String) that this class calls comes from BaseCallback.
     */
    public abstract static class FriendListCallback extends BaseCallback {
        protected FriendListCallback() {
        }

        public abstract void onFriendsLoaded(ArrayList<UserInfo> friends);
    }

    public abstract static class AddFriendsCallback extends BaseCallback {
        protected AddFriendsCallback() {
        }

        public abstract void onRequestsLoaded(ArrayList<UserInfo> requests, ArrayList<UserInfo> invites);
    }

    public abstract static class CompletionCallback extends BaseCallback {
        protected CompletionCallback() {
        }

        public abstract void onComplete();
    }
}
