package com.draratra.driver95128.utils;

/**
 * Only held as an unused field by LoginActivity; the image code comes from the server.
 */
public class CodeUtils {
}
