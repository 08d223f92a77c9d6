/*
 * Shows the task center page with a NoticeTaskInterface as "app". After registering on the event
 * bus in onCreate, it calls the interface's refushPage on event 4115 and ignores other events.
 */
package com.zenbetra.integralwall.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.model.NoticeTaskInterface;

/**
 * Activity：任务中心
 */
public class NoticeTaskActivity extends BaseWebActivity {
    /**
     * One instance for the activity, added again on every web view rebuild.
     */
    private final NoticeTaskInterface jsInterface = new NoticeTaskInterface(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    protected String getUrl() {
        return "https://app.example/webview/task/notice.html";
    }

    @Override
    protected Object getJsInterface() {
        return jsInterface;
    }

    /**
     * 4115：刷新任务中心
     */
    @Override
    protected void onDefaultEvent(DefaultEvent defaultEvent) {
        if (defaultEvent.event == 4115) {
            jsInterface.refushPage();
        }
    }
}
