package com.fennolor.browser.view;

/**
 * Contract for a browser window whose URL, size, full-screen and transparent modes, title bar,
 * dragging, navigation buttons and long-press copy are each set separately. A transparent view
 * shows no content.
 */
public interface IBrowserView {
    /**
     * 设置浏览器初始URL
     *
     * @param Url 要打开的URL
     */
    void setUrl(String Url);

    /**
     * 浏览器是否显示
     *
     * @return true:显示
     */
    boolean isShowing();

    /**
     * 显示浏览器
     */
    void show();

    /**
     * 关闭浏览器
     */
    void close();

    /**
     * 设置浏览器大小
     *
     * @param width  宽度
     * @param height 高度
     */
    void setSize(int width, int height);

    /**
     * 是否透明，如果是透明，界面无内容
     *
     * @param toTransparent
     */
    void setTransparent(boolean toTransparent);

    /**
     * 是否全屏显示
     *
     * @param toFullScreen
     */
    void setFullScreen(boolean toFullScreen);

    /**
     * 更新浏览器标题
     *
     * @param title 浏览器标题
     */
    void setTitle(String title);

    /**
     * 设置顶部栏是否存在
     *
     * @param bVisible true/false
     */
    void setTitleBarVisible(boolean bVisible);

    /**
     * 设置是否可以拖动
     *
     * @param draggable true/false
     */
    void setDraggable(boolean draggable);

    /***
     * 设置按钮状态
     * @param backEnabled 回退
     * @param forwardEnabled 前进
     * @param refreshEnabled 刷新
     * @param closeEnabled 关闭
     */
    void setButtonEnable(boolean backEnabled, boolean forwardEnabled, boolean refreshEnabled, boolean closeEnabled);

    /**
     * 禁用H5长按复制
     * @param isDisable
     */
    void setDisLongClickCopy(boolean isDisable);
}
