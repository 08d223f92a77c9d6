/*
 * Loads a fixed page in BaseWebActivity and adds no "app" object.
 */
package com.zenbetra.integralwall.activitys;

/**
 * Activity：高额任务(彩蛋墙)，没有JS接口
 */
public class EggsWallPlayActivity extends BaseWebActivity {

    @Override
    protected String getUrl() {
        return "https://app.example/webview/task/eggsWall.html";
    }
}
