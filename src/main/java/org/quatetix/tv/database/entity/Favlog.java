package org.quatetix.tv.database.entity;

import org.quatetix.tv.support.annotation.Entity;
import org.quatetix.tv.support.enums.DBVersion;

/**
 * 收藏记录模型
 */
@Entity(table = "t_fav_log", version = DBVersion.INIT)
public class Favlog extends Playlog {

}
