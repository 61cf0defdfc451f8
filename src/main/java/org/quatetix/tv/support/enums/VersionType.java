/*
 * Enumerates version record types and builds file and display names from a Version's name, numeric
 * code and region id.
 */
package org.quatetix.tv.support.enums;

import org.quatetix.tv.player.model.data.Version;

public enum VersionType implements JEnum {
  UNDEFINED(0,"未定义"),
  PLAYER_APK(1,"PLAYER_APK"),
  STREAM_FILE(2,"视频流数据"),
  ISSUE_FILE(3,"资源发布"),
  APP_NOTICE(6,"应用公告"),
  TEST_APK(11,"内测APK版本"),
  ;

  private int code;
  private String title;

  VersionType(int code, String title) {
    this.code = code;
    this.title = title;
  }

  public boolean isCode(Integer code) {
    return code != null && isCode(code.intValue());
  }

  public boolean isCode(int code) {
    return this.code == code;
  }

  public static String getPlayerApkName(Version version, boolean release) {
    // Formats as prefix-buildtype-name_code.apk, so a release build of version "2.1" with code 7
    // ends in "-release-2.1_7.apk"; version must not be null.
    return String.format("AuroraTV-%s-%s_%d.apk", release ? "release" : "debug", version.getName(), version.getCode());
  }

  public static String getVersionShowName(Version version) {
    return String.format("%s_%d", version.getName(), version.getCode());
  }

  public static String getPlayerApkName(Version version) {
    return String.format("AuroraTV-%s_%d.apk", version.getName(), version.getCode());
  }

  public static String getStreamDataFileName(Version version, boolean zip) {
    // Puts the region id first, then the name, with zip choosing the extension; region 3 and name
    // "v5" give StreamData-3-v5.zip.
    return String.format("StreamData-%d-%s.%s", version.getRgn_id(), version.getName(), zip ? "zip" : "txt");
  }

  public int getCode() {
    return code;
  }

  public String getTitle() {
    return title;
  }
}
