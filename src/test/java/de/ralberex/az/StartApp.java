package de.ralberex.az;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's host: launches MainActivity under Robolectric with the news server
 * replacement running, plays the steps given in -Dsteps (separated by ";"), and after each
 * prints what the screen shows and saves target/screen-N.png.
 *
 * Steps: tap:TEXT, longtap:TEXT, search:TERM, pull, scroll, back, answer:BUTTON, menu (the
 * header's left button), right (the header's right button), tapid:VIEWID, tapin:ROWTEXT:VIEWID
 * (a view inside a list row), tapclass:WIDGET (the first shown one, e.g. ImageButton), pageload (the web view's page finishes loading), link:URL (a link in
 * the web view is followed), push:MESSAGE, register:ID, drag:FROM:TO (the sorting list), wait, turn (the device is turned).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost().launch();
		show(host, 0, "start");
		String steps = System.getProperty("steps", "");
		int n = 0;
		for (String step : steps.split(";")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			play(host, step.trim());
			show(host, ++n, step.trim());
		}
		System.out.println("requests seen by the news server:");
		for (String r : host.getServer().requests) {
			System.out.println("  " + r);
		}
	}

	private static void play(AppHost host, String step) {
		String[] p = step.split(":", 2);
		String arg = p.length > 1 ? p[1] : "";
		switch (p[0]) {
		case "tap": host.tap(arg); break;
		case "longtap": host.longTap(arg); break;
		case "search": host.search(arg); break;
		case "pull": host.pull(); break;
		case "scroll": host.scrollToEnd(); break;
		case "back": host.back(); break;
		case "answer": host.answer(arg); break;
		case "menu": host.tapId(R.id.buttonLeft); break;
		case "right": host.tapId(R.id.buttonRight); break;
		case "push": host.push("message", arg, "com.google.android.c2dm.intent.RECEIVE"); break;
		case "register": host.push("registration_id", arg, "com.google.android.c2dm.intent.REGISTRATION"); break;
		case "drag": String[] ft = arg.split(":"); host.dragRow(Integer.parseInt(ft[0]), Integer.parseInt(ft[1])); break;
		case "tapin": String[] ri = arg.split(":"); host.tapIn(ri[0], id(ri[1])); break;
		case "tapid": host.tapId(id(arg)); break;
		case "pageload": host.pageLoaded(); break;
		case "link": host.followLink(arg); break;
		case "tapclass": host.tapFirst(viewClass(arg)); break;
		case "wait": host.settle(); break;
		case "turn": host.turn(); break;
		default: throw new IllegalArgumentException("unknown step " + step);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends android.view.View> viewClass(String name) {
		try {
			return (Class<? extends android.view.View>) Class.forName("android.widget." + name);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no widget " + name);
		}
	}

	private static int id(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no view id " + name);
		}
	}

	private static void show(AppHost host, int n, String step) throws Exception {
		System.out.println(">> " + step);
		System.out.print(host.screen());
		File png = host.screenshot(new File("target/screen-" + n + ".png"));
		if (png != null) {
			System.out.println("  [png] " + png.getPath());
		}
	}
}
