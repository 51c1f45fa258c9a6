// Stand-in for ShareSDK's SinaWeibo platform: only its name, which the share panel hands to ShareTools.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {

    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
