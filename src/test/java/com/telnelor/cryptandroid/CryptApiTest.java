/*
 * Checks CryptApi's pure helpers directly, and its login request against the backend started by
 * TestSupport.
 */
package com.telnelor.cryptandroid;

import static com.telnelor.cryptandroid.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Dialog;
import android.widget.TextView;

import com.telnelor.cryptandroid.api.CryptApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class CryptApiTest {

	@Test
	public void urlsLabelsAndDates() throws Exception {
		CryptApi api = new CryptApi(app());
		HashMap<String, String> plain = new HashMap<>();
		// buildUrl appends parameters unencoded, so the space stays as it is.
		assertEquals("http://h/p", api.buildUrl("http://h/p", plain));
		plain.put("a", "1 2");
		assertEquals("http://h/p?a=1 2", api.buildUrl("http://h/p", plain));
		// A LinkedHashMap keeps parameter order for the expected string. SubmitBuildUrl
		// form-encodes, turning a space into +, & into %26 and é into its UTF-8 bytes %C3%A9.
		LinkedHashMap<String, String> encoded = new LinkedHashMap<>();
		encoded.put("q", "a b&c");
		encoded.put("k", "é");
		assertEquals("http://h/p?q=a+b%26c&k=%C3%A9", api.SubmitBuildUrl("http://h/p", encoded));

		// Every line gets a trailing newline, including the last one, which had none.
		assertEquals("a\nb\n", api.stringifyStream(
				new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8))));

		// A zero timestamp formats as a single space in all three formats.
		assertEquals(" ", CryptApi.getDate(0));
		assertEquals(" ", CryptApi.getDayAndYear(0));
		assertEquals(" ", CryptApi.getTime(0));
		Calendar when = Calendar.getInstance();
		// clear then set builds exactly 13:07 local time, so the 12-hour format shows PM 01:07 and
		// the 24-hour one shows 13:07.
		when.clear();
		when.set(2020, Calendar.JANUARY, 5, 13, 7);
		assertEquals("January 5, 2020  PM 01:07", CryptApi.getDate(when.getTimeInMillis()));
		assertEquals("Jan 5, 2020 (Sun)", CryptApi.getDayAndYear(when.getTimeInMillis()));
		assertEquals("13:07", CryptApi.getTime(when.getTimeInMillis()));

		// A null ID and the literal string "null" both produce an empty value after the label.
		assertEquals("Welcome,  ", CryptApi.setTitleUserId(null));
		assertEquals("Welcome, bob", CryptApi.setTitleUserId("bob"));
		assertEquals("Project Name :  ", CryptApi.setTitleProjectInfo("null"));
		assertEquals("Approver : amy", CryptApi.setTitleApproverInfo("amy"));

		Dialog dialog = CryptApi.makeDialogForLoading(app(), R.string.login_message);
		TextView message = dialog.findViewById(R.id.dialog_Message_textView);
		assertEquals(app().getString(R.string.login_message), message.getText().toString());
	}

	@Test
	public void loginResponseReportsTheBackendsErrorStatus() throws Exception {
		TestSupport.startBackend();
		// The message shows that getLoginResponse turns a 500 reply status into an IOException.
		IOException error = assertThrows(IOException.class,
				() -> new CryptApi(app()).getLoginResponse("someone"));
		assertEquals("Got error response : 500", error.getMessage());
	}
}
