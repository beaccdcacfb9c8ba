/*
 * Reports a handled error to the crash reporter and writes the same message to the local log file
 * at WTF level under the caller's group tag. The group names are kept as string constants.
 */
package callara.client.android.library.utils;

import com.tencent.bugly.crashreport.BuglyLog;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.BuglyLogUtils;

public class ExceptionLogUtils {

    public static final String COMMON = "Common";
    public static final String LOGIN = "Login";
    public static final String REGISTER = "Register";
    public static final String PUBLISH = "Publish";
    public static final String THIRD_SHARE = "ThirdShare";
    public static final String WEBVIEW = "WebView";
    public static final String MESSAGE = "Message";
    public static final String VIDEO = "Video";
    public static final String PAY = "Pay";

    /**
     * With no throwable given, the message is wrapped in a new ClientException so the reporter
     * still receives an exception.
     */
    public static void postCatchedException(String groupTag, String detailMsg) {
        BuglyLogUtils.postCatchedException(new ClientException(detailMsg));
        FileLogUtils.wtf(groupTag, detailMsg);
    }

    /**
     * Here the message is also sent to BuglyLog before the caller's throwable is reported.
     */
    public static void postCatchedException(String groupTag, String detailMsg, Throwable throwable) {
        BuglyLog.e(groupTag, detailMsg);
        BuglyLogUtils.postCatchedException(throwable);
        FileLogUtils.wtf(groupTag, detailMsg);
    }
}
