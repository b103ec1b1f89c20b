/*
 * Latest-version record filled through setters, exposing the download url, the version code to
 * compare against and a generated description.
 */
package com.norvonix.teacher.model;

/**
 * 服务器上的最新版本信息（get_latestversion）。
 * The server sends no change log, so getChangeLogs describes the version from the other fields.
 */
public class UpdateInfo {

	private String packageName;
	private String updateTime;
	private String url;
	private int versionCode;
	private String versionName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Takes an Integer and stores it unboxed as an int.
	 */
	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getChangeLogs() {
		// For versionName "2.1" and updateTime "T" it returns "新版本：2.1", a line break, then
		// "发布时间：T"; an unset field prints as "null".
		return "新版本：" + versionName + "\n发布时间：" + updateTime;
	}
}
