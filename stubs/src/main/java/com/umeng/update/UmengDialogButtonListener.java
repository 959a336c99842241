// Stand-in for the Umeng update SDK: button pressed in the update dialog (5 update, 6 not now).
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
