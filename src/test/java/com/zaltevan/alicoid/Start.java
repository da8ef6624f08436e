package com.zaltevan.alicoid;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (not a test: surefire excludes Start*): "mvn -q test-compile exec:java".
 * Runs StartSession in Robolectric, which starts the stand-in servers and the app and reads
 * commands from standard input (see README).
 */
public final class Start {
	public static void main(String[] args) {
		System.setProperty("robolectric.graphicsMode", "NATIVE"); // so screenshots show the views
		// Robolectric reports each broadcast's receivers on stderr ("Matching wrappers"): host noise
		System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true) {
			@Override
			public PrintStream format(String format, Object... args) {
				return format.contains("Matching wrappers") ? this : super.format(format, args);
			}
		});
		Result result = new JUnitCore().run(StartSession.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTestHeader());
			f.getException().printStackTrace();
		}
		System.out.flush();
		// Robolectric's main thread is not a daemon: without exit, exec:java never returns
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
