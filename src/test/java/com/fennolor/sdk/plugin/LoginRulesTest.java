/*
 * Checks the rules the login screens rest on. For FormatCheck, each case passes or fails together
 * with its toast string. For checkErrorType, it covers which codes are handled and what each one
 * triggers. For AccountSaveInfo, it covers the order of saved accounts and the ten-account limit.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the login jobs rest on: FormatCheck's input rules and their toasts, the error-code
 * branches of checkErrorType, and AccountSaveInfo's most-recent-first order with its ten-account
 * cap.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest extends LoginTestBase {

    @Test
    public void formatCheckRulesShowTheirStrings() {
        // Clears any earlier toast, so the first case sees only its own.
        ShadowToast.reset();
        // Each pair is an input and the toast it should raise, with null meaning a pass: 2 and 17
        // characters fail, 3 and 16 pass, and uppercase letters or a leading digit fail.
        String[][] usernames = {{"", "error_msg_input_username"}, {"Alice", "error_msg_error_username"},
                {"1alice", "error_msg_error_username"}, {"al", "error_msg_length_username"},
                {"abcdefghijklmnopq", "error_msg_length_username"}, {"abc", null}, {"abcdefghijklmnop", null}};
        for (String[] c : usernames) {
            assertRule(c[0], FormatCheck.checkUsername(c[0]), c[1]);
        }
        // Each row is a password, its confirmation and the expected toast. Lengths 5 and 19,
        // digits only, letters only and an underscore all fail, while "abc123" passes.
        String[][] passwords = {{"", "abc123", "error_msg_password_null"}, {"abc123", "abc124", "error_msg_differ_password"},
                {"ab123", "ab123", "password_invalid"}, {"abcdefghij123456789", "abcdefghij123456789", "password_invalid"},
                {"123456", "123456", "password_invalid"}, {"abcdef", "abcdef", "password_invalid"},
                {"abc_123", "abc_123", "password_invalid"}, {"abc123", "abc123", null}};
        for (String[] c : passwords) {
            assertRule(c[0], FormatCheck.checkPassword(c[0], c[1], game, false), c[2]);
        }
        // With the last argument true, the same kind of failure raises new_password_invalid
        // instead.
        assertRule("new", FormatCheck.checkPassword("12345", "12345", game, true), "new_password_invalid");
        // A null context makes even a valid pair fail.
        assertFalse(FormatCheck.checkPassword("abc123", "abc123", null, false));

        for (String email : new String[]{"dave@example.com", "d.e-f@mail-host.co.uk"}) {
            assertTrue(email, FormatCheck.checkEmailAddress(email));
        }
        for (String email : new String[]{null, "", "dave@example", "@example.com", "da ve@example.com", "dave@@example.com"}) {
            assertFalse(email, FormatCheck.checkEmailAddress(email));
        }
        // Six letters or digits pass; wrong lengths, a symbol, empty and null fail.
        assertTrue(FormatCheck.checkCaptchaAddress("12ab56"));
        for (String code : new String[]{null, "", "12345", "1234567", "12345!"}) {
            assertFalse(code, FormatCheck.checkCaptchaAddress(code));
        }
    }

    /**
     * Idles first so a toast posted to the main looper has shown. A case passes exactly when no
     * toast name is expected, and the toast text must match that string, or be null.
     */
    private void assertRule(String input, boolean passed, String toastName) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(input, toastName == null, passed);
        assertEquals(input, toastName == null ? null : string(toastName), toast());
        // Reset so that the next case sees no leftover toast.
        ShadowToast.reset();
    }

    @Test
    public void otherCodesOfCheckErrorType() throws Exception {
        // Counts the existing paths so that only requests made from here on are checked.
        int requests = server.paths().size();
        // 10038 is handled, fetches a new signature from /api/sig and shows its toast.
        assertTrue(FennoLorSDK.checkErrorType("10038", null));
        runUntil(() -> server.paths().size() > requests);
        assertEquals("/api/sig", server.paths().get(requests));
        assertEquals(string("error_code_10038"), toast());

        // 10146 is handled with a dialog instead of a toast.
        assertTrue(FennoLorSDK.checkErrorType("10146", null));
        runUntil(() -> string("error_code_10146").equals(dialogText()));

        Map<String, String> reply = new HashMap<String, String>();
        // Null and 10003 are handled by neither overload.
        for (String code : new String[]{null, "10003"}) {
            assertFalse(code, FennoLorSDK.checkErrorType(code, null));
            assertFalse(code, FennoLorSDK.checkErrorType(game, code, reply, null, null));
        }
    }

    @Test
    public void savedAccountsAreMostRecentFirstAndKeepTen() throws Exception {
        AccountSaveInfo accounts = FennoLorSDK.getAccountInfo();
        List<AccountKey> saved = new ArrayList<AccountKey>();
        // Eleven saves; each key is added at the front of the list, so it mirrors
        // most-recent-first.
        for (int i = 0; i < 11; i++) {
            saved.add(0, save(new JSONObject().put("openid", "op" + i).put("token", "t" + i).put("usertype", "0")
                    .put("showtype", "1").put("showname", "name" + i).put("userid", "U" + i)));
        }
        // Only the ten most recent are kept, so the first save, op0, is dropped.
        assertEquals(saved.subList(0, 10), accounts.getAccountList());
        // The dropped account's stored fields are removed as well.
        assertTrue(accounts.getAccountMap(saved.get(10)).isEmpty());
        assertNull(accounts.getAccountMap(saved.get(10)).get("token"));

        // Saving an account again moves it to the front without a second entry.
        AccountKey again = save(new JSONObject().put("openid", "op5").put("token", "t5b").put("usertype", "0")
                .put("showtype", "1").put("showname", "name5").put("userid", "U5"));
        List<AccountKey> order = accounts.getAccountList();
        assertEquals(again, order.get(0));
        // Saving op5 again keeps the list at ten entries, holding op5 once, and makes it the
        // current account with the new token.
        assertEquals(10, order.size());
        assertEquals(1, Collections.frequency(order, again));
        assertEquals("t5b", accounts.getAccountMap(again).get("token"));
        assertEquals(again, accounts.getCurAccount());
    }
}
