package org.quatetix.tv.database;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.database.entity.Sublog;
import org.quatetix.tv.database.entity.Thmlog;
import org.quatetix.tv.database.support.SQLiteClient;
import org.quatetix.tv.player.api.ApiContext;

/**
 * 持久化数据库数据访问服务
 */
public class DaoService {

    /**
     * One service per trimmed database name, kept for the life of the process. Nothing in this
     * class removes entries.
     */
    private static Map<String, DaoService> DATABASES = new HashMap<>();  // 各个数据库连接，按数据库名称缓存

    private String mDatabaseName; // 数据库名称
    private Context mContext;
    private SQLiteClient mSqLiteClient;

    /**
     * 构造函数
     *
     * @param databaseName 数据库名称
     * @param context      Android的上下文
     * @param sqLiteClient 数据操作类客户端
     */
    private DaoService(String databaseName, Context context, SQLiteClient sqLiteClient) {
        this.mDatabaseName = databaseName;
        this.mContext = context;
        this.mSqLiteClient = sqLiteClient;
    }

    /**
     * 获取DaoService实例
     *
     * @param databaseName 数据库名称
     * @param context      Android上下文
     * @return DaoService
     */
    public static DaoService getInstance(String databaseName, Context context) {
        // The name is trimmed before lookup, so " tv.db" and "tv.db" share one instance. A null or
        // blank name throws an Error rather than an Exception.
        if (databaseName == null || (databaseName = databaseName.trim()).isEmpty()) {
            throw new ExceptionInInitializerError("Database name is null or empty");
        }

        DaoService service = DATABASES.get(databaseName);
        if (service == null) {
            // The application context is preferred so a cached service does not keep a caller's
            // short-lived context.
            context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // The client gets the full table list from DaoEntities when it is created.
            SQLiteClient sqLiteClient = new SQLiteClient(context, databaseName, DaoEntities.getAllTables());
            service = new DaoService(databaseName, context, sqLiteClient);
            DATABASES.put(databaseName, service);
        }
        return service;
    }

    /**
     * 获取DaoService实例
     *
     * @param context Android上下文
     * @return DaoService
     */
    public static DaoService getInstance(Context context) {
        // Uses the database name held by ApiContext. It goes through the same null/blank check as
        // the two-argument form.
        String databaseName = ApiContext.getInstance().getDatabaseName();
        return getInstance(databaseName, context);
    }

    /**
     * 条件查询数据表
     *
     * @param <T>    泛型
     * @param params 查询条件参数
     * @param clazz  映射到实体类
     * @return List<T>
     */
    public <T> List<T> query(Map<String, String> params, Class<T> clazz) {
        return this.mSqLiteClient.query(params, clazz);
    }

    /**
     * 查询播放记录
     *
     * @param id 记录主键
     * @return 播放记录
     */
    public Playlog getPlaylog(Long id) {
        // A null id returns null without touching the client. existsPlaylog-style checks and the
        // set methods rely on this to report false.
        return (id == null) ? null : this.mSqLiteClient.getById(id, Playlog.class);
    }

    /**
     * 添加播放记录
     *
     * @param playlog 播放记录
     * @return true: 成功; false: 失败
     */
    public boolean addPlaylog(Playlog playlog) {
        return this.mSqLiteClient.insert(playlog);
    }

    /**
     * 更新播放记录
     *
     * @param playlog 待更新播放记录
     * @return true: 成功; false: 失败
     */
    public boolean updatePlaylog(Playlog playlog) {
        return this.mSqLiteClient.update(playlog);
    }

    /**
     * 删除所有播放记录
     *
     * @return true: 成功; false: 失败
     */
    public boolean deleteAllPlaylog() {
        return this.mSqLiteClient.deleteAll(Playlog.class);
    }

    /**
     * 查询播放记录列表
     *
     * @param params 查询条件参数
     * @return List<Playlog>
     */
    public List<Playlog> getPlaylogList(Map<String, String> params) {
        return this.query(params, Playlog.class);
    }

    /**
     * 设置播放记录视频时长和观看位置
     *
     * @param id       记录主键ID
     * @param duration 视频时长
     * @param position 播放位置
     * @return true: 成功; false: 失败
     */
    public boolean setPlaylogDurationAndPosition(Long id, Long duration, Long position) {
        // Read-modify-write: the whole stored row is loaded, only the times change, and the full
        // record is written back. A null id or an unknown id returns false.
        Playlog playlog = this.getPlaylog(id);
        if (playlog != null) {
            // A null duration or position is stored as 0, not as null.
            playlog.setDuration(duration == null ? 0 : duration);
            playlog.setPosition(position == null ? 0 : position);
            // mtime is refreshed only on these set paths. addPlaylog and updatePlaylog keep
            // whatever the caller put there.
            playlog.setMtime(System.currentTimeMillis());
            return this.mSqLiteClient.update(playlog);
        }
        return false;
    }

    /**
     * 查询收藏记录
     *
     * @param id 记录主键
     * @return 收藏记录
     */
    public Favlog getFavlog(Long id) {
        return (id == null) ? null : this.mSqLiteClient.getById(id, Favlog.class);
    }

    /**
     * 添加收藏记录
     *
     * @param favlog 收藏记录
     * @return true: 成功; false: 失败
     */
    public boolean addFavlog(Favlog favlog) {
        return this.mSqLiteClient.insert(favlog);
    }

    /**
     * 更新收藏记录
     *
     * @param favlog 待更新收藏记录
     * @return true: 成功; false: 失败
     */
    public boolean updateFavlog(Favlog favlog) {
        return this.mSqLiteClient.update(favlog);
    }

    /**
     * 判断收藏记录是否存在
     *
     * @param id 记录主键ID
     * @return true: 存在; false: 不存在
     */
    public boolean existsFavlog(Long id) {
        // A null id is false without a lookup.
        return (id != null && this.getFavlog(id) != null);
    }

    /**
     * 删除收藏记录
     *
     * @param id 记录主键ID
     * @return true: 成功; false: 失败
     */
    public boolean deleteFavlog(Long id) {
        // A null id returns false without calling the client.
        return (id != null && this.mSqLiteClient.deleteById(id, Favlog.class));
    }

    /**
     * 查询收藏列表
     *
     * @param params 查询条件参数
     * @return List<Favlog>
     */
    public List<Favlog> getFavlogList(Map<String, String> params) {
        return this.query(params, Favlog.class);
    }

    /**
     * 设置收藏记录视频时长和观看位置
     *
     * @param id       记录主键ID
     * @param duration 视频时长
     * @param position 播放位置
     * @return true: 成功; false: 失败
     */
    public boolean setFavlogDurationAndPosition(Long id, Long duration, Long position) {
        Favlog favlog = this.getFavlog(id);
        if (favlog != null) {
            favlog.setDuration(duration == null ? 0 : duration);
            favlog.setPosition(position == null ? 0 : position);
            favlog.setMtime(System.currentTimeMillis());
            // Same steps as setPlaylogDurationAndPosition, but written through updateFavlog.
            return this.updateFavlog(favlog);
        }
        return false;
    }

    /**
     * 查询赞记录
     *
     * @param id 记录主键
     * @return 赞记录
     */
    public Thmlog getThmlog(Long id) {
        return (id == null) ? null : this.mSqLiteClient.getById(id, Thmlog.class);
    }

    /**
     * 添加赞记录
     *
     * @param thmlog 赞记录
     * @return true: 成功; false: 失败
     */
    public boolean addThmlog(Thmlog thmlog) {
        return this.mSqLiteClient.insert(thmlog);
    }

    /**
     * 判断赞记录是否存在
     *
     * @param id 记录主键ID
     * @return true: 存在; false: 不存在
     */
    public boolean existsThmlog(Long id) {
        return (id != null && this.getThmlog(id) != null);
    }

    /**
     * 设置赞标识
     *
     * @param id      记录主键ID
     * @param thum_up 赞标识
     * @return true: 成功; false: 失败
     */
    public boolean setThmlog_up(Long id, Integer thum_up) {
        Thmlog thmlog = this.getThmlog(id);
        if (thmlog != null) {
            // A null flag is stored as 0. mtime is stamped only when the record exists.
            thmlog.setThumb_up(thum_up == null ? 0 : thum_up);
            thmlog.setMtime(System.currentTimeMillis());
            return this.mSqLiteClient.update(thmlog);
        }
        return false;
    }

    /**
     * 删除赞记录
     *
     * @param id 记录主键ID
     * @return true: 成功; false: 失败
     */
    public boolean deleteThmlog(Long id) {
        return (id != null && this.mSqLiteClient.deleteById(id, Thmlog.class));
    }

    /**
     * 查询订阅记录
     *
     * @param id 订阅记录主键
     * @return 订阅记录
     */
    public Sublog getSublog(Integer id) {
        // Sublog keys are Integer region IDs, unlike the Long keys of the other three tables.
        return (id == null) ? null : this.mSqLiteClient.getById(id, Sublog.class);
    }

    /**
     * 添加订阅记录
     *
     * @param sublog 订阅记录
     * @return true: 成功; false: 失败
     */
    public boolean addSublog(Sublog sublog) {
        return this.mSqLiteClient.insert(sublog);
    }

    /**
     * 删除订阅记录
     *
     * @param regionid 订阅地区id
     * @return true: 成功; false: 失败
     */
    public boolean delSublog(Integer regionid) {
        // regionid is the Sublog primary key, so this removes the single subscription row for that
        // region.
        return (regionid != null && this.mSqLiteClient.deleteById(regionid, Sublog.class));
    }

}
