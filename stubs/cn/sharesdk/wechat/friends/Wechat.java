// Stand-in for ShareSDK's Wechat platform: only its name, which the share panel hands to ShareTools.
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
