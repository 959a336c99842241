// Stand-in for the iFlytek speech SDK: engine initialisation result (ErrorCode.SUCCESS when ready).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
