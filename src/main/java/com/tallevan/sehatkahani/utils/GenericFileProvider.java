/*
 * Empty FileProvider subclass whose behavior is all inherited.
 */
package com.tallevan.sehatkahani.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
