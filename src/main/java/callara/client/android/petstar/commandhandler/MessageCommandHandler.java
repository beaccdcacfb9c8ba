/*
 * Maps the message/list command to opening MessageChatsActivity from whichever activity is on top.
 */
package callara.client.android.petstar.commandhandler;

import android.app.Activity;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.utils.ActivitiesHelper;

/**
 * youchong://message/... links: the conversation list, opened on the top screen. Visitors are
 * sent to the start screen instead.
 */
@HandlerAlias("message")
public class MessageCommandHandler extends CommandHandler {

    @CommandAlias("list")
    public void list(Object context) {
        // A true result from interceptVistor means the visitor case was handled, so the chat list
        // is not opened.
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        Activity activity = ActivitiesHelper.getInstance().getTopActivity();
        // Without a top activity there is nothing to launch from, so the command is dropped
        // without error.
        if (activity != null) {
            MessageChatsActivity.launch(activity);
        }
    }
}
