/*
 * Opens the engine's screens and dialogs through the Engine stub or GameAct, idles the main looper
 * so posted UI work runs, and inspects the result through Robolectric shadows. It covers the web
 * browser dialog and its script bridge, activities started by intent, and the quit and retry
 * dialogs. It also covers CDialog's layout and xEditText's key handling.
 */
package cn.galtatro.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The screens and dialogs the engine and the player open. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	/**
	 * Depth-first search that returns the first WebView in the tree, or null when there is none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static Object js(Object bridge, String name) throws Exception {
		// getMethod finds only public no-argument methods, so the bridge method must be public.
		Method m = bridge.getClass().getMethod(name);
		// The page reaches only the methods that are marked for it.
		assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
		// Allows invoke to go ahead even if the bridge's class is not public.
		m.setAccessible(true);
		return m.invoke(bridge);
	}

	@Test
	public void webPageLoadsItsLinksInPlaceAndPageScriptCloses() throws Exception {
		Engine engine = Engine.start();
		engine.openWebView("http://localhost/notice");
		Engine.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebBrowser && dialog.isShowing());
		WebView web = webView(dialog.getWindow().getDecorView());
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://localhost/notice", shadow.getLastLoadedUrl());
		// True means the client took the URL itself, and it loaded the URL into the same web view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/next"));
		assertEquals("http://localhost/next", shadow.getLastLoadedUrl());
		// The page reaches the bridge under the name "js2and"; j4GetOs answers "android" and
		// j4Close dismisses the dialog.
		Object bridge = shadow.getJavascriptInterface("js2and");
		assertEquals("android", js(bridge, "j4GetOs"));
		js(bridge, "j4Close");
		assertFalse(dialog.isShowing());

		engine.openWebView("http://localhost/down");
		Engine.idle();
		Dialog failing = ShadowDialog.getLatestDialog();
		WebView web2 = webView(failing.getWindow().getDecorView());
		// A load error reported to the client dismisses the dialog; the code and description are
		// not checked.
		shadowOf(web2).getWebViewClient().onReceivedError(web2, -2, "offline", "http://localhost/down");
		assertFalse(failing.isShowing());
	}

	@Test
	public void clientUpdateOpensTheBrowserAndFinishes() {
		Engine engine = Engine.start();
		// The update URL is opened with ACTION_VIEW and GameAct then finishes.
		engine.updateClient("http://localhost/game.apk");
		Engine.idle();
		Intent it = shadowOf(GameAct.instance).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://localhost/game.apk", it.getDataString());
		assertTrue(GameAct.instance.isFinishing());
	}

	@Test
	public void locationSettingsAndCameraAreOpened() {
		Engine engine = Engine.start();
		// Both the location settings and the camera are started for a result.
		engine.openLocationSetting();
		Engine.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(GameAct.instance).getNextStartedActivityForResult().intent.getAction());
		engine.openCamera();
		Engine.idle();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(GameAct.instance).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void backPressAsksToQuitAndCancelStays() throws Exception {
		Engine engine = Engine.start();
		GameAct act = GameAct.instance;
		engine.gameExit();
		// The dialog may be shown from another thread, so this polls every 10 ms for up to about 1
		// second.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(10);
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		act.onBackPressed();
		Engine.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
		// The negative button closes the quit dialog and GameAct keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Engine.idle();
		assertFalse(dialog.isShowing());
		assertFalse(act.isFinishing());
	}

	@Test
	public void networkCheckShowsTheSplashOrOffersRetry() {
		GameAct act = Engine.launch();
		act.onCompletion(new MediaPlayer());
		// With a network, checkNetAndStart leaves the splash showing with its video first.
		act.checkNetAndStart();
		ViewGroup splash = (ViewGroup) Engine.content(act).getChildAt(0);
		assertTrue(splash.getChildAt(0) instanceof ScaleVideoView);

		act.onCompletion(new MediaPlayer());
		GameAct.gameAccount.OnInitCB();
		Engine.idle();
		// OnInitCB after the video ends leaves that same splash in place.
		assertSame(splash, Engine.content(act).getChildAt(0));

		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a dialog offers Retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		act.onCompletion(new MediaPlayer());
		act.checkNetAndStart();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Engine.idle();
		// After Retry this dialog is no longer the latest, and the content's first child is the
		// GameView.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertTrue(Engine.content(act).getChildAt(0) instanceof GameView);
	}

	@Test
	public void cDialogShowsItsContentInTheDefaultStyle() {
		GameAct act = Engine.launch();
		CDialog d = new CDialog(act, "Hello");
		assertEquals("Hello", d.text_content.getText().toString());
		d.setDefaultStyle();
		// The default style gives 20-pixel inner margins on OK and cancel and opaque black content
		// text.
		assertEquals(20, ((LinearLayout.LayoutParams) d.btn_ok.getLayoutParams()).rightMargin);
		assertEquals(20, ((LinearLayout.LayoutParams) d.btn_cancel.getLayoutParams()).leftMargin);
		assertEquals(0xFF000000, d.text_content.getCurrentTextColor());
		d.hideBtnClose();
		assertEquals(View.GONE, d.btn_close.getVisibility());
		// setContent also takes a string resource id.
		d.setContent(cn.galtatro.tgf.dk.R.string.ui_quit_conment);
		assertEquals("Quit the game?", d.text_content.getText().toString());
		d.showDialog();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The shown dialog holds the same TextView under the content id.
		assertSame(d.text_content, shown.findViewById(cn.galtatro.tgf.dk.R.id.content));
		d.closeDialog();
		assertFalse(shown.isShowing());
	}

	@Test
	public void xEditTextSwallowsKeysBeforeTheIme() {
		xEditText edit = new xEditText(Engine.launch());
		// Returning true from dispatchKeyEventPreIme means the back key is consumed before the
		// input method sees it.
		assertTrue(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
