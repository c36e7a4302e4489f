/*
 * Lists the signed-in user's devices, stored under users/<uid>/devices in Firebase Realtime
 * Database. onCreate takes the database root and the current user from SdkManager, starts the
 * asynchronous fetch through loadDevices and then attaches a DevicesAdapter. A fetched list
 * replaces the static devices list and the adapter is told to rebind, while a read error is shown
 * as a long toast. When the user has no devices node, the current device is recorded and the load
 * runs again.
 */
package com.welriria.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.Device;

import java.util.ArrayList;

public class DevicesActivity extends AppCompatActivity {
    /**
     * Hands loadDevices either the parsed device list or the database error message.
     */
    interface DevicesCallback {
        void onSuccess(ArrayList<Device> _devices);
        void onError(String error);
    }
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    DevicesAdapter adapter;
    DatabaseReference database;
    FirebaseUser currentUser;
    /**
     * Static and package-visible. loadDevices first resets it to an empty list, then swaps in the
     * fetched list on success rather than filling it in place.
     */
    static ArrayList<Device> devices;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.DevicesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_layout);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide(); // hide the title bar

        database = FirebaseDatabase.getInstance().getReference();
        // currentUser must be non-null, because fetchDevices calls getUid on it.
        currentUser = SdkManager.getInstance().fetchCurrentUser();
        // Firebase delivers the read result later on the main thread, so setupRecycler has already
        // created adapter by the time onSuccess calls notifyDataSetChanged.
        loadDevices();
        setupRecycler();
    }

    public void loadDevices() {
        devices = new ArrayList<>();
        fetchDevices(new DevicesCallback() {
            @Override
            public void onSuccess(ArrayList<Device> _devices) {
                devices = _devices;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(DevicesActivity.this, "Error : " + error, Toast.LENGTH_LONG).show();
            }
        });
    }



    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DevicesAdapter(DevicesActivity.this);
        recyclerView.setAdapter(adapter);
    }




    private void fetchDevices(final DevicesCallback callback) {
        // A single-value read: the listener fires once with the node's current contents and does
        // not follow later changes.
        database.child("users").child(currentUser.getUid()).child("devices")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // When this check fails, no list is delivered. Instead this device is
                        // recorded, and after a successful write loadDevices runs again with the
                        // same currentUser.
                        if(snapshot.exists()) {
                            ArrayList<Device> devices = new ArrayList<>();
                            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                // Each child node is mapped onto a Device through Firebase's bean
                                // mapping; the child keys themselves are not kept.
                                devices.add(postSnapshot.getValue(Device.class));
                            }
                            callback.onSuccess(devices);
                        }
                        else {
                            SdkManager.getInstance().recordDevice(DevicesActivity.this, new SdkManager.LogoutCallback() {
                                @Override
                                public void onSuccess() { loadDevices(); }

                                @Override
                                public void onFailure(String error) { Toast.makeText(DevicesActivity.this, "Error : " + error, Toast.LENGTH_LONG).show();}
                            });
                        }

                    }



                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Only the error message text reaches the callback, which shows it in a
                        // toast.
                        callback.onError(databaseError.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter when the activity is destroyed so the RecyclerView no longer holds
        // it.
        recyclerView.setAdapter(null);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.DevicesActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.DevicesActivity");
        super.onStart();
    }
}
