/*
 * Remembers, for each stream id, when the lock password was last entered correctly and which
 * password it was, in one static map that every caller shares. addCheckSafeLockOk records a
 * success, and isNeedCheckSafeLock reads that record to decide whether to ask again. A new check
 * is needed when there is no record, when ten minutes have passed, or when a different password is
 * given. Records older than two hours are removed only when a success is added while the map holds
 * more than 100 entries.
 */
package org.quatetix.tv.player.activity.support;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.model.data.Stream;

/**
 * 权限上下文
 */
public class PermissionContext {

    /**
     * One record per stream id, holding the time and password of the last correct lock check.
     */
    private static final class Log {
        private Long id;
        private long last_lock_check_millis;   // 最近一次检查密码的时间（毫秒）
        private String last_lock_pwd;
    }

    public static final Map<Long, Log> MAP = new ConcurrentHashMap<Long, Log>(200);

    public static boolean isOver5Minutes(long millis){
        return isOver(millis, 5*60);
    }

    public static boolean isOver10Minutes(long millis){
        return isOver(millis, 10*60);
    }

    public static boolean isOver15Minutes(long millis){
        return isOver(millis, 15*60);
    }

    public static boolean isOver2Hours(long millis){
        return isOver(millis, 2*60*60);
    }

    /**
     * Integer division cuts elapsed time to whole seconds, so a check made 599,999 ms ago counts
     * as 599 s and is not over 600. A time in the future gives a negative value and is never over.
     */
    private static boolean isOver(long millis, long max_seconds){
        long seconds = (System.currentTimeMillis() - millis)/1000;
        if(seconds >= max_seconds){
            return true;
        }
        return false;
    }


    /**
     * 是否需要检查视频的安全锁密码
     * @param stream 视频对象
     * @param pwd 密码
     * @return 是否需要检查
     */
    public static boolean isNeedCheckSafeLock(Stream stream, String pwd){
        return isNeedCheckSafeLock(stream==null? null : stream.getId(), pwd);
    }

    /**
     * 是否需要检查视频的安全锁密码
     * @param id 视频ID
     * @param pwd 密码
     * @return 是否需要检查
     */
    public static boolean isNeedCheckSafeLock(Long id, String pwd){
        // With no id there is nothing to lock, so no check is asked for.
        if(id == null){
            return false;
        }

        Log log = MAP.get(id);
        if(log==null){
            return true;
        }

        // Exactly ten minutes already counts as expired, because the test is >=.
        if(isOver10Minutes(log.last_lock_check_millis)){
            return true;
        }

        // 如果当前密码与最近使用的密码不一致，也要重新检查
        if(pwd!=null && ! pwd.equals(log.last_lock_pwd)){
            return true;
        }

        return false;
    }

    /**
     * 添加检查视频加密码的日志（密码正确时）
     * @param stream 视频对象
     * @param pwd 密码
     */
    public static void addCheckSafeLockOk(Stream stream, String pwd){
        addCheckSafeLockOk(stream==null? null : stream.getId(), pwd);
    }

    /**
     * 添加检查视频加密码的日志（密码正确时）
     * @param id 视频ID
     * @param pwd 密码
     */
    public static void addCheckSafeLockOk(Long id, String pwd){
        if(id == null){
            return;
        }
        // Pruning runs only above 100 entries, and the map can keep growing if no record is older
        // than two hours.
        if(MAP.size() > 100){
            clearExpiredLog();
        }

        // An existing record is updated in place, and put stores it again under the same id.
        Log log = MAP.get(id);
        if(log == null){
            log = new Log();
        }
        log.id = id;
        log.last_lock_check_millis = System.currentTimeMillis();
        log.last_lock_pwd = pwd;
        MAP.put(log.id, log);
    }

    private static void clearExpiredLog(){
        // The iterator of a ConcurrentHashMap key set allows remove while other threads change the
        // map. The null check covers a key removed between next and get.
        Iterator<Long> iterator = MAP.keySet().iterator();
        while(iterator.hasNext()){
            Long key = iterator.next();
            Log log = MAP.get(key);
            if(log != null && isOver2Hours(log.last_lock_check_millis)){
                iterator.remove();
            }
        }
    }

}
