package com.welriria.friend;

import com.google.android.gms.f.d_2;
import com.google.firebase.auth.o;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.e_2;
import com.google.firebase.database.g_2;
import com.google.firebase.database.n;
import com.welriria.android.RalvitecManager;
import com.welriria.callback.base.BaseCallback;
import com.welriria.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding the database handle and the user object that every query below is keyed on.
 * All reads finish on listener callbacks, so results reach the caller only through the nested
 * callback types.
 */
public class FriendRepository {

    private e_2 database;
    private o currentUser;
    /**
     * Built eagerly when the class initializes, so the constructor runs exactly once per process.
     */
    private static final FriendRepository instance = new FriendRepository();

    public static FriendRepository getInstance() {
        return instance;
    }

    private FriendRepository() {
        if (database == null) database = g_2.a().b();
        // currentUser is read only here, once for the singleton's lifetime, and every path below
        // uses currentUser.a() from this value.
        currentUser = RalvitecManager.getInstance().fetchCurrentUser();
    }

    public void syncFriends(final FriendRepository.CompletionCallback callback) {
        database.a("friends").a(currentUser.a()).b(new n() {
            @Override
            public void a(b_2 dataSnapshot) {
                // When dataSnapshot.a() is false, both lists are rebuilt from users/<key>/friends.
                // Otherwise the callback completes without writing anything.
                if (!dataSnapshot.a()) splitFriendsByStatus(callback);
                else callback.onComplete();
            }

            @Override
            public void a(c_2 databaseError) {
                callback.onFailure(databaseError.b());
            }
        });
    }

    private void splitFriendsByStatus(final FriendRepository.CompletionCallback callback) {
        database.a("users").a(currentUser.a()).a("friends").b(new n() {
            @Override
            public void a(b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    final ArrayList<UserInfo> acceptedFriendList = new ArrayList<>();
                    final ArrayList<UserInfo> pendingFriendList = new ArrayList<>();
                    for (b_2 child : dataSnapshot.e()) {
                        UserInfo friend = child.a(UserInfo.class);
                        if (friend != null) {
                            friend.setUid(child.d());
                            // Only the exact status "accept" counts as accepted; every other
                            // status ends up in the pending list.
                            if (friend.getStatus().equals("accept")) acceptedFriendList.add(friend);
                            else pendingFriendList.add(friend);
                        }
                    }
                    saveFriendLists(acceptedFriendList, pendingFriendList, callback);
                }
            }

            @Override
            public void a(c_2 databaseError) {
                callback.onFailure(databaseError.b());
            }
        });
    }

    private void saveFriendLists(ArrayList<UserInfo> acceptedFriendList, ArrayList<UserInfo> pendingFriendList, final FriendRepository.CompletionCallback callback) {
        // Keyed by uid, so two entries with the same uid collapse and the later one wins.
        Map<String, UserInfo> acceptedFriends = new HashMap<>();
        for (int i = 0; i < acceptedFriendList.size(); i++) {
            acceptedFriends.put(acceptedFriendList.get(i).getUid(), acceptedFriendList.get(i));
        }
        Map<String, UserInfo> pendingFriends = new HashMap<>();
        for (int i = 0; i < pendingFriendList.size(); i++) {
            pendingFriends.put(pendingFriendList.get(i).getUid(), pendingFriendList.get(i));
        }
        // Both paths go into one map and one call, so a single success or failure listener pair
        // reports the whole write.
        Map childUpdates = new HashMap();
        childUpdates.put("friends/" + currentUser.a(), acceptedFriends);
        childUpdates.put("addFriends/" + currentUser.a(), pendingFriends);

        database.a(childUpdates).a(new d_2<Void>() {
            @Override
            public void a(Void aVoid) {
                callback.onComplete();
            }
        }).a(new com.google.android.gms.f.c_2() {
            @Override
            public void a(Exception e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    public void getFriends(final FriendRepository.FriendListCallback callback) {
        database.a("friends").a(currentUser.a()).b(new n() {
            @Override
            public void a(b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    final ArrayList<UserInfo> friends = new ArrayList<>();
                    for (b_2 child : dataSnapshot.e()) {
                        UserInfo friendInfo = child.a(UserInfo.class);
                        if (friendInfo != null) {
                            friendInfo.setUid(child.d());
                            friends.add(friendInfo);
                        }
                    }
                    // Profiles are fetched per friend; the callback fires from loadFriendProfiles,
                    // not here.
                    loadFriendProfiles(friends, callback);
                } else {
                    callback.onFriendsLoaded(new ArrayList<UserInfo>());
                }
            }

            @Override
            public void a(c_2 databaseError) {
            }
        });
    }

    private void loadFriendProfiles(final ArrayList<UserInfo> friends, final FriendRepository.FriendListCallback callback) {
        // Shared by all per-friend listeners. Entries land in arrival order, not the order of
        // friends.
        final ArrayList<UserInfo> profiles = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            database.a("users").a(friends.get(i).getUid()).b(new n() {
                @Override
                public void a(b_2 dataSnapshot) {
                    UserInfo userInfo = dataSnapshot.a(UserInfo.class);
                    if (userInfo != null) {
                        userInfo.setUid(dataSnapshot.d());
                        int index = findIndexByUid(userInfo.getUid(), friends);
                        if (index != -1)
                            userInfo.merge(friends.get(index));
                    }
                    // A null result is still added, so the count can reach friends.size() and the
                    // callback fires.
                    profiles.add(userInfo);
                    // Fires once, on the response that brings the count to friends.size(). For 3
                    // friends that is the third response, whichever it is.
                    if (profiles.size() == friends.size()) {
                        callback.onFriendsLoaded(profiles);
                    }
                }

                @Override
                public void a(c_2 databaseError) {
                }
            });
        }
    }

    /**
     * Linear scan returning the first matching index, or -1. Every entry's uid must be non-null,
     * which the setUid calls before this guarantee.
     */
    private int findIndexByUid(String id, ArrayList<UserInfo> list) {
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getUid().equals(id))
                return j;
        }
        return -1;
    }

    public void getFriendRequests(final FriendRepository.AddFriendsCallback callback) {
        database.a("addFriends").a(currentUser.a()).b(new n() {
            @Override
            public void a(b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    final ArrayList<UserInfo> requests = new ArrayList<>();
                    final ArrayList<UserInfo> invites = new ArrayList<>();
                    for (b_2 child : dataSnapshot.e()) {
                        UserInfo friendInfo = child.a(UserInfo.class);
                        if (friendInfo != null) {
                            friendInfo.setUid(child.d());
                            // Status "request" and "invited" select the list. Entries with a null
                            // or any other status are dropped.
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
            public void a(c_2 databaseError) {
            }
        });
    }

    /**
     * Invites load only after every request profile has arrived, so onRequestsLoaded is called
     * once, with both lists complete.
     */
    private void loadRequestProfiles(final ArrayList<UserInfo> requests, final ArrayList<UserInfo> invites, final FriendRepository.AddFriendsCallback callback) {
        final ArrayList<UserInfo> requestProfiles = new ArrayList<>();
        for (int i = 0; i < requests.size(); i++) {
            database.a("users").a(requests.get(i).getUid()).b(new n() {
                @Override
                public void a(b_2 dataSnapshot) {
                    UserInfo userInfo = dataSnapshot.a(UserInfo.class);

                    if (userInfo != null) {
                        userInfo.setUid(dataSnapshot.d());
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
                public void a(c_2 databaseError) {
                }
            });
        }
        // With no requests the loop starts no reads and nothing would trigger the invite step, so
        // it is started directly.
        if (requests.size() == 0) loadInviteProfiles(new ArrayList<UserInfo>(), invites, callback);
    }

    private void loadInviteProfiles(final ArrayList<UserInfo> requests, final ArrayList<UserInfo> invites, final FriendRepository.AddFriendsCallback callback) {
        final ArrayList<UserInfo> inviteProfiles = new ArrayList<>();
        for (int i = 0; i < invites.size(); i++) {
            database.a("users").a(invites.get(i).getUid()).b(new n() {
                @Override
                public void a(b_2 dataSnapshot) {
                    UserInfo userInfo = dataSnapshot.a(UserInfo.class);

                    if (userInfo != null) {
                        userInfo.setUid(dataSnapshot.d());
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
                public void a(c_2 databaseError) {
                }
            });
        }
        // Same for invites: with none, no listener would ever call onRequestsLoaded.
        if (invites.size() == 0) callback.onRequestsLoaded(requests, new ArrayList<UserInfo>());
    }

    /**
     * Receives the friend profiles merged with their friend-list entries.
     */
    public abstract static class FriendListCallback extends BaseCallback {
        protected FriendListCallback() {
        }

        public abstract void onFriendsLoaded(ArrayList<UserInfo> friends);
    }

    /**
     * Receives request and invite profiles together in one call.
     */
    public abstract static class AddFriendsCallback extends BaseCallback {
        protected AddFriendsCallback() {
        }

        public abstract void onRequestsLoaded(ArrayList<UserInfo> requests, ArrayList<UserInfo> invites);
    }

    /**
     * Signals that a sync finished; failures arrive through onFailure from BaseCallback.
     */
    public abstract static class CompletionCallback extends BaseCallback {
        protected CompletionCallback() {
        }

        public abstract void onComplete();
    }
}
