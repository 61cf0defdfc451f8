/*
 * Declares an empty entity type that holds no fields or behavior.
 */
package org.quatetix.tv.player.model.entity;

public class UserEntity {
}
