/*
 * Extends the support library FileProvider with no added behavior.
 */
package org.belnelor.belnelor1.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
