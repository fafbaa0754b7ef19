package account.linked;

import x0.a_2;
import x0.o_2;

import app.res2.Id;

public class NavigationHelper {

    /**
     * Wraps the action id leading from the linked-account screen to its auth container.
     */
    public static o_2 getMemberAccountLinkedAction() {
        return new a_2(Id.action_memberAccountLinkedFragment_to_memberAccountLinkedAuthContainerFragment);
    }
}
