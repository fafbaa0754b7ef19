/*
 * Labels and flags for one option entry. The constructor starts it visible, enabled, clickable,
 * expanded, unchecked and at level 1, with name, value and label null and index 0.
 */
package app.model;

public class ItemOptions {

    public String name;

    public String value;

    public String label;

    public int index;

    public boolean visible;

    public int level;

    public boolean checked;

    public boolean enabled;

    public boolean clickable;

    public boolean expanded;

    public ItemOptions() {
        this.visible = true;
        this.level = 1;
        this.checked = false;
        this.enabled = true;
        this.clickable = true;
        this.expanded = true;
    }
}
