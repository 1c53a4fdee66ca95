package com.norrobex.guide;

/**
 * <p>
 * Title:引导操作监听器
 * </p>
 * <p>
 * Description: dismiss时调用
 * </p>
 */
public interface GuideListener {
    /**
     * 对话框消失时调用
     */
    public void onDismissed();
}
