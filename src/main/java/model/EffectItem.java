package model;

/** One sound effect in the equalizer popup's grid. Effects from position 3 on carry a slider. */
public class EffectItem {
    /**
     * Only items with id 3 or more carry a slider; ids 0, 1 and 2 never expand.
     */
    private int id;
    private String name;
    private boolean selected;
    /**
     * Separate from selected: this flag decides whether the slider shows, and it only applies to
     * expandable items.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Checked means the item's slider is shown. */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpandable() {
        return id >= 3;
    }
}
