/*
 * Holds view-layer constants: a button click interval, frame and drawing-board limits, resource
 * folder and identifier type names, and frame lifecycle flags.
 */
package com.pribevan.mars.core.view;

public class ViewDefineBase {

    public static final int VIEW_BUTTON_CLICK_INTERVAL = 1000;             // 按鈕點擊限制

    public final static int FRAME_NONE_CURRENT = 0;
    /**
     * Same limit of 256 as DRAWINGBOARD_PROCESSER_MAX.
     */
    public final static int FRAME_PROCESSER_MAX = 256;
    public final static String FOLDER_RESOURCE_LAYOUT = "layout";           // xml的資料夾
    public final static String FOLDER_RESOURCE_DRAWABLE = "drawable";       // 圖片的資料夾
    public final static String FOLDER_RESOURCE_VALUES_COLOR = "color";
    public final static String COMPONENT_ID = "id";

    public enum FRAME_FLAG
    {
        OPEN,               // 建立
        HIDE,               // 隱藏
        DESTROY,            // 移除
    }

    public static final int DRAWINGBOARD_PROCESSER_MAX = 256;
}
