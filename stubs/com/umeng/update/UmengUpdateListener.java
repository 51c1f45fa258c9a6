// Stand-in for the umeng update SDK's UmengUpdateListener: told the outcome of UmengUpdateAgent.update (0 = newer version, 1 = none).
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
