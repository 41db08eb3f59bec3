package harness;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts app.game.STA once per JVM in MicroEmulator's headless host, as the emulator loads it,
 * and reaches the game's classes through the MIDlet's class loader.
 */
public final class Emu {
    /**
     * Non-null once the emulator has started. It is guarded by the synchronized start.
     */
    private static ClassLoader loader;

    private Emu() {
    }

    public static synchronized void start() {
        // Later calls return at once, so the emulator boots only once per JVM.
        if (loader != null) {
            return;
        }
        // The in-memory record store keeps saved data out of the disk between runs. The tests'
        // screen coordinates assume the 640x360 device.
        Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "--propertiesjad", "src/main/jad/sta.jad",
                "app.game.STA", "--resizableDevice", "640", "360"});
        // Fails with "timed out" if no MIDlet appears within 10 seconds.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 10000);
        // Game classes must come from this loader. Classes of the same name loaded by the test's
        // loader would be different classes.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts the stand-in game server on a free port of this machine; gives its base URL. */
    public static String server() throws IOException {
        // Runs the server source with the same java as this JVM. Port 0 lets the system pick a
        // free port.
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "stubs/server/GameServer.java", "0").redirectErrorStream(true).start();
        // The server process is killed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        // Reads and discards the rest of the output so the server never blocks on a full pipe. As
        // a daemon it does not hold the JVM open.
        Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
        drain.setDaemon(true);
        drain.start();
        return first.substring(first.indexOf("http://"));
    }

    public static Class<?> cls(String name) {
        start();
        try {
            // Initializes the class, so its static initializers run on first use.
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a field, static when target is a class name. */
    public static Object get(Object target, String name) {
        try {
            // A String target is always read as a class name, so this cannot read fields of a
            // String object.
            Field f = field(target instanceof String ? cls((String) target) : target.getClass(), name);
            return f.get(target instanceof String ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field f = field(target instanceof String ? cls((String) target) : target.getClass(), name);
            f.set(target instanceof String ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the method of that name and argument count, static when target is a class name. */
    public static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
        // Matches by name and argument count only. With overloads of equal count, whichever
        // getDeclaredMethods lists first is called.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    // a method handle, since the accessor classes that repeated Method.invoke
                    // generates do not load beside MicroEmulator's class loader
                    try {
                        m.setAccessible(true);
                        MethodHandle h = MethodHandles.lookup().unreflect(m);
                        return (target instanceof String ? h : h.bindTo(target)).invokeWithArguments(args);
                    } catch (RuntimeException | Error e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Constructs with the constructor of that argument count. */
    public static Object make(String name, Object... args) {
        // Only constructors declared on that class are tried. The first with the right argument
        // count is used.
        for (Constructor<?> k : cls(name).getDeclaredConstructors()) {
            if (k.getParameterCount() == args.length) {
                try {
                    k.setAccessible(true);
                    return MethodHandles.lookup().unreflectConstructor(k).invokeWithArguments(args);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** An int (or narrower) field. */
    public static int num(Object target, String name) {
        // Works for byte, short and int fields. A long field would be truncated.
        return ((Number) get(target, name)).intValue();
    }

    /** The level scene of the game's logic. */
    public static Object scene() {
        return get(get("app.popup.MainCanvas", "logic"), "scene");
    }

    /** The HUD of the game's logic. */
    public static Object hud() {
        return get(get("app.popup.MainCanvas", "logic"), "hud");
    }

    public static int state() {
        return (Integer) get("app.game.GameCanvas", "state");
    }

    /** The MainCanvas on screen. */
    public static Object canvas() {
        return get("app.game.STA", "canvas");
    }

    /** One press and release, as the phone's keypad gives it. */
    public static void key(int code) {
        // The 120 ms gaps give the game's loop time to see the press and then the release.
        call(canvas(), "keyPressed", code);
        sleep(120);
        call(canvas(), "keyReleased", code);
        sleep(120);
    }

    public static void tap(int x, int y) {
        call(canvas(), "pointerPressed", x, y);
        sleep(120);
        call(canvas(), "pointerReleased", x, y);
        sleep(120);
    }

    public static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The condition is checked before the deadline, so one that already holds returns at
            // once. It is then polled every 20 ms.
            sleep(20);
        }
    }

    public static void waitState(int state, long millis) {
        waitFor(() -> state() == state, millis);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // The nearest declaration wins, hiding a superclass field of the same name.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
