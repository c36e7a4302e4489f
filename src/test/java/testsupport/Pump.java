package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the HTTP stand-in started once per JVM, and the main looper pumped until a condition holds. */
public final class Pump {
    private Pump() {
    }

    /** Starts the HTTP stand-in (call from @Before: Robolectric installs Conscrypt after @BeforeClass). */
    public static void server() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the server at host+path answer 503 with a plain text page; returns its handler, to be routed back. */
    @SuppressWarnings("unchecked")
    public static StubServer.Handler outage(String host, String path) {
        try {
            Field field = StubServer.class.getDeclaredField("routes");
            field.setAccessible(true);
            StubServer.Handler kept = ((Map<String, StubServer.Handler>) field.get(null)).get(host + path);
            StubServer.route(host, path, request -> new StubServer.Response(503, "text/plain", "Service Unavailable".getBytes()));
            return kept;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper, with delayed tasks due, for a short while (callbacks from other threads). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value stored at a path of the database stand-in, read once as the app reads it. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        until(() -> done[0]);
        return value[0];
    }
}
