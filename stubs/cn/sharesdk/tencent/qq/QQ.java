// Stand-in for ShareSDK's QQ platform: only its name, which the share panel hands to ShareTools.
package cn.sharesdk.tencent.qq;

public final class QQ {

    public static final String NAME = "QQ";

    private QQ() {
    }
}
