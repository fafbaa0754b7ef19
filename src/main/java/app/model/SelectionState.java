/*
 * Selected id string, starting at "0", plus an item list that starts empty.
 */
package app.model;

import java.util.ArrayList;

public class SelectionState {
    public String selectedId;

    public ArrayList<String> items;

    public SelectionState() {
        this.selectedId = "0";
        this.items = new ArrayList<String>();
    }
}
