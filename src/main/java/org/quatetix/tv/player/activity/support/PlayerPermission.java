/*
 * Declares an empty class with no fields or methods.
 */
package org.quatetix.tv.player.activity.support;

public class PlayerPermission {
}
