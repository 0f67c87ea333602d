/*
 * Checks the feedback form reached from settings: whitespace-only content and a malformed email
 * are refused by the app before any request, and a valid form is stored by the StandIn with the
 * user's uid and the app's version code. A second run taps submit twice in a row and checks that
 * both submissions arrive and that no dialog is left showing. The toast helper reads the text from
 * the app's custom toast view.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J29: feedback from settings, refused when empty or with a bad email address, stored by the stand-in otherwise. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void feedbackIsCheckedThenStored() throws Exception {
		Application app = Host.boot();
		// The settings screen is built first and logged in afterwards, so the login happens on a
		// screen that is already running.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
		Host.login(more, "xiaotao88");
		more.findViewById(R.id.send_suggest).performClick();
		final FeedBackActivity feedback = Host.follow();
		EditText content = (EditText) feedback.findViewById(R.id.etTextContent);
		EditText contact = (EditText) feedback.findViewById(R.id.contact_way);

		content.setText("   ");
		feedback.findViewById(R.id.ivSubmit).performClick();
		// Content made only of spaces counts as empty.
		assertEquals("提交内容不能为空！", toast());
		content.setText("图片加载太慢了");
		contact.setText("taozi@");
		feedback.findViewById(R.id.ivSubmit).performClick();
		assertEquals("请您输入正确的邮箱!", toast());
		// Neither refused attempt reached the StandIn.
		assertTrue(StandIn.feedback().isEmpty());

		contact.setText("taozi@example.com");
		feedback.findViewById(R.id.ivSubmit).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("提交成功！", toast());
		List<StandIn.Feedback> stored = StandIn.feedback();
		assertEquals(1, stored.size());
		// The stored uid "2" is the logged-in account's id on the StandIn, and versionCode "1" is
		// the app's version.
		assertEquals("2", stored.get(0).uid);
		assertEquals("图片加载太慢了", stored.get(0).content);
		assertEquals("taozi@example.com", stored.get(0).contactWay);
		assertEquals("1", stored.get(0).versionCode);

		// a quick second tap on submit, before the loading dialog shows: no dialog is left open
		more.findViewById(R.id.send_suggest).performClick();
		final FeedBackActivity again = Host.follow();
		((EditText) again.findViewById(R.id.etTextContent)).setText("图片加载太慢了");
		((EditText) again.findViewById(R.id.contact_way)).setText("taozi@example.com");
		again.findViewById(R.id.ivSubmit).performClick();
		// Both taps submit: the earlier entry plus two new ones gives the 3 that the wait below
		// expects.
		again.findViewById(R.id.ivSubmit).performClick();
		Host.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandIn.feedback().size() == 3 && again.isFinishing();
			}
		});
		// Every dialog shown during the test must be closed once the screen finishes.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	/** The app's toasts carry their text in a custom view. */
	private static String toast() {
		// Any toast text is read through R.id.text, so this only fits toasts built with the app's
		// own view.
		Toast t = ShadowToast.getLatestToast();
		return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}
}
