/*
 * Checks profile editing from the home screen's profile sheet. profileSheet seeds a signed-in user
 * in the database and in shared preferences, opens the sheet through the bottom navigation, and
 * keeps the HomeActivity in home so the test can read the intents it fires. The main test takes
 * one user through a name and email change, a number change confirmed by code, and a number
 * another user already holds; the second test stores an email of unusual form.
 */
package com.alvanex;

import android.app.Dialog;
import android.content.Intent;

import com.alvanex.activity.EditProfileActivity;
import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.OtpVerifyActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Edit the profile from the profile sheet (a new number needs its code). */
public class ProfileTest extends AppTest {

    /**
     * Set by profileSheet and read through next(home) to get the intent the sheet's edit button
     * started.
     */
    private HomeActivity home;

    /** Ravi, signed in as u1 with +911234567890, on the home screen with the profile sheet open. */
    private Dialog profileSheet() {
        UserModel user = new UserModel("Ravi", "ravi@mail.com", "+911234567890", true);
        put("Users/u1", user);
        user.setUid("u1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, "saveUser");
        home = start(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        // idle() lets the selection show the sheet so that getLatestDialog returns it.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void editNameAndEmailThenNumberAfterItsCode() {
        profileSheet().findViewById(R.id.tvEdit).performClick();
        idle();
        Intent toEdit = next(home);
        assertEquals(EditProfileActivity.class.getName(), toEdit.getComponent().getClassName());
        EditProfileActivity edit = start(EditProfileActivity.class, toEdit);
        // The number field shows the stored number without its "+91": "+911234567890" becomes
        // "1234567890".
        assertEquals("1234567890", text(edit.getWindow().getDecorView(), R.id.edtNumber));
        type(edit, R.id.edtUserName, "Ravi Kumar");
        type(edit, R.id.edtEmail, "ravi.k@mail.com");
        click(edit, R.id.tvSave);
        assertEquals("Ravi Kumar", get("Users/u1/name"));
        assertEquals("ravi.k@mail.com", get("Users/u1/email"));
        // One save writes the database fields and the preference copy, then finishes the screen.
        assertEquals("Ravi Kumar", MySharedPref.getInstance(edit).getUser("saveUser").getName());
        assertTrue(edit.isFinishing());

        // A new number opens the code screen and is stored only once its code is typed.
        edit = start(EditProfileActivity.class);
        click(edit, R.id.tvEditNumber);
        type(edit, R.id.edtNumber, "5556667777");
        click(edit, R.id.tvSave);
        // The ten typed digits get "+91" in front for the code screen's "mobile" extra. The edit
        // screen finishes, but the stored number stays as it was until the code checks out.
        Intent toOtp = next(edit);
        assertEquals("+915556667777", toOtp.getStringExtra("mobile"));
        assertTrue(edit.isFinishing());
        OtpVerifyActivity otp = start(OtpVerifyActivity.class, toOtp);
        assertEquals("+911234567890", get("Users/u1/number"));
        // A wrong code shows the toast and leaves the stored number unchanged.
        type(otp, R.id.edtOtp, "12345");
        click(otp, R.id.tvVerify);
        assertEquals("Invalid code entered...", ShadowToast.getTextOfLatestToast());
        assertEquals("+911234567890", get("Users/u1/number"));
        // With the code smsCode gives for the new number, the number is written to the database
        // and the preference copy, and the name saved earlier is kept.
        type(otp, R.id.edtOtp, smsCode("+915556667777"));
        click(otp, R.id.tvVerify);
        assertEquals("+915556667777", get("Users/u1/number"));
        assertEquals("+915556667777", MySharedPref.getInstance(otp).getUser("saveUser").getNumber());
        assertEquals("Ravi Kumar", get("Users/u1/name"));

        // A number another user holds is refused.
        put("Users/u2", new UserModel("Mina", "mina@mail.com", "+919990001111", true));
        edit = start(EditProfileActivity.class);
        click(edit, R.id.tvEditNumber);
        type(edit, R.id.edtNumber, "9990001111");
        click(edit, R.id.tvSave);
        assertEquals("Already Register Mobile Number", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void anyValidEmailIsSaved() {
        UserModel user = new UserModel("Ravi", "ravi@mail.com", "+911234567890", true);
        put("Users/u1", user);
        user.setUid("u1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, "saveUser");
        EditProfileActivity edit = start(EditProfileActivity.class);
        // Mixed case, a digit and a hyphen inside a label, and a four-part domain are all
        // accepted, and the email is stored exactly as typed.
        type(edit, R.id.edtEmail, "Ravi.K@Pune-2.example.co.in");
        click(edit, R.id.tvSave);
        assertEquals("Ravi.K@Pune-2.example.co.in", get("Users/u1/email"));
        assertTrue(edit.isFinishing());
    }
}
