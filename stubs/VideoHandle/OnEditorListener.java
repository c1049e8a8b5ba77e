/*
 * 替身（stand-in）：VideoHandle 视频编辑库在本机拿不到，这里只写出三个界面调用到的成员。
 * 编辑结果的回调。
 */
package VideoHandle;

public interface OnEditorListener {

	void onSuccess();

	void onFailure();

	/**
	 * @param progress 0 到 1 的比例，界面乘以 100 显示
	 */
	void onProgress(float progress);
}
