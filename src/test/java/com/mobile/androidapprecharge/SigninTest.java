package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {
    @Test
    public void launcherShowsTheFormAndAsksForAUsername() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Signin.class.getName(), launcher.getComponent().getClassName());

        Signin signin = Backend.start(Signin.class, launcher);
        ((EditText) signin.findViewById(R.id.etPassword)).setText("secret");
        signin.findViewById(R.id.bttnLogin).performClick();

        CustomTextInputLayout username = signin.findViewById(R.id.CustomTextInputLayout);
        assertEquals("Please enter valid Username", username.getError().toString());
    }
}
