/*
 * Manages the binary stream data files for the live, VOD and series types. At startup it checks
 * each type's stored region id and file path against the file's own header. Valid files are
 * adopted and invalid ones have their preferences wiped, then storage directories that neither an
 * adopted file nor a reserved name keeps are deleted. Adopting a file writes its version, region
 * and path to both TVPreferences and ApiContext and clears that type's menu and query-result
 * caches. Queries parse the header, read the records after it, and store successful pages in
 * StreamResultCacheV2 under the serialized query parameters. Download helpers name the temporary
 * archive, extract it and move the data file into its version directory.
 */
package org.quatetix.tv.player.api.cache;

import com.elvishew.xlog.XLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.quatetix.tv.TVApplication;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.data.StreamFilePath;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.type.ObjectHolder;
import org.quatetix.tv.player.utils.DataStorage;
import org.quatetix.tv.player.utils.FileCompressor;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Files;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Threads;
import org.quatetix.tv.support.utils.Trys;

/**
 * Stream v2 缓存
 */
public class StreamCacheV2 {

    private static final String TAG = "【StreamV2】";

    /**
     * 初始化 v2 数据
     * @param callback 回调
     */
    public static synchronized void initializing(final TVPreferences tvPreferences,
                                                 final Callback<Result> callback) {
        // The callback's result is fixed to OK whatever the check finds; problems in the check
        // show up only as reset preferences and log lines.
        Threads.start(() -> {
            Trys.run(callback, Result.asOk());
        }, () -> {
            // 检查数据文件是否可用
            checkDataFilesAndClean(tvPreferences);
        });
    }

    private static boolean useVersionData(final String versionName) {
        // A blank version name gives no directory and so false; otherwise each file in the version
        // directory is parsed and applied through TVApplication.resetRegionAndDataFile.
        File directory = Strs.isBlank(versionName) ? null :
                DataStorage.defaultStorage().createDirectory(versionName);
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            int size = files == null ? 0 : files.length;
            for (int i = 0; i < size; i++) {
                try {
                    File file = files[i];
                    StreamFileFormat format = parseFile(file);
                    TVApplication.resetRegionAndDataFile(format);
                } catch (Throwable err) {
                    // Stops at the first file that fails to parse or apply; files handled before
                    // it have already been applied and are not undone.
                    return false;
                }
            }
            // True only when the directory held at least one file and every one of them parsed and
            // applied.
            return size > 0;
        }
        return false;
    }

    /**
     * 检查数据文件
     */
    private static void checkDataFilesAndClean(final TVPreferences tvPreferences) {
        // Validation must come first: it resets invalid types, and only the formats it accepts
        // protect their version directories from the deletion below.
        List<StreamFileFormat> formatList = checkAllRegionFile(tvPreferences);
        final Set<String> keepDirNames = new HashSet<>();
        int size = Lists.size(formatList);
        for (int i = 0; i < size; i++) {
            keepDirNames.add(formatList.get(i).getVersionName());
        }
        // Reserved directories are kept even when no accepted file lives in them.
        String[] resDirNames = DataStorage.RESERVED_DIRECTORY;
        for (String dirName : resDirNames) {
            keepDirNames.add(dirName);
        }
        // Any other directory in storage, for example one holding an older version, is removed
        // with its contents.
        final File[] notInKeepFiles = DataStorage.defaultStorage().listFiles((file) -> file.isDirectory() &&
                !keepDirNames.contains(file.getName()));
        int len = notInKeepFiles == null ? 0 : notInKeepFiles.length;
        for (int i = 0; i < len; i++) {
            File file = notInKeepFiles[i];
            if (file.isDirectory()) {
                Files.deleteDirectory(file);
            } else {
                Files.deleteFile(file);
            }
        }
    }

    /**
     * 检查各地区分类的数据文件是否可用
     * @param tvPreferences 配置缓存
     */
    private static List<StreamFileFormat> checkAllRegionFile(final TVPreferences tvPreferences) {
        List<StreamFileFormat> formatList = new ArrayList<>(3);
        StreamType[] types = { StreamType.LIVE, StreamType.VOD, StreamType.SERIES };
        for (StreamType type : types) {
            // Each type's query-result cache is cleared up front, so nothing cached earlier
            // survives whichever branch follows.
            doCleanCache(type);
            Integer regionId = tvPreferences.getStreamDataRegionId(type);
            if (regionId == null) {
                XLog.w("%s initializing(%s): regionId is null, reset preferences", TAG, type.name());
                // Each failed check resets the type's region, path and version preferences and
                // skips it, so the type adds no version directory to the keep set.
                resetStreamDataRegion(type, tvPreferences);
                continue;
            }
            String pathname = tvPreferences.getStreamDataFilePath(type);
            File dataFile = Strs.isBlank(pathname) ? null : new File(pathname);
            if (dataFile == null || !dataFile.exists() || !dataFile.isFile()) {
                XLog.w("%s initializing(%s): dateFile is error, reset preferences: %s",
                        TAG, type.name(), Files.getAbsolutePath(dataFile));
                resetStreamDataRegion(type, tvPreferences);
                continue;
            }
            try {
                // 解析 fileformat:
                StreamFileFormat format = parseFile(dataFile, throwable -> {
                    resetStreamDataRegion(type, tvPreferences);
                });
                if (format != null) {
                    // The header's region type must match the type being checked, and its region
                    // id must equal the stored one; a stored region 12 against a header region 15
                    // is treated as stale and reset.
                    if (!type.isCode(format.getRegionType())) {
                        XLog.w("%s initializing(%s): regionType is error(%d:%d), reset preferences: %s",
                                TAG, type.name(), type.getCode(), format.getRegionType(), Files.getAbsolutePath(dataFile));
                        resetStreamDataRegion(type, tvPreferences);
                    } else if (!regionId.equals(format.getRegionId())) {
                        XLog.w("%s initializing(%s): regionId is error(%d:%d), reset preferences: %s",
                                TAG, type.name(), regionId, format.getRegionId(), Files.getAbsolutePath(dataFile));
                        resetStreamDataRegion(type, tvPreferences);
                    } else {
                        formatList.add(format);
                        // Accepted files are re-applied as current with preloading, which also
                        // clears the menu cache and warms the first page of the first menu.
                        useAsCurrentStreamFile(format, tvPreferences, true);
                    }
                }
            } catch (Throwable e) {
                // Errors here, for example during preloading, are only logged; the format may
                // already be in the list and the preferences are left as they are.
                XLog.e("%s initializing exception: type: %s, file: %s, err: %s",
                        TAG, type.name(), Files.getAbsolutePath(dataFile), e.getMessage());
            }
        }
        return formatList;
    }

    private static void preloadData(final File dataFile, final StreamType type,
                                    final StreamFileFormat format) {
        // Menus are rebuilt first because the preload query uses the first menu's id; with no
        // menus nothing is preloaded.
        List<TabMenu> menuList = MenuCache.reCacheMenuTab(type, true);
        XLog.i("%s initializing(%s): versionName: %s, region: %d, menus: %d",
                TAG, type.name(), format.getVersionName(), format.getRegionId(), Lists.size(menuList));
        if (!Lists.isEmpty(menuList)) {
            // 预加载数据
            TabMenu menu = menuList.get(0);
            // Page 1, size 1000, for the first menu in this region; running it through
            // doSyncQueryFromFile stores an OK page in the result cache, so a later request with
            // the same serialized parameters is served from memory.
            StreamQuery streamQuery = copyStreamQuery(
                    newStreamQuery(), 1, menu.getId(), type.getCode(),
                    format.getRegionId());
            Result<Page<Stream>> syncResult = doSyncQueryFromFile(dataFile, type,
                    ApiParams.create_stream_list_params(streamQuery));
            XLog.i("%s initializing(%s): versionName: %s, region: %d, menus: %d, preloading: %b",
                    TAG, type.name(), format.getVersionName(), format.getRegionId(),
                    Lists.size(menuList), syncResult.ok());
        }
    }

    public static void useAsCurrentStreamFile(final StreamFileFormat fileFormat,
                                              final TVPreferences tvPreferences,
                                              final boolean doPreload) {
        if (fileFormat != null && tvPreferences != null) {
            // A header region type that maps to no StreamType makes the whole call a no-op.
            StreamType type = StreamType.byCode(fileFormat.getRegionType());
            if (type != null) {
                // A format without a data file still updates the version and region but records a
                // null path.
                String dataFilePath = (fileFormat.getDataFile() == null ? null :
                        fileFormat.getDataFile().getAbsolutePath());
                tvPreferences.setStreamDataVersionName(type, fileFormat.getVersionName());
                tvPreferences.setStreamDataRegionId(type, fileFormat.getRegionId());
                tvPreferences.setStreamDataFilePath(type, dataFilePath);
                // Both caches are cleared because the menus and cached pages came from the
                // previous file or region.
                MenuCache.doCleanCache(type); // 新地区/新文件子分类缓存
                StreamCacheV2.doCleanCache(type); // 查询结果缓存
                // set current version name
                ApiContext.getInstance().setStreamDataVersionName(type, fileFormat.getVersionName());
                ApiContext.getInstance().setStreamDataFilePath(type, dataFilePath);
                // do preloading
                if (doPreload && fileFormat.getDataFile() != null) {
                    preloadData(fileFormat.getDataFile(), type, fileFormat);
                }
            }
        }
    }

    public static void resetStreamDataRegion(StreamType type, final TVPreferences tvPreferences) {
        // With null preferences nothing is reset, neither ApiContext nor the caches.
        if (tvPreferences != null) {
            tvPreferences.setStreamDataRegionId(type, null);
            tvPreferences.setStreamDataFilePath(type, null);
            tvPreferences.setStreamDataVersionName(type, null);
            ApiContext.getInstance().setStreamDataFilePath(type, null);
            ApiContext.getInstance().setStreamDataVersionName(type, null);
            // clean caches
            StreamCacheV2.doCleanCache(type);
            MenuCache.doCleanCache(type);
        }
    }

    // 获取新的直播搜索信息
    public static StreamQuery newStreamQuery() {
        // Page size 1000 is what preloading requests for the first menu.
        return new StreamQuery()
                .pageNum(1)
                .pageSize(1000);
    }

    // 复制直播搜索信息
    public static StreamQuery copyStreamQuery(final StreamQuery query,
                                              Integer pageNum, Integer menuId,
                                              Integer type, Integer regionId) {
        return query.copy()
                .pageNum(pageNum)
                .menu_id(menuId)
                .type(type)
                .rgn_id(regionId);
    }

    /**
     * 检查地区文件是否存在
     * @param regionId 地区id
     * @param versionName 版本名称
     * @return true: 存在
     */
    public static synchronized boolean isExists(Integer regionId, String versionName) {
        // Checks for <versionName directory>/<regionId>.dat, the same path that getRegionDataFile
        // builds.
        File parent = DataStorage.defaultStorage().createDirectory(versionName);
        File file = new File(parent, getFileName(regionId));
        return  file.exists() && file.isFile();
    }

    /**
     * 测试文件是否存在
     * @param pathName 文件路径
     * @return true: 存在
     */
    public static synchronized boolean isExists(String pathName) {
        // Blank paths count as missing.
        return Strs.isBlank(pathName) ? false : isExists(new File(pathName));
    }

    /**
     * 测试文件是否存在
     * @param file 文件
     * @return true: 存在
     */
    public static synchronized boolean isExists(File file) {
        // Directories do not count; only an existing regular file does.
        return file != null && file.exists() && file.isFile();
    }

    /**
     * 获取 v2 接口下载地址
     * @param regionId 地区id
     * @return 地址
     */
    public static synchronized String getDownloadUrl(Integer regionId) {
        return ApiContext.getInstance().getDownloadV2Url(regionId);
    }

    /**
     * 获取地区分类数据文件地址
     * @return 文件
     */
    public static File getRegionDataFile(final Integer regionId, final String versionName) {
        final File parent = DataStorage.defaultStorage().createDirectory(versionName);
        return new File(parent, getFileName(regionId));
    }

    /**
     * 文件名
     * @param regionId 地区id
     * @return 文件名
     */
    public static String getFileName(Integer regionId) {
        // Region 12 gives "12.dat" (ASCII digits in any locale, as the server names the archive's
        // entry); unzip and getRegionDataFile must agree with this name.
        return String.format(Locale.ROOT, "%d.dat", regionId);
    }

    /**
     * 获取临时文件
     * @param regionId 地区id
     * @return 文件
     */
    public static synchronized File getTmpFile(final Integer regionId, final boolean clear) {
        // Region 12 gives "12.dat.7z.tmp", created through the default storage.
        String fileName = String.format("%s.7z.tmp", getFileName(regionId));
        File file = DataStorage.defaultStorage().createFile(fileName);
        // With clear set, a leftover partial download is deleted so the next download starts
        // fresh; the File is returned either way.
        if (clear && file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * 移动到版本目录
     * @param src 原文件
     * @return 移动到版本目录之后的文件
     */
    public static synchronized File removeToVersionDirectory(final File src, final String versionName) {
        File parent = DataStorage.defaultStorage().createDirectory(versionName);
        // The file keeps its name, so a data file named by getFileName lands at the path
        // getRegionDataFile expects.
        File dest = new File(parent, src.getName());
        // When src already sits in the version directory nothing moves; otherwise any file already
        // at the destination is deleted first so the rename can take its place.
        if (!dest.getAbsolutePath().equals(src.getAbsolutePath())) {
            if (dest.exists()) {
                dest.delete();
            }
            src.renameTo(dest);
        }
        return dest;
    }

    /**
     * 解压文件
     * @param file 7z文件
     * @param regionId 地区id
     * @return 解压之后的数据文件
     */
    public static synchronized File unzip(final File file, final Integer regionId) {
        // Anything that is not a 7z archive is rejected with IllegalArgumentException before the
        // directory is touched.
        if (!FileCompressor.is7z(file)) {
            throw new IllegalArgumentException("Uncompressed file");
        }
        String parent = file.getParent();
        // The name matches getFileName; region 12 expects an entry "12.dat" extracted next to the
        // archive.
        String dataName = String.format(Locale.ROOT, "%d.dat", regionId);
        File dataFile = new File(parent, dataName);
        // The stale data file is removed first, so the existence check after extraction proves
        // this archive produced it.
        if (dataFile.exists()) {
            dataFile.delete();
        }
        FileCompressor.extractFrom7z(file, parent);
        if (!dataFile.exists()) {
            throw new IllegalArgumentException("Data file not found");
        }
        return dataFile;
    }

    /**
     * 解析当前的数据文件返回版本信息、地区信息等
     * @param fileName 文件名
     * @return 文件数据
     */
    public static synchronized StreamFileFormat parseFile(File fileName,
                                                          final Callback<Throwable> onErrCallback) {
        try {
            // Any Throwable, including the NullPointerException and FileNotFoundException thrown
            // below, goes to the callback and becomes a null return.
            return parseFile(fileName);
        } catch (Throwable err) {
            Trys.run(onErrCallback, err);
        }
        return null;
    }

    public static synchronized StreamFileFormat parseFile(File fileName) throws IOException {
        if (fileName == null) {
            throw new NullPointerException("File is null");
        }
        if (!fileName.exists()) {
            throw new FileNotFoundException("File not found");
        }
        // Only the header fields are read here; the records after them are left to
        // StreamFileReader.
        DataInputStream fileReader = new DataInputStream(new BufferedInputStream(
                new FileInputStream(fileName), 4096));
        StreamFileFormat format = new StreamFileFormat();
        try {
            // Fields are big-endian and read in a fixed order with widths int 4, short 2, short 2,
            // int 4, int 4, long 8, int 4, long 8, a UTF string with a 2-byte length prefix, then
            // short 2 and short 2; reordering breaks every later field, and a file that ends early
            // throws EOFException, which callers treat as a parse failure.
            format.setHeadLength(fileReader.readInt());
            format.setFileType(fileReader.readShort());
            format.setHeadVersion(fileReader.readShort());
            format.setRegionId(fileReader.readInt());
            format.setRegionType(fileReader.readInt());
            format.setCreateMs(fileReader.readLong());
            format.setVersionID(fileReader.readInt());
            format.setVersionCode(fileReader.readLong());
            format.setVersionName(fileReader.readUTF());
            format.setDataMajorVersion(fileReader.readShort());
            format.setDataMinorVersion(fileReader.readShort());
        } finally {
            // Closed in finally so a truncated header does not leak the file handle.
            fileReader.close();
        }
        // The parsed file is kept on the format so callers can read records from it later.
        format.setDataFile(fileName);
        return format;
    }

    /**
     * 获取当前的缓存文件
     * @param type 类型
     * @return 缓存文件
     */
    public synchronized static File getUseCacheFile(StreamType type) {
        // The path comes from ApiContext rather than the preferences; a blank path or a missing
        // file gives null.
        final StreamFilePath dataFilePath = ApiContext.getInstance().getStreamDataFilePath();
        final String pathName = dataFilePath == null ? null : dataFilePath.getPath(type);
        File cacheFile = Strs.isBlank(pathName) ? null : new File(pathName);
        return (isExists(cacheFile) ? cacheFile : null);
    }

    /**
     * 可使用缓存
     * @return true: 非实时访问接口
     */
    public synchronized static boolean canUseCache() {
        // Caching is allowed only when ApiContext is not in real-time API mode.
        return !ApiContext.getInstance().isRealTimeAccessApis();
    }

    /**
     * 清除缓存
     * @param type 分类
     */
    public static synchronized void doCleanCache(final StreamType type) {
        StreamResultCacheV2.cleanCache(type);
    }

    /**
     * 获取当前地区的所有的分类id
     * @param type 分类地区 （live, series, vod）
     * @return 分类id
     */
    public synchronized static Set<Integer> getRegionMenuTabIds(final StreamType type) {
        File file = getUseCacheFile(type);
        if (file == null) {
            return null;
        }
        try {
            // The header is parsed again on each call to find where the records begin.
            StreamFileFormat format = parseFile(file);
            Set<Integer> menuIds = new LinkedHashSet<>(50);
            // Records start at headLength + 4; tab id 0 is skipped, and the LinkedHashSet keeps
            // first-seen order while dropping repeats, so tab ids 3, 0, 5, 3 give {3, 5}.
            StreamFileReader.forEach1(format.getDataFile(), Numbers.def(format.getHeadLength()) + 4, (info) -> {
                if (info.tab_id != 0) {
                    menuIds.add(info.tab_id);
                }
            });
            return menuIds;
        } catch (Throwable err) {
            // Any read error gives null, the same as having no current file.
            err.printStackTrace();
        }
        return null;
    }

    /**
     * 读取数据
     * @param context 接口上下文
     * @param queryParams 请求数据
     * @param callback 回调
     */
    public synchronized static void getStreamList(final ApiContext context,
                                                  final Map<String, String> queryParams,
                                                  final ApiCallback<Page<Stream>> callback) {
        // An unknown or missing type code gives a null type, which is passed on to
        // getUseCacheFile.
        StreamType type = StreamType.byCode(Numbers.toInteger(queryParams.get("type")));
        File file = getUseCacheFile(type);
        if (file == null) {
            // 无数据文件：返回空页
            Trys.run(callback, Result.asOk(ApiParams.newPage(queryParams)));
            return ;
        }
        // 检查缓存文件
        StreamResultCacheV2.checkCacheFile(type, file);
        // The key is the serialized query parameters, so only an identical parameter set hits the
        // cache.
        final String key = ApiParams.serialize(queryParams, true);
        final Page<Stream> streamPage = StreamResultCacheV2.get(type, key);
        if (streamPage != null) {
            XLog.i("%s getStreamList from cache: %s", TAG, type == null ? "" : type.name());
            Trys.run(callback, Result.asOk(streamPage));
            return ;
        }
        // On a cache miss the file is queried with async false while this synchronized method
        // still holds the class lock.
        doQueryFromFile(file, type, key, queryParams, false, callback);
    }

    /**
     * 同步获取文件
     * @param file 文件
     * @param type 类型
     * @param queryParams 查询参数
     * @return 查询结果
     */
    private static Result<Page<Stream>> doSyncQueryFromFile(final File file, final StreamType type,
                                                     final Map<String, String> queryParams) {
        // The holder has a value only if the callback ran before doQueryFromFile returned, which
        // is why async false is passed; otherwise null is returned.
        ObjectHolder<Result<Page<Stream>>> holder = new ObjectHolder<>();
        doQueryFromFile(file, type, ApiParams.serialize(queryParams, true), queryParams, false, (result) -> {
            holder.setValue(result);
        });
        return holder.getValue();
    }

    /**
     * 查询数据
     * @param file 文件
     * @param type 类型
     * @param key 缓存key
     * @param queryParams 参数
     * @param async 异步读取文件
     * @param callback 回调
     */
    private static void doQueryFromFile(final File file, final StreamType type,
                                        final String key,
                                        final Map<String, String> queryParams,
                                        final boolean async, final ApiCallback<Page<Stream>> callback) {
        try {
            final String lang = queryParams.get("lang");
            final long now = System.currentTimeMillis();
            // The header is parsed on the calling thread, so a missing or unreadable file goes
            // through the error mapping below instead of reaching the runner.
            StreamFileFormat format = parseFile(file);
            final StreamQuery query = ApiParams.to_stream_query(queryParams);
            // Records begin after the header; a headLength of 40 gives a skip of 44 bytes.
            final long skipBytes = format.__getSkipHeadLength();
            final Runnable runner = () -> {
                StreamFileReader.readFile(file, lang, ApiParams.newPage(queryParams), query, skipBytes, (result) -> {
                    Page<Stream> page = result.getData();
                    // The page passes through resetStreamPosition before it is logged, cached and
                    // returned.
                    StreamFileReader.resetStreamPosition(page);
                    XLog.i("%s Query from file(cost: %dms): rgn_id: %d, menu_id: %d, type: %d, lang: %s, " +
                                    "start_bytes %d, total: %d, pageNum: %d, pageSize: %d, list: %d",
                            TAG, (System.currentTimeMillis() - now),
                            query.getRgn_id(), query.getMenu_id(), query.getType(), lang, skipBytes,
                            page.getTotal(), page.getPageNum(), page.getPageSize(),
                            Lists.size(page.getList()));
                    // Only OK pages are cached, by type, file and key, so a failed read is tried
                    // again on the next request.
                    if (result.ok()) {
                        StreamResultCacheV2.add(type, file, key, page);
                    }
                    Trys.run(callback, result);
                });
            };
            Threads.exeNoCatch(async, runner);
        } catch (Throwable err) {
            err.printStackTrace();
            // Exceptions map to status codes: a null file gives 400, a missing file 404, and
            // anything else, such as a truncated header, 500.
            if (err instanceof NullPointerException) {
                Trys.run(callback, Result.asNotOk(400, "Failed to get empty file"));
            } else if (err instanceof FileNotFoundException) {
                Trys.run(callback, Result.asNotOk(404, "Failed to find data file"));
            } else {
                Trys.run(callback, Result.asNotOk(500, "Failed to parse the file format"));
            }
        }
    }
}
