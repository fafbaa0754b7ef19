package app.navigation;

import directions.ActionDirections;
import directions.Directions;

import app.res2.Id;

/**
 * Navigation directions that lead away from the sign-up screen.
 */
public class SignUpNavigation {

    /**
     * Uses the navigation action from the sign-up fragment to the sign-in fragment.
     */
    public static Directions toSignInAction() {
        return new ActionDirections(Id.action_signUpFragment_to_signInFragment);
    }

}
