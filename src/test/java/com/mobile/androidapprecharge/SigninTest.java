/*
 * Exercises the sign-in screens under Robolectric against a backend started once for the class. It
 * covers form validation, a successful login and the preferences, token and request log it leaves,
 * a password the server refuses, the security-PIN screens, the forgot-PIN OTP path and the terms
 * and privacy links. Tests either sign in through Backend.signIn, or write the preferences
 * directly and start Signin with an empty intent, then follow each screen to the next with
 * Backend.next and Backend.start. The pin and typeCode helpers enter digits one keypad key or one
 * code box at a time, and dialogText and fragmentText read what the screens show.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {
    /**
     * Indexed by digit value, so pin maps the character '7' to KEYS[7]; a non-digit character
     * falls outside 0..9 and throws.
     */
    private static final int[] KEYS = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
            R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9};
    /**
     * One box per code digit, six in all, which matches the six digits the OTP pattern below
     * captures.
     */
    private static final int[] BOXES = {R.id.et_number1, R.id.et_number2, R.id.et_number3, R.id.et_number4,
            R.id.et_number5, R.id.et_number6};

    @BeforeClass
    public static void server() throws Exception {
        Backend.startServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        Backend.stopServer();
    }

    /**
     * Fills only the password, so the username error shows an empty username is caught even when a
     * password is present.
     */
    @Test
    public void launcherShowsTheFormAndAsksForAUsername() throws Exception {
        Intent launcher = Backend.launcher();
        assertEquals(Signin.class.getName(), launcher.getComponent().getClassName());

        Signin signin = Backend.start(Signin.class, launcher);
        ((EditText) signin.findViewById(R.id.etPassword)).setText("secret");
        signin.findViewById(R.id.bttnLogin).performClick();

        CustomTextInputLayout username = signin.findViewById(R.id.CustomTextInputLayout);
        assertEquals("Please enter valid Username", username.getError().toString());
    }

    /**
     * Checks the preferences that a login with Remember off writes, and the token it sends.
     */
    @Test
    public void loginOpensDashboardAndWritesThePreferences() throws Exception {
        Signin signin = Backend.signIn("retailer", "retailer@123", false);
        Backend.next(signin, Dashboard.class);
        assertTrue(signin.isFinishing());
        SharedPreferences p = Backend.prefs();
        assertEquals("retailer", p.getString("Username", null));
        assertEquals("retailer@123", p.getString("Password", null));
        assertEquals("Rakesh Retailer", p.getString("Name", null));
        assertEquals("Retailer", p.getString("Usertype", null));
        assertEquals("9800000005", p.getString("Mobile", null));
        assertEquals("on", p.getString("pinsecurity", null));
        assertEquals("yes", p.getString("EnableGateway", null));
        assertEquals("Off", p.getString("Remember", null));
        assertEquals("en", p.getString("lang", null));
        assertFalse(Signin.token.isEmpty());
        // The value kept in Signin.token must appear as a token parameter in the request log.
        assertTrue(Backend.log.toString().contains("&token=" + Signin.token));
        // The password goes in the form body, never in a request's address.
        assertTrue(Backend.log.toString().contains("POST /mobile4/login.aspx\n"));
        // (?s) lets .* cross line breaks while [^\n]* keeps the match inside one request line, so
        // the assertion fails if any GET or POST line carries Password= in its address.
        assertFalse(Backend.log.toString().matches("(?s).*(GET|POST) [^\n]*Password=.*"));
    }

    /**
     * What the app prints while logging in must show the address with the password replaced by
     * ***. It must contain neither the raw password nor its URL-encoded form, in which @ becomes
     * %40.
     */
    @Test
    public void loginPrintsItsAddressWithThePasswordMasked() throws Exception {
        ByteArrayOutputStream out = Backend.printed();
        Backend.next(Backend.signIn("retailer", "retailer@123", false), Dashboard.class);
        assertTrue(out.toString().contains("login.aspx?UserName=retailer&Password=***&update=true"));
        assertFalse(out.toString().contains("retailer@123") || out.toString().contains("retailer%40123"));
    }

    /**
     * An empty password is caught on the phone with a field error. A wrong password reaches the
     * server, whose message must appear in the dialog, and no activity is started.
     */
    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyOneTheFieldsError() throws Exception {
        Signin signin = Backend.signIn("retailer", "", false);
        CustomTextInputLayout password = signin.findViewById(R.id.CustomTextInputLayout2);
        assertEquals("Please enter the password", password.getError().toString());

        ((EditText) signin.findViewById(R.id.etPassword)).setText("wrong");
        signin.findViewById(R.id.bttnLogin).performClick();
        // dialogText gives null until a dialog with tvDialogText exists, so the comparison puts
        // the literal first.
        Backend.waitUntil(() -> "Invalid username or password".equals(dialogText()));
        assertNull(shadowOf(signin).peekNextStartedActivity());
    }

    /**
     * Follows the remembered-login chain: once Remember is On, a fresh Signin finishes and opens
     * the PIN screen in create mode. The confirm screen then stores the matching PIN as HomePin,
     * and the PIN screen that follows asks for it before the dashboard opens.
     */
    @Test
    public void rememberedLoginCreatesThePinThenAsksForIt() throws Exception {
        Signin signin = Backend.signIn("user", "user@123", true);
        Backend.next(signin, Dashboard.class);
        assertEquals("On", Backend.prefs().getString("Remember", null));

        // An empty intent starts Signin with no extras, as a relaunch would.
        Signin again = Backend.start(Signin.class, new Intent());
        assertTrue(again.isFinishing());
        ActivitySecurityPin create = Backend.start(ActivitySecurityPin.class, Backend.next(again, ActivitySecurityPin.class));
        assertEquals("Create Security PIN", Backend.text(create.getWindow().getDecorView(), R.id.tv_title));
        pin(create, "2468");
        ActivitySecurityPinConfirm confirm = Backend.start(ActivitySecurityPinConfirm.class,
                Backend.next(create, ActivitySecurityPinConfirm.class));
        pin(confirm, "2468");
        assertEquals("2468", Backend.prefs().getString("HomePin", null));
        ActivitySecurityPin login = Backend.start(ActivitySecurityPin.class, Backend.next(confirm, ActivitySecurityPin.class));
        assertEquals("Enter PIN", Backend.text(login.getWindow().getDecorView(), R.id.tv_title));
        pin(login, "2468");
        Backend.next(login, Dashboard.class);
        assertTrue(login.isFinishing());
    }

    /**
     * Writes Remember and HomePin straight into the preferences, so no login is needed; 1358
     * differs from the stored 1357 only in the last digit.
     */
    @Test
    public void aDifferentConfirmationAndAWrongPinAreRefused() throws Exception {
        Backend.prefs().edit().putString("Remember", "On").putString("HomePin", "1357").commit();
        Signin signin = Backend.start(Signin.class, new Intent());
        ActivitySecurityPin login = Backend.start(ActivitySecurityPin.class, Backend.next(signin, ActivitySecurityPin.class));
        pin(login, "1358");
        assertEquals("Wrong PIN!!!", ShadowToast.getTextOfLatestToast());
        // A refused PIN also clears the typed digits.
        assertEquals("", Backend.text(login.getWindow().getDecorView(), R.id.password_field));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Starts the confirm screen directly with the extras it reads, Type and the first PIN as
        // Data: here 2580 is stored and 2581 is typed.
        Intent created = new Intent().putExtra("Type", "Create").putExtra("Data", "2580");
        ActivitySecurityPinConfirm confirm = Backend.start(ActivitySecurityPinConfirm.class, created);
        pin(confirm, "2581");
        assertEquals("PIN NOT MATCH!!!", ShadowToast.getTextOfLatestToast());
        // The stored PIN keeps its old value 1357 after the mismatch.
        assertEquals("1357", Backend.prefs().getString("HomePin", null));
        assertNull(shadowOf(confirm).peekNextStartedActivity());
    }

    /**
     * After a real login, opens the PIN screen in Login mode and taps forgot-PIN. The six-digit
     * OTP is read from the log line that names the mobile and username. A wrong code must keep the
     * OTP screen open, and the right one must open the PIN screen titled New Security PIN.
     */
    @Test
    public void forgotPinTakesTheServersOtpAndOpensEditMode() throws Exception {
        Signin signin = Backend.signIn("dist", "dist@123", false);
        Backend.next(signin, Dashboard.class);
        ActivitySecurityPin pinScreen = Backend.start(ActivitySecurityPin.class, new Intent().putExtra("Type", "Login"));
        pinScreen.findViewById(R.id.tv_forgot_pin).performClick();
        ActivityForgotOTP otp = Backend.start(ActivityForgotOTP.class, Backend.next(pinScreen, ActivityForgotOTP.class));
        Backend.waitUntil(() -> "OTP sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The matcher is made on empty input and reset onto the current log at each poll; group(1)
        // is read after the wait ends, when the last find succeeded.
        Matcher m = Pattern.compile("OTP for 9800000004 \\(dist\\): (\\d{6})").matcher("");
        Backend.waitUntil(() -> m.reset(Backend.log).find());
        String code = m.group(1);

        // Adds one to the first digit modulo 10, so the typed code always differs from the real
        // one: for 905123 the 9 becomes 0, giving 005123.
        typeCode(otp, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        Backend.waitUntil(() -> "Invalid OTP".equals(dialogText()));
        assertFalse(otp.isFinishing());

        typeCode(otp, code);
        // The right code finishes the OTP screen, and the test waits for that before reading its
        // next intent.
        Backend.waitUntil(otp::isFinishing);
        ActivitySecurityPin edit = Backend.start(ActivitySecurityPin.class, Backend.next(otp, ActivitySecurityPin.class));
        assertEquals("New Security PIN", Backend.text(edit.getWindow().getDecorView(), R.id.tv_title));
    }

    /**
     * The terms text holds two clickable spans, and each must start ActivityTermAndPrivacy. The
     * page started from the second span must show both fragments filled with the expected text.
     */
    @Test
    public void termsAndPrivacyLinksShowThePageFromTheServer() throws Exception {
        Signin signin = Backend.start(Signin.class, new Intent());
        TextView links = signin.findViewById(R.id.tvtandc);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(links);
        Backend.next(signin, ActivityTermAndPrivacy.class);
        spans[1].onClick(links);
        ActivityTermAndPrivacy page = Backend.start(ActivityTermAndPrivacy.class, Backend.next(signin, ActivityTermAndPrivacy.class));
        Backend.waitUntil(() -> fragmentText(page, R.id.fragmentTerms).contains("Recharges and bill payments are final")
                && fragmentText(page, R.id.fragmentPrivacy).contains("We never sell them"));
    }

    /**
     * Clicks one keypad key per character; for example, "2468" clicks the keys for 2, 4, 6 and 8
     * in that order.
     */
    private static void pin(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /**
     * Sets each of the six boxes to one character of code, so code must have at least six
     * characters or substring throws.
     */
    private static void typeCode(Activity screen, String code) {
        for (int i = 0; i < 6; i++) {
            ((EditText) screen.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Reads tvData inside the view of the fragment held in the given container id.
     */
    private static String fragmentText(ActivityTermAndPrivacy page, int fragment) {
        return Backend.text(page.getSupportFragmentManager().findFragmentById(fragment).getView(), R.id.tvData);
    }

    /**
     * Returns null when no dialog has been shown yet or the latest one has no tvDialogText, so
     * callers can poll before the dialog appears.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tvDialogText);
        return text == null ? null : text.getText().toString();
    }
}
