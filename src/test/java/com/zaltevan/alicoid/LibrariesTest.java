package com.zaltevan.alicoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.ui.chat.BotMessageItem;

import java.io.OutputStream;
import java.net.ResponseCache;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The outside libraries as the app uses them: image loader with file cache, name scoring. */
@RunWith(AppTestRunner.class)
public class LibrariesTest {
	/**
	 * The body of every response the image handler sends, with its length as the content length.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGNQSDgARwzEcQD+QxQB7BidQwAAAABJRU5ErkJggg==");
	/**
	 * Counted per request across all tests, so a test compares the count before and after its
	 * loads.
	 */
	private static final AtomicInteger imageRequests = new AtomicInteger();
	private static boolean served;

	/**
	 * Synchronized with the served flag so the handler is registered once per JVM, however often
	 * this runs.
	 */
	private static synchronized void serveImages() {
		standin.StandInServers.start();
		if (!served) {
			standin.StandInServers.register("/librariestest/", exchange -> {
				imageRequests.incrementAndGet();
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, PNG.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(PNG);
				}
			});
			served = true;
		}
	}

	private static void showImageItem(AlicoidActivity activity, String url) throws Exception {
		// createItem appends a picture item; getView on the last position binds it, which starts
		// the image load.
		BotMessageItem item = (BotMessageItem) activity.answerAdapter.createItem("picture", "", url);
		activity.answerAdapter.getView(activity.answerAdapter.getCount() - 1, null,
				(ListView) activity.findViewById(Id.list));
		// Waits until the item reports this address as loaded, then checks its view holds a
		// drawable.
		CardsTest.await(() -> url.equals(item.loadedImageUrl));
		assertNotNull(item.imageView.getDrawable());
	}

	@Test
	public void chatImageLoadsIntoItsViewAndComesFromTheFileCacheNextTime() throws Exception {
		assertTrue(ResponseCache.getDefault() instanceof FileResponseCache);
		// one cache per JVM, made with the first test's app, whose files Robolectric deletes: make it this app's
		ResponseCache.setDefault(null);
		FileResponseCache.install(org.robolectric.RuntimeEnvironment.getApplication());
		serveImages();
		AlicoidActivity activity = CardsTest.start(new Intent());
		// nanoTime makes the address new, so no earlier run's cache entry can answer the first
		// load.
		String url = "http://www.appsite.example/librariestest/" + System.nanoTime() + ".png";
		int before = imageRequests.get();
		showImageItem(activity, url);
		// The first load reaches the server exactly once.
		assertEquals(before + 1, imageRequests.get());
		new AlicoidApplication(); // as in a new process: a new image service with an empty memory cache
		showImageItem(activity, url);
		// The second load, with only a fresh memory cache, sends no request, so the image came
		// from the file cache.
		assertEquals(before + 1, imageRequests.get());
	}

	@Test
	public void scoreSorterPutsTheClosestNameFirst() {
		HashMap<String, String> apps = new HashMap<String, String>();
		apps.put("Kamera", "com.example.camera");
		apps.put("Kalender", "com.example.calendar");
		apps.put("Rechner", "com.example.calculator");
		// "kalendar" is closest to "Kalender", so that app's package must be the first key of the
		// sorted result.
		assertEquals("com.example.calendar", new ScoreSorter().sortByStringScore("kalendar", apps).firstKey());
	}
}
