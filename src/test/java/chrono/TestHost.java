package chrono;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import standin.host.Host;

/**
 * Boots the mod once per test run through the stand-in host's own start sequence, then drives it
 * with console lines, as a player at the README's start would.
 */
final class TestHost {
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    private static Host host;
    private static String bootLog;

    private TestHost() {}

    /**
     * Boots on first use only; the boot output is moved into bootLog so no later run() returns it.
     */
    static synchronized Host host() {
        if (host == null) {
            host = Host.boot(new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
            bootLog = take();
        }
        return host;
    }

    /** What the start printed: registrations, client set-up, mixins, server start. */
    static synchronized String bootLog() {
        host();
        return bootLog;
    }

    /** Runs the console lines in order and returns everything they printed. */
    static synchronized String run(String... lines) {
        Host h = host();
        // Throws away output printed since the last take, so the result holds only what these
        // lines printed.
        take();
        for (String line : lines) {
            h.run(line);
        }
        return take();
    }

    private static String take() {
        String text = BUFFER.toString(StandardCharsets.UTF_8);
        BUFFER.reset();
        return text;
    }
}
