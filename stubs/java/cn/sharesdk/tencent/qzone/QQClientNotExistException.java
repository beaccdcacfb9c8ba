// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone.QQClientNotExistException), not served by any
// registry: the error a QQ/QZone share reports when the QQ client app is not installed.
package cn.sharesdk.tencent.qzone;

public class QQClientNotExistException extends Throwable {

    public QQClientNotExistException() {
        super();
    }

    public QQClientNotExistException(String message) {
        super(message);
    }
}
