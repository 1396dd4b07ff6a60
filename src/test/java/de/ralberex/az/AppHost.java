package de.ralberex.az;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import newsserver.NewsServer;

/**
 * The app's host under Robolectric, for the start command and the tests: it starts activities
 * and services the way Android would when the app asks for them, passes a user's taps, typing,
 * pulls, scrolls and back presses to the views, and reads back what the screen shows. It runs
 * the news server replacement from stubs/ in the same process.
 */
public final class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final NewsServer server = server();
	/** Intents the app sent to other apps, such as a mail link or the push service. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private int shownOutside;
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<ActivityController<? extends Activity>>();

	public static NewsServer server() {
		try {
			return NewsServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches MainActivity as the launcher does and lets its first downloads finish. */
	public AppHost launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	public AppHost start(Intent intent) {
		stack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
		settle();
		return this;
	}

	/**
	 * Ends the app as its process would end: activities destroyed, the shared database helper
	 * and image loader let go, so the next test starts from a fresh install.
	 */
	public void close() {
		while (!stack.isEmpty()) {
			end(stack.remove(stack.size() - 1));
		}
		idle();
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
	}

	/** The device is turned: the current activity is made anew from its saved state. */
	public AppHost turn() {
		stack.get(stack.size() - 1).recreate();
		settle();
		return this;
	}

	/** The user leaves the app and comes back to it. */
	public AppHost leaveAndReturn() {
		stack.get(stack.size() - 1).pause().stop().restart().resume();
		settle();
		return this;
	}

	/** Stores the answer to the push question, as a user gave it on an earlier start. */
	public AppHost pushAnswered(boolean enabled) {
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
				.putBoolean("user_has_seen_push_enabled_dialog", true).putBoolean("pushenabled", enabled).commit();
		return this;
	}

	public Activity current() {
		if (stack.isEmpty()) {
			throw new AssertionError("the app has closed");
		}
		return stack.get(stack.size() - 1).get();
	}

	public NewsServer getServer() {
		return server;
	}

	// ----- running the app's work

	/** Runs the app until the server has seen no new request for a while, then follows the app. */
	public void settle() {
		for (int round = 0; round < 10; round++) {
			int seen = -1;
			long quietSince = System.currentTimeMillis();
			long end = quietSince + 20000;
			while (System.currentTimeMillis() < end) {
				idle();
				if (server.requests.size() != seen || busy()) {
					seen = server.requests.size();
					quietSince = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - quietSince > 500) {
					break;
				}
				sleep(25);
			}
			if (!follow()) {
				return;
			}
		}
	}

	/** Whether the main thread or the app's background tasks and loaders still have work. */
	private static boolean busy() {
		return !shadowOf(Looper.getMainLooper()).isIdle() || working(android.os.AsyncTask.THREAD_POOL_EXECUTOR)
				|| working(LOADER_EXECUTOR);
	}

	/** The pool that support-v4's loaders run on; its class is not public. */
	private static final Executor LOADER_EXECUTOR = loaderExecutor();

	private static Executor loaderExecutor() {
		try {
			java.lang.reflect.Field pool = Class.forName("android.support.v4.content.ModernAsyncTask")
					.getDeclaredField("THREAD_POOL_EXECUTOR");
			pool.setAccessible(true);
			return (Executor) pool.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean working(Executor executor) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	/** Runs the main thread's due messages; its clock moves on as it would while a user waits. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
	}

	/**
	 * Does what Android does with the activities and services the app started or finished since
	 * the last call. Returns whether anything changed.
	 */
	private boolean follow() {
		boolean changed = false;
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			changed |= runService(service);
		}
		Intent next = null;
		for (ActivityController<? extends Activity> c : stack) {
			Intent n = shadowOf(c.get()).getNextStartedActivity();
			if (n != null) {
				next = n;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				end(stack.remove(i));
				changed = true;
			}
		}
		if (next != null && next.getComponent() == null) {
			outside.add(next);
			changed = true;
		} else if (next != null) {
			if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				while (!stack.isEmpty()) {
					ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
					end(c);
					if (c.get().getClass().getName().equals(next.getComponent().getClassName())) {
						break;
					}
				}
			}
			if (!stack.isEmpty() && !stopped.contains(stack.get(stack.size() - 1))) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
				top.pause().stop();
				stopped.add(top);
			}
			stack.add(Robolectric.buildActivity(activityClass(next), next).setup());
			return true;
		}
		if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
			stack.get(stack.size() - 1).restart().resume();
			changed = true;
		}
		return changed;
	}

	private void end(ActivityController<? extends Activity> c) {
		if (!stopped.remove(c)) {
			c.pause().stop();
		}
		c.destroy();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private boolean runService(Intent intent) {
		if (intent.getComponent() == null) {
			outside.add(intent); // no such service here, as for the absent push service
			return false;
		}
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	// ----- what a user does

	/** Taps the list row or the view that shows the text. */
	public AppHost tap(String text) {
		ListView list = listWithRow(text);
		if (list != null) {
			int pos = rowPosition(list, text);
			list.performItemClick(rowView(list, pos), pos, list.getAdapter().getItemId(pos));
		} else {
			View view = find(text);
			if (view == null) {
				throw new AssertionError("nothing shows \"" + text + "\" on " + screen());
			}
			clickable(view).performClick();
		}
		settle();
		return this;
	}

	/** Taps the view with this id inside the list row that shows the text. */
	public AppHost tapIn(String rowText, int id) {
		ListView list = listWithRow(rowText);
		if (list == null) {
			throw new AssertionError("no row shows \"" + rowText + "\"");
		}
		View row = rowView(list, rowPosition(list, rowText));
		row.findViewById(id).performClick();
		settle();
		return this;
	}

	/** Taps the first shown view of this class, such as a button in a list. */
	public AppHost tapFirst(Class<? extends View> cls) {
		firstOf(current().getWindow().getDecorView(), cls).performClick();
		settle();
		return this;
	}

	/** Taps the view with this id in the current activity. */
	public AppHost tapId(int id) {
		View root = dialogRoot() != null ? dialogRoot() : current().getWindow().getDecorView();
		View view = visibleWithId(root, id);
		if (view == null) {
			throw new AssertionError("no visible view with id " + id);
		}
		view.performClick();
		settle();
		return this;
	}

	public AppHost longTap(String text) {
		ListView list = listWithRow(text);
		if (list == null) {
			throw new AssertionError("no row shows \"" + text + "\"");
		}
		int pos = rowPosition(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, pos), pos, list.getAdapter().getItemId(pos));
		settle();
		return this;
	}

	/** Types into the screen's text field and presses the keyboard's search key. */
	public AppHost search(String term) {
		EditText field = (EditText) firstOf(current().getWindow().getDecorView(), EditText.class);
		field.setText(term);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		return this;
	}

	/** Pulls the list down from its top by a thumb's length and lets go. */
	public AppHost pull() {
		ListView list = (ListView) firstOf(current().getWindow().getDecorView(), PullToRefreshListView.class);
		drag(list, 10, 400);
		settle();
		return this;
	}

	/** Flings the list to its end and lets it come to rest there. */
	public AppHost scrollToEnd() {
		ListView list = (ListView) firstOf(current().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, list.getHeight() - 10, 10);
			idle();
		}
		list.setSelection(list.getCount() - 1);
		drag(list, list.getHeight() - 10, list.getHeight() - 60);
		settle();
		return this;
	}

	private void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
		idle();
	}

	/** Drags a row of the sorting list by its handle to another place and lets go. */
	public AppHost dragRow(int from, int to) {
		com.mobeta.android.dslv.DragSortListView list = (com.mobeta.android.dslv.DragSortListView)
				firstOf(current().getWindow().getDecorView(), com.mobeta.android.dslv.DragSortListView.class);
		list.moveItem(from, to);
		settle();
		return this;
	}

	/**
	 * Plays the web engine's part for the screen's web view: fetches the page it was told to load
	 * from the server and reports it finished to the app's WebViewClient.
	 */
	public AppHost pageLoaded() {
		WebView web = (WebView) firstOf(current().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		fetch(url);
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		settle();
		return this;
	}

	/** A link in the screen's web view is followed, as the web engine would ask the app first. */
	public AppHost followLink(String url) {
		WebView web = (WebView) firstOf(current().getWindow().getDecorView(), WebView.class);
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
			pageLoaded();
		}
		settle();
		return this;
	}

	private static void fetch(String url) {
		if (url == null || !url.startsWith("http")) {
			return;
		}
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			c.getResponseCode();
			c.getInputStream().close();
		} catch (IOException e) {
			System.out.println("page failed to load: " + url + " " + e);
		}
	}

	/** Presses the back key: a shown dialog, else the activity, sees key down and key up. */
	public AppHost back() {
		Window.Callback target = shownDialog() != null ? shownDialog() : current();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		return this;
	}

	/** Answers the dialog on screen with the button that shows the text. */
	public AppHost answer(String button) {
		Dialog d = shownDialog();
		if (!(d instanceof AlertDialog)) {
			throw new AssertionError("no dialog is shown");
		}
		AlertDialog ad = (AlertDialog) d;
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			if (ad.getButton(which) != null && button.contentEquals(ad.getButton(which).getText())) {
				ad.getButton(which).performClick();
				settle();
				return this;
			}
		}
		throw new AssertionError("the dialog has no button " + button);
	}

	/** A push message as the push service delivers it to the app's receiver. */
	public AppHost push(String extra, String value, String action) {
		Intent intent = new Intent(action);
		intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(extra, value);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
		return this;
	}

	// ----- what the screen shows

	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out, false);
		return out;
	}

	/** The shown texts of the current activity, list rows included even when scrolled away. */
	public List<String> screenTexts() {
		List<String> out = new ArrayList<String>();
		collect(current().getWindow().getDecorView(), out, true);
		return out;
	}

	public String screen() {
		StringBuilder sb = new StringBuilder();
		if (stack.isEmpty()) {
			return "== (the app has closed)\n";
		}
		sb.append("== ").append(current().getClass().getSimpleName()).append('\n');
		for (String line : screenTexts()) {
			sb.append("  ").append(line).append('\n');
		}
		View menu = current().findViewById(R.id.fragcontainer2);
		if (menu instanceof ViewGroup && menu.getVisibility() != View.VISIBLE) {
			List<String> closed = new ArrayList<String>();
			for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
				collect(((ViewGroup) menu).getChildAt(i), closed, true);
			}
			sb.append("  (the menu, closed:) ").append(String.join(" | ", closed)).append('\n');
		}
		Dialog d = shownDialog();
		if (d != null) {
			sb.append("  [dialog] ").append(String.join(" | ", texts(d.getWindow().getDecorView()))).append('\n');
		}
		for (Intent intent : outside.subList(shownOutside, outside.size())) {
			sb.append("  [to another app] ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
		}
		shownOutside = outside.size();
		if (ShadowToast.getLatestToast() != null) {
			sb.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	/** Draws the current window into a PNG file; returns null when the window can't be drawn. */
	public File screenshot(File file) throws IOException {
		if (stack.isEmpty()) {
			return null;
		}
		View root = current().getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1);
		int h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try {
			endFades(root);
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			// The first frame starts the views' fades; the one drawn seconds later shows them ended.
			long now = SystemClock.uptimeMillis();
			setDrawingTime(root, now);
			root.draw(new Canvas(bitmap));
			setDrawingTime(root, now + 5000);
			bitmap.eraseColor(0);
			root.draw(new Canvas(bitmap));
		} catch (RuntimeException e) {
			System.out.println("  [png] not drawn: " + e);
			return null;
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Ends the fade of views that fragments left behind. A device's frames end it after a fifth
	 * of a second; here nothing draws between the steps.
	 */
	private static void endFades(View root) {
		try {
			java.lang.reflect.Field field = ViewGroup.class.getDeclaredField("mDisappearingChildren");
			field.setAccessible(true);
			for (View v : all(root)) {
				if (v instanceof ViewGroup && field.get(v) != null) {
					((List<?>) field.get(v)).clear();
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The frame time that view animations read, as the window's own drawing sets it. */
	private static void setDrawingTime(View root, long time) {
		try {
			java.lang.reflect.Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
			attachInfoField.setAccessible(true);
			Object attachInfo = attachInfoField.get(root);
			java.lang.reflect.Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.setLong(attachInfo, time);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collect(View view, List<String> out, boolean wholeLists) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (wholeLists && view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			AbsListView list = (AbsListView) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				List<String> row = texts(adapter.getView(i, null, list));
				if (!row.isEmpty()) {
					out.add("[" + i + "] " + String.join(" / ", row));
				}
			}
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out, wholeLists);
			}
		}
	}

	private ListView listWithRow(String text) {
		for (View v : all(current().getWindow().getDecorView())) {
			if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
					&& rowPosition((ListView) v, text) >= 0) {
				return (ListView) v;
			}
		}
		return null;
	}

	private static int rowPosition(ListView list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			for (String t : texts(adapter.getView(i, null, list))) {
				if (t.equals(text) || t.startsWith(text + "\n")) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The row's view as the list shows it, scrolled into view first. */
	private static View rowView(ListView list, int pos) {
		list.setSelection(pos);
		list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 320), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 400), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(pos, null, list);
	}

	private View find(String text) {
		View root = dialogRoot() != null ? dialogRoot() : current().getWindow().getDecorView();
		for (View v : all(root)) {
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		return null;
	}

	private View dialogRoot() {
		Dialog d = shownDialog();
		return d != null ? d.getWindow().getDecorView() : null;
	}

	/** The current activity's dialog that was shown last and still shows, or null. */
	public Dialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (shown.get(i).isShowing() && c == current()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static View clickable(View view) {
		View v = view;
		while (v != null && !v.isClickable()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v != null ? v : view;
	}

	private static View visibleWithId(View root, int id) {
		for (View v : all(root)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	private static View firstOf(View root, Class<?> cls) {
		for (View v : all(root)) {
			if (cls.isInstance(v) && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " on screen");
	}

	private static List<View> all(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) out.get(i);
				for (int j = 0; j < g.getChildCount(); j++) {
					out.add(g.getChildAt(j));
				}
			}
		}
		return out;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
