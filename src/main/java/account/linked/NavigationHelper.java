/*
 * Builds a navigation action without arguments that leads from the linked member account screen to
 * its auth container screen.
 */
package account.linked;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import app.res2.Id;

public class NavigationHelper {

    public static NavDirections getMemberAccountLinkedAction() {
        return new ActionOnlyNavDirections(Id.action_memberAccountLinkedFragment_to_memberAccountLinkedAuthContainerFragment);
    }
}
