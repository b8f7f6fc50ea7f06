package cn.zenrevik.ui.dialog;

/**
 * One entry of a SelectListDialog: its title and whether it is the selected one.
 */
public class SelectModle {
    private final String titleStr;
    private boolean selected;

    public SelectModle(String titleStr) {
        this.titleStr = titleStr;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
