package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.selveno.bdconnector.entity.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests do as the host and sign-in would: save the signed-in user, run the main looper
 * while background work answers, and set a setting.
 */
public final class Host {
    private Host() {
    }

    /** Saves the user as sign-in does: Gson JSON under "user" in the "user" preferences. */
    public static void signIn(Context context, String id) {
        User user = new User();
        user.setId(id);
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user", new Gson().toJson(user)).commit();
    }

    /**
     * Runs the main looper, its clock moving on with real time, until done or the timeout.
     */
    public static boolean until(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMillis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Sets a private field, as the tests set the settings that the app reads from its file. */
    public static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
