/*
 * Holds an update prompt: a version number, a title, a message and the labels of its two buttons.
 * There are no setters, so the fields are filled only through the empty constructor and direct
 * field access.
 */
package com.ralvoro.stickermaker.models;

/**
 * The update message read from the app_update_msg node; appVersion is the newest version code.
 */
public class UpdateMsg {
    private int appVersion;
    private String title;
    private String msg;
    private String okBtnMsg;
    private String cancelBtnMsg;

    public UpdateMsg() {
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getOkBtnMsg() {
        return okBtnMsg;
    }

    public String getCancelBtnMsg() {
        return cancelBtnMsg;
    }

    /**
     * Prints every field and quotes the strings, for example UpdateMsg{appVersion=5, title='New',
     * msg='Hi', okBtnMsg='Ok', cancelBtnMsg='Later'}; a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "UpdateMsg{appVersion=" + appVersion + ", title='" + title + "', msg='" + msg
                + "', okBtnMsg='" + okBtnMsg + "', cancelBtnMsg='" + cancelBtnMsg + "'}";
    }
}
