/*
 * Subclasses the androidx FileProvider without adding anything, so it inherits all of its
 * behavior.
 */
package com.garvodor.strive_minutes.Util;

import androidx.core.content.FileProvider;

 public class GeneicFileProvider extends FileProvider {
}
