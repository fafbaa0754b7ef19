/*
 * Wraps the action ID action_signUpFragment_to_signInFragment in a NavDirections object that
 * carries no arguments.
 */
package app.navigation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import app.res2.Id;

public class SignUpNavigation {

    public static NavDirections toSignInAction() {
        return new ActionOnlyNavDirections(Id.action_signUpFragment_to_signInFragment);
    }

}
