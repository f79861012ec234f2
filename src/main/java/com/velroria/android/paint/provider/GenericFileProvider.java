/*
 * Subclasses the androidx FileProvider without overriding or adding anything, so it inherits all
 * of its behaviour.
 */
package com.velroria.android.paint.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
