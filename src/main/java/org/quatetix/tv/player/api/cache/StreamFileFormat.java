/*
 * Holds the header fields that StreamCacheV2.parseFile reads from a stream data file, in file
 * order, plus the File they came from. StreamCacheV2 compares the region type and id with the
 * stored preferences, uses the version name as the storage directory, and uses the head length to
 * find where records begin.
 */
package org.quatetix.tv.player.api.cache;

import java.io.File;

public class StreamFileFormat {

    /**
     * 文件头部长度
     */
    private Integer headLength;

    /**
     * 文件类型 2个字节
     */
    private Short fileType;

    /**
     * 文件头版本 2个字节
     */
    private Short headVersion;

    /**
     * 地区id
     */
    private Integer regionId;

    /**
     * 地区类型
     */
    private Integer regionType;

    /**
     * 创建时间戳
     */
    private Long createMs;

    /**
     * 版本号(int)
     */
    private Integer versionID;

    /**
     * 版本号(long)
     */
    private Long versionCode;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 数据主版本（2个字节）
     */
    private Short dataMajorVersion;

    /**
     * 数据次版本（2个字节）
     */
    private Short dataMinorVersion;

    // ----------------------------
    // extra
    private File dataFile;

    /**
     * 获取数据起始地址
     * @return 跳过文件头之后的字节偏移量
     */
    public long __getSkipHeadLength() {
        // Data starts after the 4-byte length field plus headLength bytes, so a headLength of 40
        // gives offset 44; a missing length gives 0, the file's first byte.
        return this.headLength == null ? 0 : (this.headLength + 4);
    }

    /**
     * The header length as read; getRegionMenuTabIds adds 4 to it directly, as __getSkipHeadLength
     * does.
     */
    public Integer getHeadLength() {
        return headLength;
    }

    public void setHeadLength(Integer headLength) {
        this.headLength = headLength;
    }

    public Short getFileType() {
        return fileType;
    }

    public void setFileType(Short fileType) {
        this.fileType = fileType;
    }

    public Short getHeadVersion() {
        return headVersion;
    }

    public void setHeadVersion(Short headVersion) {
        this.headVersion = headVersion;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public Integer getRegionType() {
        return regionType;
    }

    public void setRegionType(Integer regionType) {
        this.regionType = regionType;
    }

    public Long getCreateMs() {
        return createMs;
    }

    public void setCreateMs(Long createMs) {
        this.createMs = createMs;
    }

    public Integer getVersionID() {
        return versionID;
    }

    public void setVersionID(Integer versionID) {
        this.versionID = versionID;
    }

    public Long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Short getDataMajorVersion() {
        return dataMajorVersion;
    }

    public void setDataMajorVersion(Short dataMajorVersion) {
        this.dataMajorVersion = dataMajorVersion;
    }

    public Short getDataMinorVersion() {
        return dataMinorVersion;
    }

    public void setDataMinorVersion(Short dataMinorVersion) {
        this.dataMinorVersion = dataMinorVersion;
    }

    /**
     * Set by parseFile to the file it read; useAsCurrentStreamFile records its absolute path and
     * preloads from it.
     */
    public File getDataFile() {
        return dataFile;
    }

    public void setDataFile(File dataFile) {
        this.dataFile = dataFile;
    }
}
