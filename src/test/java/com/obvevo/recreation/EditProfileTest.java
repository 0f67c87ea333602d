/*
 * Walks the profile editor from the settings screen through its nickname, sex and birthday
 * dialogs, and checks each change both on screen and in the StandIn user record. Each dialog is
 * fetched with ShadowDialog.getLatestDialog right after its row is clicked, so the click has to
 * come before the fetch. Leaving the editor is checked last, through the result it sets for the
 * profile screen.
 */
package com.obvevo.recreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** J18: edit nickname, sex and birthday from the settings screen (and its "my profile" row, F10). */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	@Test
	public void nicknameSexAndBirthdayChangeOnTheStandIn() throws Exception {
		Host.boot();
		MoreActivity more = LoginTest.settingsAs("jiemen001");
		// the "my profile" row opens one's own profile
		more.findViewById(R.id.title_lay).performClick();
		// The profile row only starts UserInfoActivity; the test reads that intent without
		// bringing the screen up, then goes on from the settings screen's edit_userinfo button.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.edit_userinfo).performClick();
		EditUserInfoActivity edit = Host.follow();
		View shown = edit.getWindow().getDecorView();
		assertEquals("小闷闷", LoginTest.text(shown, R.id.edit_show_nick));

		edit.findViewById(R.id.edit_nick).performClick();
		Dialog nick = ShadowDialog.getLatestDialog();
		TextView input = (TextView) nick.findViewById(R.id.txt_et);
		// A padded single character gets the length message, while whitespace alone gets the
		// empty-nickname message, so the two refusals are told apart.
		input.setText(" 闷 ");
		nick.findViewById(R.id.txt_ok).performClick();
		assertEquals("请输入2-10个字的昵称", LoginTest.toast());
		input.setText("  ");
		nick.findViewById(R.id.txt_ok).performClick();
		assertEquals("昵称不能为空", LoginTest.toast());
		input.setText("闷闷不乐的猫");
		nick.findViewById(R.id.txt_ok).performClick();
		// The new nickname is saved on the server before it is shown, so the test polls the label
		// instead of reading it at once.
		LoginTest.waitForText(shown, R.id.edit_show_nick, "闷闷不乐的猫");
		assertEquals("闷闷不乐的猫", StandIn.user("jiemen001").getString("nickname"));

		edit.findViewById(R.id.edit_sex).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		((RadioButton) ((RadioGroup) sex.findViewById(R.id.g_sex)).getChildAt(0)).setChecked(true);
		sex.findViewById(R.id.sex_ok).performClick();
		LoginTest.waitForText(shown, R.id.edit_show_sex, "男");
		assertEquals(1, StandIn.user("jiemen001").getIntValue("sex"));

		edit.findViewById(R.id.edit_birthday).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		((DatePicker) birthday.findViewById(R.id.birthday_val)).updateDate(1990, 4, 3);
		birthday.findViewById(R.id.birthday_ok).performClick();
		LoginTest.waitForText(shown, R.id.edit_show_birthday, "1990-5-3");
		assertEquals("1990-05-03", StandIn.user("jiemen001").getString("birthday"));

		// leaving hands the shown values back to the profile screen
		edit.findViewById(R.id.back).performClick();
		Intent result = shadowOf(edit).getResultIntent();
		// The back button finishes with result code 68, and carries nickName and birthday extras
		// in the on-screen format, not the stored one.
		assertEquals(68, shadowOf(edit).getResultCode());
		assertEquals("闷闷不乐的猫", result.getStringExtra("nickName"));
		assertEquals("1990-5-3", result.getStringExtra("birthday"));
	}
}
