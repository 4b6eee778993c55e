/*
 * Runs the phone sign-in as a user would: a country code and number ask for a code, the code sent
 * for "+91" plus the number is typed, the screen must show the verified text, and then login is
 * tapped. A number with no Users entry goes to sign-up, which saves one user record and goes home.
 * A known number goes home, a blocked one is refused, a short one gets no code, and a saved user
 * skips the sign-in screen.
 */
package com.alvanex;

import android.content.Intent;

import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.LoginActivity;
import com.alvanex.activity.SignupActivity;
import com.alvanex.activity.TermsConditionActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign in by phone and code; a new number signs up. */
public class SignInTest extends AppTest {

    /** Fills the number, asks for the code, types the code the phone sign-in sent and taps login. */
    private LoginActivity signIn(String number) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtCountryCode, "91");
        type(login, R.id.edtNmber, number);
        click(login, R.id.tvGetCode);
        // smsCode reads the code sent for the full number, so the country code and digits must
        // join exactly as typed.
        type(login, R.id.edtOtp, smsCode("+91" + number));
        assertEquals(login.getString(R.string.verifed), text(login.getWindow().getDecorView(), R.id.tvStatus));
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void newNumberSignsUpAndThenSignsInStraightHome() {
        // No Users entry matches this number, so login leads to sign-up.
        Intent toSignup = next(signIn("9876543210"));
        assertEquals(SignupActivity.class.getName(), toSignup.getComponent().getClassName());

        SignupActivity signup = start(SignupActivity.class, toSignup);
        // The terms link shows the terms kept in the database.
        put("Terms/term", "Be fair to every customer.");
        click(signup, R.id.tvTerms);
        Intent toTerms = next(signup);
        assertEquals(TermsConditionActivity.class.getName(), toTerms.getComponent().getClassName());
        TermsConditionActivity terms = start(TermsConditionActivity.class, toTerms);
        assertEquals("Be fair to every customer.", text(terms.getWindow().getDecorView(), R.id.tvTerms));
        type(signup, R.id.edtName, "Asha");
        type(signup, R.id.edtEmail, "asha@mail.com");
        click(signup, R.id.frameTick);
        click(signup, R.id.btnCreat);
        assertEquals(HomeActivity.class.getName(), next(signup).getComponent().getClassName());

        // Exactly one user is written, under a key the test does not rely on, so it is read back
        // as the map's only value.
        Map<String, Object> users = map("Users");
        assertEquals(1, users.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) users.values().iterator().next();
        // The stored number joins the country code and the typed digits.
        assertEquals("+919876543210", user.get("number"));
        assertEquals("Asha", user.get("name"));
        assertEquals("asha@mail.com", user.get("email"));
        assertEquals(true, user.get("status"));
        // The saved user skips the sign-in screen on its next start.
        assertEquals(HomeActivity.class.getName(), next(start(LoginActivity.class)).getComponent().getClassName());

        // Clearing the saved user sends the next start through the sign-in screen again.
        MySharedPref.getInstance(signup).clear("saveUser");
        Intent again = next(signIn("9876543210"));
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        // Signing in again by number loads the stored record into preferences, with the name given
        // at sign-up.
        assertEquals("Asha", MySharedPref.getInstance(signup).getUser("saveUser").getName());
    }

    @Test
    public void blockedUserIsRefused() {
        // A status of false marks the account blocked, and its number equals "+91" plus the digits
        // signIn types.
        put("Users/u1", new UserModel("Ravi", "ravi@mail.com", "+911234567890", false));
        LoginActivity login = signIn("1234567890");
        assertEquals("Your Account Block by admin", ShadowToast.getTextOfLatestToast());
        // No user is saved, so a later start still shows the sign-in screen.
        assertNull(MySharedPref.getInstance(login).getUser("saveUser"));
    }

    @Test
    public void shortNumberGetsNoCode() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtCountryCode, "91");
        android.widget.EditText number = login.findViewById(R.id.edtNmber);
        // Five digits are too few: the code request is refused with an error on the field.
        type(login, R.id.edtNmber, "98765");
        click(login, R.id.tvGetCode);
        assertEquals("Enter Mobile No", number.getError().toString());
        assertNull(smsCode("+9198765"));
        // The button stays enabled, so the user can correct the number and ask again.
        assertTrue(login.findViewById(R.id.tvGetCode).isEnabled());
    }

    @Test
    public void anyValidEmailSignsUpAndTheSignInScreenClosesOnceHome() {
        SignupActivity signup = start(SignupActivity.class, next(signIn("9876543210")));
        type(signup, R.id.edtName, "Asha");
        // Upper case, a hyphen, a digit and a domain with several parts must all pass the email
        // check, and the address is stored exactly as typed.
        type(signup, R.id.edtEmail, "Asha@Home-Care2.co.in");
        click(signup, R.id.frameTick);
        click(signup, R.id.btnCreat);
        assertEquals(HomeActivity.class.getName(), next(signup).getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) map("Users").values().iterator().next();
        assertEquals("Asha@Home-Care2.co.in", user.get("email"));

        // The sign-in screen that sent the user home closes, so back from home does not land on it.
        LoginActivity again = start(LoginActivity.class);
        assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        MySharedPref.getInstance(signup).clear("saveUser");
        LoginActivity login = signIn("9876543210");
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        // The same holds after a full code sign-in for a known number.
        assertTrue(login.isFinishing());
    }
}
