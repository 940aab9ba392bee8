/*
 * Exercises AccountFragment's sign-in, registration and external sign-in paths against the stub
 * server, hosted in a bare activity that records each callback. setUp starts the stub server, then
 * attaches a fresh fragment with commitNow so its views exist before any test touches them. The
 * helpers read fields, errors and visibility from the fragment's view. Tests fill in fields,
 * click, and use waitFor wherever the answer comes back asynchronously, then check which form is
 * shown and what the host recorded.
 */
package com.garmeria.shahrnama.module;

import static com.garmeria.testing.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmeria.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /**
     * Each callback appends one line to calls, so a test can compare the whole sequence of
     * callbacks as a single string.
     */
    public static class Host extends Activity implements AccountFragment.Callbacks {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSignedIn(String userName, AccountFragment.Provider provider) {
            calls.add("in " + userName + " " + provider);
        }

        @Override
        public void onSignedOut() {
            calls.add("out");
        }
    }

    private Host host;
    private AccountFragment fragment;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        host = Robolectric.setupActivity(Host.class);
        fragment = new AccountFragment();
        // commitNow adds the fragment synchronously, so getView is not null when the helpers run.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private EditText field(int id) {
        return (EditText) view(id);
    }

    /**
     * Returns null when the field has no error, so tests can assert that an error was never set.
     */
    private String error(int id) {
        CharSequence error = field(id).getError();
        return error == null ? null : error.toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Both fields are filled before the click, so validation sees both values in the same pass.
     */
    private void signIn(String email, String password) {
        field(R.id.email).setText(email);
        field(R.id.password).setText(password);
        view(R.id.sign_in).performClick();
    }

    @Test
    public void signsInAndOut() throws Exception {
        signIn("ali@example.com", "secret");
        waitFor("the user form", () -> shown(R.id.user_form));
        assertEquals("ali@example.com", ((TextView) view(R.id.user_id)).getText().toString());
        assertEquals("[in ali@example.com Safa]", host.calls.toString());

        view(R.id.sign_out).performClick();
        // Signing out switches forms at once without waiting, and "out" is recorded after the
        // sign-in.
        assertTrue(shown(R.id.login_form));
        assertEquals("[in ali@example.com Safa, out]", host.calls.toString());
    }

    @Test
    public void loginFieldsAreChecked() {
        // Empty input fails on both fields as required. The second attempt shows that an address
        // lacking its @ and a two-character password fail with format errors instead, and nothing
        // reaches the host.
        signIn("", "");
        assertEquals(host.getString(R.string.fragment_login_error_field_required), error(R.id.email));
        assertEquals(host.getString(R.string.fragment_login_error_field_required), error(R.id.password));
        signIn("ali.example.com", "se");
        assertEquals(host.getString(R.string.fragment_login_error_invalid_email), error(R.id.email));
        assertEquals(host.getString(R.string.fragment_login_error_invalid_password), error(R.id.password));
        assertTrue(shown(R.id.login_form));
        assertTrue(host.calls.isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // After the reply, the refusal lands on the password field; the login form stays and no
        // callback fires.
        signIn("ali@example.com", "wrong");
        waitFor("the answer", () -> error(R.id.password) != null);
        assertEquals(host.getString(R.string.fragment_login_error_incorrect_password), error(R.id.password));
        assertTrue(shown(R.id.login_form));
        assertTrue(host.calls.isEmpty());
    }

    @Test
    public void anUnknownAccountRegistersAndSignsIn() throws Exception {
        // A fresh address on every run keeps the account unknown to the stub server, so the offer
        // to register always appears.
        final String email = "new" + System.nanoTime() + "@example.com";
        signIn(email, "pass1");
        waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.fragment_login_message_register_account),
                shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handler run and switch forms before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(R.id.registration_form));
        // The email typed at sign-in carries over into the registration form.
        assertEquals(email, field(R.id.registration_email).getText().toString());

        field(R.id.registration_password).setText("pass1");
        field(R.id.registration_password_repeat).setText("pass2");
        view(R.id.registration_send).performClick();
        // A mismatch is reported at once on the repeat field, with no waiting.
        assertEquals(host.getString(R.string.fragment_login_error_passwords_mismatch), error(R.id.registration_password_repeat));

        field(R.id.registration_password_repeat).setText("pass1");
        // With matching passwords and a first name, registration goes ahead and also signs in. The
        // host sees exactly one sign-in and a success dialog is shown.
        field(R.id.registration_first_name).setText("Nima");
        view(R.id.registration_send).performClick();
        waitFor("the user form", () -> shown(R.id.user_form));
        assertEquals("[in " + email + " Safa]", host.calls.toString());
        assertEquals(host.getString(R.string.fragment_login_message_registration_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void registrationChecksItsFieldsAndATakenName() throws Exception {
        // Setting the state directly opens the registration form without going through sign-in
        // first.
        fragment.setState(AccountFragment.State.Registration);
        view(R.id.registration_send).performClick();
        assertEquals(host.getString(R.string.fragment_login_error_field_required), error(R.id.registration_email));
        assertEquals(host.getString(R.string.fragment_login_error_field_required), error(R.id.registration_password));
        assertEquals(host.getString(R.string.fragment_login_error_field_required), error(R.id.registration_password_repeat));

        field(R.id.registration_email).setText("sara@example.com");
        field(R.id.registration_password).setText("abc");
        field(R.id.registration_password_repeat).setText("abc");
        view(R.id.registration_send).performClick();
        // Valid fields leave no email error. The stub server then refuses the address, which
        // returns the fragment to the login form with a failure dialog.
        assertNull(error(R.id.registration_email));
        waitFor("the refusal", () -> shown(R.id.login_form));
        assertEquals(host.getString(R.string.fragment_login_error_registration_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(host.calls.isEmpty());
    }

    @Test
    public void googleAndManReturnToTheLoginForm() throws Exception {
        // The picker is never really run, so its result is fed back by calling onActivityResult
        // with the fragment's own request code.
        view(R.id.sign_in_google).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AccountFragment.REQUEST_CODE_GOOGLE_PICK_ACCOUNT, picker.requestCode);
        assertTrue(shown(R.id.progress));
        fragment.onActivityResult(AccountFragment.REQUEST_CODE_GOOGLE_PICK_ACCOUNT, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "someone@gmail.com"));
        // Getting a token for the picked account fails, so the fragment falls back to the login
        // form with no callback.
        waitFor("the refused token", () -> shown(R.id.login_form));
        assertTrue(host.calls.isEmpty());

        // With no active network, the same path returns to the login form at once, with no
        // waiting.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(R.id.sign_in_google).performClick();
        fragment.onActivityResult(AccountFragment.REQUEST_CODE_GOOGLE_PICK_ACCOUNT, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "someone@gmail.com"));
        assertTrue("offline", shown(R.id.login_form));

        // A signature is put on the app's package info before this sign-in path runs.
        PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        info.signatures = new Signature[] { new Signature("0102030405") };
        view(R.id.sign_in_man).performClick();
        assertTrue(shown(R.id.progress));
        // The login popup appears asynchronously; cancelling it must close it and bring back the
        // login form.
        waitFor("the login popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertTrue(shown(R.id.login_form));
        assertTrue(!popup.isShowing());
    }
}
