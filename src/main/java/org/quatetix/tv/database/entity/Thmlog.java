package org.quatetix.tv.database.entity;

import org.quatetix.tv.support.annotation.Entity;
import org.quatetix.tv.support.enums.DBVersion;

/**
 * 用户点赞记录模型
 */
@Entity(table = "t_thm_log", version = DBVersion.INIT)
public class Thmlog extends Playlog {

}
