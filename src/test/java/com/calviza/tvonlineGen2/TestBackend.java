package com.calviza.tvonlineGen2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Starts the stub backend once for the test JVM, and waits for answers that arrive on the main looper. */
public final class TestBackend {

    public static void start() throws IOException {
        try {
            BackendStub.start(Integer.getInteger("stub.port", 18741), Paths.get("stubs/backend/data.tsv"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }
}
