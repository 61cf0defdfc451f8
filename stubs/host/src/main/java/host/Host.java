package host;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the TV itself: starts the app under Robolectric as Android would (the application
 * from the manifest, then the manifest's launcher activity, or the activity named by
 * -Dhost.activity), runs the main looper in real time and takes remote-control keys from standard
 * input, one a line: up, down, left, right, enter or back, with an optional count ("down 3"), or
 * "hold" and a key and its count of auto-repeats ("hold right 4").
 * After each key and whenever the screen changes it prints the activity, the dialog and the
 * focused view, and writes the top window to target/screens/NNN.png. End of input ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    private static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP, "down", KeyEvent.KEYCODE_DPAD_DOWN,
            "left", KeyEvent.KEYCODE_DPAD_LEFT, "right", KeyEvent.KEYCODE_DPAD_RIGHT,
            "enter", KeyEvent.KEYCODE_DPAD_CENTER, "back", KeyEvent.KEYCODE_BACK);
    private static final String END = "\u0000end";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println("host: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static int report(Device device, File screens, int shot, String now) throws Exception {
        File png = new File(screens, String.format(java.util.Locale.ROOT, "%03d.png", ++shot));
        device.screenshot(png);
        System.out.println(now + "  [" + png.getPath() + "]");
        return shot;
    }

    @Test
    public void run() throws Exception {
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (Exception ignored) {
            }
            input.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        Device device = new Device();
        String name = System.getProperty("host.activity");
        Intent start = name == null || name.isEmpty() ? Device.launcherIntent()
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name.contains(".") ? name
                : RuntimeEnvironment.getApplication().getPackageName() + ".activity." + name);
        device.launch(start);
        File screens = new File("target/screens");
        int shot = 0;
        String shown = null, shownText = null;
        long changed = System.currentTimeMillis(), lastKey = changed;
        while (device.current() != null) {
            device.idleFor(50);
            // Digits are left out, so running clocks (play time, countdowns) do not keep the screen
            // from standing still.
            String now = device.describe(), text = device.screenText().replaceAll("[0-9]", "#");
            if (!now.equals(shown) || !text.equals(shownText)) {
                // A dialog's countdown ticking (only digits changing) does not hold the next key
                // back, or the dialog would close itself before the key that answers it.
                boolean ticking = now.equals(shown) && device.dialog() != null
                        && text.replaceAll("\\d", "").equals(shownText.replaceAll("\\d", ""));
                shown = now;
                shownText = text;
                if (!ticking) changed = System.currentTimeMillis();
                shot = report(device, screens, shot, now);
            }
            // The next key waits until the screen has stood still for a moment and the app waits
            // on no network answer (at most 30 s), so that keys piped in ahead reach the screen
            // they were meant for.
            long t = System.currentTimeMillis();
            if (Device.networkBusy()) changed = t;
            if (t - changed < 1500 && t - lastKey < 30000) {
                Thread.sleep(50);
                continue;
            }
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) continue;
            if (line.equals(END)) break;
            String[] parts = line.split("\\s+");
            // "hold right 4": the key held down through 4 auto-repeats, as a remote's long press.
            boolean hold = parts[0].equalsIgnoreCase("hold") && parts.length > 1;
            if (hold) parts = java.util.Arrays.copyOfRange(parts, 1, parts.length);
            Integer key = KEYS.get(parts[0].toLowerCase());
            if (key == null) {
                System.out.println("host: unknown key " + parts[0] + " (up, down, left, right, enter, back)");
                continue;
            }
            int count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            if (hold) device.hold(key, count);
            for (int i = 0; !hold && i < count; i++) device.press(key);
            lastKey = changed = System.currentTimeMillis();
            shown = device.describe();
            shownText = device.screenText().replaceAll("[0-9]", "#");
            System.out.println("key " + line);
            shot = report(device, screens, shot, shown);
        }
        device.shutdown();
    }
}
