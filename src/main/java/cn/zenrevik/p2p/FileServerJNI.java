package cn.zenrevik.p2p;

public class FileServerJNI {

	public static native int init(int networkType);
	// 设置文件信息
	public static native void setFile(String name, String url, int size, int rid, int type, String fileExt);
	// 设置文件加密标志
	public static native void setEncrypt(String name, int e);
	public static native void updateFile(String name, int rid);
	public static native void delFile(String name);
	// 获取文件rid
	public static native long getRid(String name);
	public static native String getUrl(String name);
	public static native String getFormat(String name);
	public static native boolean isKwmPocoFile(String path);
	// 加解密文件
	public static native boolean Encrypt(String srcPath, String destPath, long destSize, long rid, long flag, String ext);
	public static native boolean Decrypt(String srcPath, String destPath);
	
	// False when libp2p.so could not be loaded; then no native method works and callers skip them.
	public static boolean loaded = false;

	static {
		try {
			System.loadLibrary("p2p");
			loaded = true;
		} catch (Throwable e) {
		}
	}
}
