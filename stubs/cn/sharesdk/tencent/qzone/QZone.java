// Stand-in for ShareSDK's QZone platform: only its name, which the share panel hands to ShareTools.
package cn.sharesdk.tencent.qzone;

public final class QZone {

    public static final String NAME = "QZone";

    private QZone() {
    }
}
