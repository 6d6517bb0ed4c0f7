package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lanvilor.activities.authenticator.ForgotPasswordActivity_;
import com.lanvilor.activities.authenticator.FullNameEditActivity_;
import com.lanvilor.activities.authenticator.SetPasswordEditActivity_;
import com.lanvilor.app.EditProfileFragment;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account jobs other than logging in, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void signUpFormsRefuseEmptyFieldsWithTheirOwnMessages() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        AuthenticatorController.getInstance().openFullNameForm(main);
        Intent fullNameIntent = AppStart.nextStarted(main);
        FullNameEditActivity_ fullName = Robolectric.buildActivity(FullNameEditActivity_.class, fullNameIntent).setup().get();

        fullName.findViewById(R.id.continueButton).performClick();
        TextInputLayout nameLayout = fullName.findViewById(R.id.fullnameTextInputLayout);
        assertEquals(fullName.getString(R.string.enter_valid_name), String.valueOf(nameLayout.getError()));

        ((TextView) fullName.findViewById(R.id.fullnameTextView)).setText("Ann Reader");
        fullName.findViewById(R.id.continueButton).performClick();
        Intent passwordIntent = AppStart.nextStarted(fullName);
        SetPasswordEditActivity_ password = Robolectric.buildActivity(SetPasswordEditActivity_.class, passwordIntent).setup().get();
        password.findViewById(R.id.continueButton).performClick();
        TextInputLayout passwordLayout = password.findViewById(R.id.setPasswordLayout);
        waitFor(() -> passwordLayout.getError() != null);
        assertEquals(password.getString(R.string.enter_valid_password), String.valueOf(passwordLayout.getError()));
    }

    @Test
    public void editProfileNameDialogRefusesAnEmptyName() throws InterruptedException {
        CloudActivity_ main = settingsScreen();
        main.findViewById(R.id.userNameSettingsButtonView).performClick();
        waitFor(() -> main.findViewById(R.id.layoutChangeName) != null);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EditProfileFragment));

        main.findViewById(R.id.layoutChangeName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("change_name");
        TextView firstName = dialog.requireDialog().findViewById(R.id.editFirstName);
        firstName.setText("");
        ((TextView) dialog.requireDialog().findViewById(R.id.editLastName)).setText("Reader");
        dialog.requireDialog().findViewById(R.id.buttonChange).performClick();
        assertEquals(main.getString(R.string.enter_valid_name), String.valueOf(firstName.getError()));
    }

    /** The main screen switched to Settings through the drawer. */
    static CloudActivity_ settingsScreen() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Lets the main looper and the app's background queues run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmail() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        ForgotPasswordActivity_ forgot = Robolectric.buildActivity(ForgotPasswordActivity_.class,
                new ForgotPasswordActivity_.ForgotPasswordIntentBuilder(main).get()).setup().get();
        TextView email = forgot.findViewById(R.id.editEmail);
        email.setText("not-an-address");
        forgot.findViewById(R.id.btnAction).performClick();
        assertEquals(forgot.getString(R.string.enter_valid_email), String.valueOf(email.getError()));
        assertTrue(!forgot.isFinishing());
    }
}
