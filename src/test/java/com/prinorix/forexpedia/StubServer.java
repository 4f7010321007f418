/*
 * Starts ContentServer.java from source as a separate JVM, using the running JVM's java binary and
 * the stub.port property (18089 by default), and keeps every line it prints. A daemon thread reads
 * the merged output into the list and releases a latch at the first line starting with
 * "listening". The constructor waits up to 60 seconds for that latch. posts then picks the "POST "
 * lines out of the kept output.
 */
package com.prinorix.forexpedia;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Runs the stand-in server of stubs/server on the port that the run's proxy settings name (see
 * the pom), and keeps the forms it reports.
 */
public class StubServer implements Closeable {

    private final Process process;
    /**
     * Thread-safe list, since the reader thread appends while the test thread calls posts.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    public StubServer() throws Exception {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "stubs/server/ContentServer.java", System.getProperty("stub.port", "18089"))
                .redirectErrorStream(true).start();
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    lines.add(line);
                    if (line.startsWith("listening")) {
                        listening.countDown();
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!listening.await(60, TimeUnit.SECONDS)) {
            close();
            // The message carries all output so far, which shows why the server did not start.
            throw new IllegalStateException("stand-in server did not start: " + lines);
        }
    }

    /** The forms posted so far, one "POST url {fields}" line each. */
    public List<String> posts() {
        return lines.stream().filter(l -> l.startsWith("POST ")).collect(Collectors.toList());
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }
}
