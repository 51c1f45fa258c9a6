// Stand-in for the yixia recorder's MediaObject: the recording handed back with a video; the app only keeps it.
package com.yixia.camera.model;

import java.io.Serializable;

public class MediaObject implements Serializable {

    private static final long serialVersionUID = 1L;
}
