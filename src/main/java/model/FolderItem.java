package model;

/** A folder holding music, with the number of songs in it and whether it is chosen. */
public class FolderItem {
    private final String name;
    private final String path;
    /**
     * The number of songs in the folder; it is fixed when the item is built.
     */
    private final int count;
    /**
     * The only field that changes: name, path and count are final.
     */
    private boolean checked;

    public FolderItem(String name, String path, int count) {
        this.name = name;
        this.path = path;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
