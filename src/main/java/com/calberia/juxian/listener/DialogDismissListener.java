package com.calberia.juxian.listener;

/**
 * 对话框事件回调
 */
public interface DialogDismissListener {

    /**
     * @param whichCase  打开对话框时传入的场景号
     * @param whichEvent 对话框里点中的事件号
     */
    void onDialogEvents(int whichCase, int whichEvent);
}
