/*
 * Serializable class with no fields or methods.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Series implements Serializable {
}
