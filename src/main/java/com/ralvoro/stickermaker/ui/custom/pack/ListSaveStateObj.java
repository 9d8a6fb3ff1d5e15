/*
 * Pairs a save flag with a progress text for the save-state LiveData; the view model posts true
 * with "100%" once a pack save has run.
 */
package com.ralvoro.stickermaker.ui.custom.pack;

public class ListSaveStateObj {
    String progressCount = "";
    Boolean saveState;

    public ListSaveStateObj(Boolean saveState, String progressCount) {
        this.saveState = saveState;
        this.progressCount = progressCount;
    }

    public Boolean getSaveState() {
        return saveState;
    }

    public void setSaveState(Boolean saveState) {
        this.saveState = saveState;
    }

    public String getProgressCount() {
        return progressCount;
    }

    public void setProgressCount(String progressCount) {
        this.progressCount = progressCount;
    }
}
